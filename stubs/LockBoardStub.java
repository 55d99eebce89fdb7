/*
 * Stand-in for the lock board, which is a device: not its firmware, only enough of it for the
 * library to run against. socat makes a virtual serial port whose end for the library is linked at
 * PORT; this program serves the other end until it is stopped, and stops socat with it.
 *
 * Every lock starts locked. A lock reads 1 while locked and 0 once unlocked. FA unlocks a lock,
 * FB unlocks it for the given milliseconds, then it is locked again. F2 00 is answered with the
 * status of every board, computed at that moment. A frame whose check bytes do not match is dropped.
 *
 * Usage: java stubs/LockBoardStub.java PORT BOARDS [SENSORS...]
 *   PORT     the link for the library's end, e.g. /dev/ttyLOCK0
 *   BOARDS   how many boards are chained, 8 layers each
 *   SENSORS  one hex mask a board, bit n the sensor of layer n (default 00)
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class LockBoardStub {
    static final int LAYERS = 8;
    static long[][] unlockedUntil; // per board and lock, in ms; 0 while locked
    static int[] sensors;

    public static void main(String[] args) throws Exception {
        String port = args[0];
        int boards = Integer.parseInt(args[1]);
        unlockedUntil = new long[boards][LAYERS];
        sensors = new int[boards];
        for (int b = 0; b < boards; b++) {
            sensors[b] = b + 2 < args.length ? Integer.parseInt(args[b + 2], 16) : 0;
        }

        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "STDIO")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        while (!new File(port).exists()) {
            if (!socat.isAlive()) {
                System.err.println("socat could not make " + port);
                System.exit(1);
            }
            Thread.sleep(10);
        }
        System.out.println("lock board stand-in ready on " + port + ", " + boards + " board(s)");

        var in = socat.getInputStream();
        OutputStream out = socat.getOutputStream();
        byte[] frame = new byte[10];
        int count = 0;
        int c;
        while ((c = in.read()) >= 0) {
            frame[count++] = (byte) c;
            while (count > 0) {
                int len = payloadLength(frame[0]);
                if (len > 0 && count < len * 2) {
                    break;
                }
                int used = 1;
                if (len > 0 && isValid(frame, len)) {
                    handle(frame, out);
                    used = len * 2;
                } else {
                    System.out.printf("dropped byte %02X%n", frame[0]);
                }
                System.arraycopy(frame, used, frame, 0, count - used);
                count -= used;
            }
        }
    }

    static int payloadLength(byte cmd) {
        switch (cmd) {
            case (byte) 0xFA: return 3;
            case (byte) 0xFB: return 5;
            case (byte) 0xF2: return 2;
            default: return 0;
        }
    }

    /** The payload, then each payload byte but the first inverted, then the first with its nibbles swapped. */
    static boolean isValid(byte[] frame, int len) {
        for (int i = 1; i < len; i++) {
            if (frame[len + i - 1] != (byte) ~frame[i]) {
                return false;
            }
        }
        int cmd = frame[0] & 0xFF;
        return (frame[len * 2 - 1] & 0xFF) == (((cmd & 0x0F) << 4) | (cmd >> 4));
    }

    static void handle(byte[] frame, OutputStream out) throws Exception {
        int board = frame[1] & 0xFF, lock = frame[2] & 0xFF;
        if (frame[0] == (byte) 0xF2) {
            byte[] reply = status();
            out.write(reply);
            out.flush();
            System.out.printf("status %s%n", hex(reply));
        } else if (board >= unlockedUntil.length || lock >= LAYERS) {
            System.out.printf("no lock %d on board %d%n", lock, board);
        } else if (frame[0] == (byte) 0xFA) {
            unlockedUntil[board][lock] = Long.MAX_VALUE;
            System.out.printf("unlocked board %d lock %d%n", board, lock);
        } else {
            int ms = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
            unlockedUntil[board][lock] = System.currentTimeMillis() + ms;
            System.out.printf("unlocked board %d lock %d for %d ms%n", board, lock, ms);
        }
    }

    /** F2, per board 3 bytes (a lock bit then a sensor bit a layer, low bit first, then 0x50), the checksum, '/'. */
    static byte[] status() {
        var reply = new ByteArrayOutputStream();
        reply.write(0xF2);
        int sum = 0;
        long now = System.currentTimeMillis();
        for (int b = 0; b < unlockedUntil.length; b++) {
            int[] block = {0, 0, 0x50};
            for (int l = 0; l < LAYERS; l++) {
                int locked = now >= unlockedUntil[b][l] ? 1 : 0;
                int sensor = (sensors[b] >> l) & 1;
                block[l / 4] |= (locked | sensor << 1) << (l % 4 * 2);
            }
            for (int v : block) {
                reply.write(v);
                sum += v;
            }
        }
        reply.write((0xFF - sum) & 0xFF);
        reply.write('/');
        return reply.toByteArray();
    }

    static String hex(byte[] bytes) {
        var sb = new StringBuilder();
        for (byte v : bytes) {
            sb.append(String.format("%02X ", v));
        }
        return sb.toString().trim();
    }
}
