/*
 * Example of the library: lists the serial ports, opens the one named on the command line, prints
 * each board's locks and sensors, unlocks lock 1 of board 0, unlocks lock 2 of board 0 for 3 s,
 * prints again and closes. A lock reads 1 while locked and 0 once unlocked.
 */
import java.util.Arrays;

import com.garraria.LockBoard.BoardSerial;
import com.garraria.LockBoard.ICallBack;

public class LockBoardExample {

    public static void main(String[] args) throws Exception {
        // Only OnRelayUpdated and OnError print; the sent and received bytes are ignored.
        var board = new BoardSerial(new ICallBack() {
            @Override
            public void OnRelayUpdated() {
                System.out.println("status changed");
            }

            @Override
            public void OnError(Exception ex) {
                System.out.println("error: " + ex);
            }

            @Override
            public void OnSent(byte[] datas) {
            }

            @Override
            public void OnReceived(byte[] datas) {
            }
        });
        System.out.println("ports: " + String.join(" ", board.getPortNames()));

        // The port name comes from the first argument, so running without one fails here with an
        // ArrayIndexOutOfBoundsException.
        board.Port = args[0];
        board.Open();
        printStatus(board);

        board.Unlock(0, 1);
        // Lock 2 of board 0 is unlocked for 3000 ms, after which it reads 1 again.
        board.Unlock2(0, 2, 3000);
        Thread.sleep(200);
        printStatus(board);
        board.Close();
    }

    static void printStatus(BoardSerial board) {
        // Asks the boards for their status first, so the arrays below hold fresh values.
        board.GetRelayStatus(true);
        int layers = board.layerCount();
        int[] locks = board.allLockStatus();
        int[] sensors = board.allSensorStatus();
        // Both arrays are flat, board after board, so their length over the layer count is the
        // number of boards: 16 entries with 8 layers give boards 0 and 1, sliced 0..8 and 8..16.
        for (int b = 0; b < locks.length / layers; b++) {
            System.out.println("board " + b
                    + " locks " + Arrays.toString(Arrays.copyOfRange(locks, b * layers, (b + 1) * layers))
                    + " sensors " + Arrays.toString(Arrays.copyOfRange(sensors, b * layers, (b + 1) * layers)));
        }
    }
}
