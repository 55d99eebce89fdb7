/*
 * Feeds hand-built status replies to Protocol.Handle with 8 layers a board. It checks how they
 * split into boards, how they decode into lock and sensor values, and when they raise
 * OnRelayUpdated or OnError. The callback is a field, so its counts carry on when a test replaces
 * the Protocol and calls setUp again.
 */
package com.garraria.LockBoard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Status replies as they arrive, fed to Protocol.Handle the way BoardSerial does.
 */
class ProtocolTest {
    RecordingCallBack callBack = new RecordingCallBack();
    Protocol protocol = new Protocol();

    @BeforeEach
    void setUp() {
        protocol.layerCount(8);
        protocol.SetCallback(callBack);
    }

    /** F2, the status bytes, the checksum that makes them sum to 0xFF, '/'. */
    static byte[] reply(int... status) {
        byte[] datas = new byte[status.length + 3];
        datas[0] = (byte) 0xF2;
        int sum = 0;
        for (int i = 0; i < status.length; i++) {
            datas[i + 1] = (byte) status[i];
            sum += status[i];
        }
        // The cast keeps the low byte: 0x55, 0x55, 0x50 sum to 0xFA, giving 0x05.
        datas[status.length + 1] = (byte) (0xFF - sum);
        datas[status.length + 2] = '/';
        return datas;
    }

    void assertAllAgree(int boards) {
        int layers = protocol.layerCount();
        int[] locks = protocol.allLockStatus();
        int[] sensors = protocol.allSensorStatus();
        assertEquals(boards * layers, locks.length);
        for (int b = 0; b < boards; b++) {
            for (int l = 0; l < layers; l++) {
                assertEquals(protocol.lockStatus(b, l), locks[b * layers + l], "lock " + b + "," + l);
                assertEquals(protocol.sensorStatus(b, l), sensors[b * layers + l], "sensor " + b + "," + l);
            }
        }
    }

    @Test
    void allStatusesFollowEachBoardsBlock() {
        // Three blocks of 3; the last, 54 55 50, gives lock 0 at layer 0 (bits 00) and 1 at layers
        // 1 to 7 (bits 01).
        protocol.Handle(reply(0x55, 0x55, 0x50, 0x55, 0x15, 0x50, 0x54, 0x55, 0x50));
        assertEquals(3, protocol.boardCount());
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, 1}, Arrays.copyOfRange(protocol.allLockStatus(), 16, 24));
        assertAllAgree(3);

        // 4 layers: 8 status bits, so a block of 2 bytes
        protocol.layerCount(4);
        // The blocks are 55 50, 15 53 and D4 50. D4 from its low pair up is 00 01 01 11, so board
        // 2's locks read 0 1 1 1 and its sensors 0 0 0 1.
        protocol.Handle(reply(0x55, 0x50, 0x15, 0x53, 0xD4, 0x50));
        assertEquals(3, protocol.boardCount());
        assertArrayEquals(new int[]{0, 1, 1, 1}, Arrays.copyOfRange(protocol.allLockStatus(), 8, 12));
        assertArrayEquals(new int[]{0, 0, 0, 1}, Arrays.copyOfRange(protocol.allSensorStatus(), 8, 12));
        assertAllAgree(3);
    }

    @Test
    void findsRepliesSplitOrAfterStrayBytes() {
        byte[] datas = reply(0xFF, 0x55, 0x50, 0x77, 0xDD, 0x50);
        // Four bytes hold no complete reply, so nothing is reported until the rest arrives.
        protocol.Handle(Arrays.copyOfRange(datas, 0, 4));
        assertEquals(0, callBack.relayUpdated);
        protocol.Handle(Arrays.copyOfRange(datas, 4, datas.length));
        assertEquals(1, callBack.relayUpdated);
        assertEquals(2, protocol.boardCount());

        protocol = new Protocol();
        setUp();
        byte[] stray = new byte[10 + datas.length];
        Arrays.fill(stray, 0, 10, (byte) 0x11);
        System.arraycopy(datas, 0, stray, 10, datas.length);
        // The reply follows ten 0x11 bytes and is still found; board 1's 0x77 has 11 at layer 2.
        protocol.Handle(stray);
        assertEquals(2, callBack.relayUpdated);
        assertEquals(2, protocol.boardCount());
        assertEquals(1, protocol.sensorStatus(1, 2));
    }

    @Test
    void badRepliesAreNotTaken() {
        byte[] wrongSum = reply(0x55, 0x55, 0x50);
        // Index 4 is the check byte, so the reply is ignored, and without an error.
        wrongSum[4]++;
        protocol.Handle(wrongSum);
        assertEquals(0, callBack.relayUpdated);
        assertEquals(0, protocol.boardCount());

        // 4 status bytes do not fit boards of 3
        protocol.Handle(reply(0x55, 0x55, 0x50, 0x55));
        assertEquals(1, callBack.errors.size());
        assertEquals(0, callBack.relayUpdated);

        protocol.Handle(reply(0x55, 0x55, 0x50));
        // An identical status is not reported again; 0x54 in board 0's second byte is, and lock 4
        // then reads 0.
        protocol.Handle(reply(0x55, 0x55, 0x50));
        assertEquals(1, callBack.relayUpdated);
        protocol.Handle(reply(0x55, 0x54, 0x50));
        assertEquals(2, callBack.relayUpdated);
        assertEquals(0, protocol.lockStatus(0, 4));
    }
}
