/*
 * Runs BoardSerial against the LockBoardStub program, which is started once for the class with two
 * boards and sensor masks 0x0F and 0xA5. Each test gets a new BoardSerial and RecordingCallBack,
 * opened before it and closed after it. The stub's locks stay as the tests leave them, so each
 * test uses its own lock.
 */
package com.garraria.LockBoard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ports, unlocking, status and activity through BoardSerial on the stand-in lock board
 * (stubs/LockBoardStub.java): two boards, board 0's sensors 0x0F, board 1's 0xA5.
 */
class BoardSerialTest {
    static final String PORT = "/dev/ttyLOCKTEST";
    static Process stub;

    RecordingCallBack callBack = new RecordingCallBack();
    BoardSerial board = new BoardSerial(callBack);

    @BeforeAll
    static void startStub() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        stub = new ProcessBuilder(java, "stubs/LockBoardStub.java", PORT, "2", "0F", "A5")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        var out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        assertTrue(out.readLine().contains("ready"), "the stand-in did not start");
        // The stub logs each frame; draining its output stops it blocking on a full pipe.
        Thread drain = new Thread(() -> {
            try {
                out.transferTo(Writer.nullWriter());
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @AfterAll
    static void stopStub() throws Exception {
        // destroy lets the stub's shutdown hook stop socat; waitFor blocks until the stub has
        // exited.
        stub.destroy();
        stub.waitFor();
    }

    @BeforeEach
    void open() {
        board.Port = PORT;
        board.Open();
    }

    @AfterEach
    void close() {
        board.Close();
    }

    @Test
    void listsTheStandInsPort() {
        assertTrue(Arrays.asList(board.getPortNames()).contains("ttyLOCKTEST"));
    }

    @Test
    void opensAndCloses() {
        assertTrue(board.IsOpened);
        board.Close();
        assertFalse(board.IsOpened);

        board.Port = "/dev/ttyNOSUCHPORT";
        // A missing port is expected to fail with an unchecked RuntimeException and to leave
        // IsOpened false.
        assertThrows(RuntimeException.class, board::Open);
        assertFalse(board.IsOpened);
    }

    @Test
    void queriesTheStatusOfTwoBoards() {
        // Each send now takes 200 ms, so the stub's reply arrives before the send returns; it must
        // still be counted once.
        callBack.sentMillis = 200;
        assertTrue(board.GetRelayStatus(true));
        // The frame is F2 00, then 00 inverted (FF), then F2 with its nibbles swapped (2F), which
        // is the frame the stub checks.
        assertArrayEquals(new byte[]{(byte) 0xF2, 0x00, (byte) 0xFF, 0x2F}, callBack.sent.get(0));
        assertEquals(1, callBack.relayUpdated);
        assertEquals(8, board.layerCount());

        int[] locks = board.allLockStatus();
        int[] sensors = board.allSensorStatus();
        assertEquals(16, locks.length);
        // 0x0F sets layers 0 to 3; 0xA5 sets layers 0, 2, 5 and 7, low bit first.
        assertArrayEquals(new int[]{1, 1, 1, 1, 0, 0, 0, 0}, Arrays.copyOfRange(sensors, 0, 8));
        assertArrayEquals(new int[]{1, 0, 1, 0, 0, 1, 0, 1}, Arrays.copyOfRange(sensors, 8, 16));
        for (int b = 0; b < 2; b++) {
            for (int l = 0; l < 8; l++) {
                assertEquals(locks[b * 8 + l], board.lockStatus(b, l));
                assertEquals(sensors[b * 8 + l], board.sensorStatus(b, l));
            }
        }
        // No test unlocks board 0, so lock 4 still reads locked.
        assertEquals(1, board.lockStatus(0, 4));
        assertEquals(0, board.sensorStatus(0, 4));
    }

    @Test
    void unlocksALock() {
        board.Unlock(1, 3);
        assertTrue(board.GetRelayStatus(true));
        assertEquals(0, board.lockStatus(1, 3));
        assertEquals(1, board.lockStatus(1, 2));
    }

    @Test
    void unlocksALockForATime() throws Exception {
        board.Unlock2(1, 6, 600);
        assertTrue(board.GetRelayStatus(true));
        assertEquals(0, board.lockStatus(1, 6));
        // 800 ms is past the 600 ms unlock, so the lock has relocked.
        Thread.sleep(800);
        assertTrue(board.GetRelayStatus(true));
        assertEquals(1, board.lockStatus(1, 6));
    }

    @Test
    void isActivatedOnceTheBoardAnswers() {
        assertFalse(board.isActivated());
        board.GetRelayStatus(true);
        assertTrue(board.isActivated());
        assertTrue(board.getTickLastActivated() < 1000);
    }
}
