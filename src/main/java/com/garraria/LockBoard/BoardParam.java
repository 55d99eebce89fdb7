/*
 * Holds the decoded relay status bytes and the wait flag and result for commands. layerCount fixes
 * the layout of each board, parseRelayStatus stores each status reply, and the getters read lock
 * and sensor bits from it. Each relay owns two adjacent bits, with the lock at the even bit and
 * the sensor right after it. Each board's block is byteCount bytes, and the high nibble of its
 * last byte is checked when counting boards.
 */
package com.garraria.LockBoard;

import com.garraria.base.KuFunction;

class BoardParam {
    int boardCount = 0;
    int relayCount;
    int layerCount;
    int bitCount;
    int byteCount;

    void layerCount(int layerCount) {
        this.layerCount = layerCount;
        boardCount = 0;
        // Two bits per relay, so 8 layers give bitCount 16 and byteCount 3, one byte more than the
        // bits need.
        bitCount = (layerCount * 2);
        byteCount = (bitCount / 8) + 1;
        // Dropping the stored bytes makes the single getters return 1 until the next reply.
        bytRelays = null;
    }

    int getLockStatus(int boardIndex, int lockIndex) {
        if (bytRelays == null) {
            return 1;
        }

        int relayIndex = lockIndex * 2;
        // With byteCount 3, board 1 and lock 5 give relayIndex 10, byte 4 and bit 2.
        int byteIndex = boardIndex * byteCount + relayIndex / 8;
        int bitIndex = relayIndex % 8;
        return KuFunction.getBit(bytRelays[byteIndex], bitIndex);
    }

    int getSensorStatus(int boardIndex, int sensorIndex){
        if (bytRelays == null) {
            return 1;
        }

        int relayIndex = sensorIndex * 2;
        int byteIndex = boardIndex * byteCount + relayIndex / 8;
        // 感应位紧跟在锁位之后
        int bitIndex = relayIndex % 8 + 1;
        return KuFunction.getBit(bytRelays[byteIndex], bitIndex);
    }

    int[] getLockStatus() {
        int[] result = new int[relayCount];
        int indexCount = 0;
        int byteIndex = 0;
        int bitIndex = 0;
        while (indexCount < result.length) {
            result[indexCount] = KuFunction.getBit(bytRelays[byteIndex], bitIndex);

            indexCount++;
            bitIndex += 2;
            if (bitIndex == 8) {
                bitIndex = 0;
                byteIndex++;
            }

            // Steps over each board's trailing byte once its layerCount relays are read.
            if (indexCount % layerCount == 0) {
                byteIndex++;
            }
        }
        return result;
    }

    int[] getSensorStatus() {
        int[] result = new int[relayCount];
        int indexCount = 0;
        int byteIndex = 0;
        int bitIndex = 0;
        while (indexCount < result.length) {
            result[indexCount] = KuFunction.getBit(bytRelays[byteIndex], bitIndex + 1);

            indexCount++;
            bitIndex += 2;
            if (bitIndex == 8) {
                bitIndex = 0;
                byteIndex++;
            }

            if (indexCount % layerCount == 0) {
                byteIndex++;
            }
        }
        return result;
    }

    byte[] bytRelays;

    boolean parseRelayStatus(byte[] datas) {
        //查询节数
        int boardCountTemp = 0;
        int i = 0;
        // Counts leading blocks whose last byte has high nibble 5, and the first block that fails
        // ends the count.
        while (i < datas.length) {
            i += byteCount;
            if ((datas[i - 1] >> 4) != 5) {
                break;
            }
            boardCountTemp++;
        }

        // The first reply, or one with another board count, is stored whole.
        if (bytRelays == null || boardCountTemp != boardCount) {
            boardCount = boardCountTemp;
            bytRelays = datas;
            // For example, 6 bytes with byteCount 3 and 8 layers give 16 relays.
            relayCount = (bytRelays.length / byteCount) * layerCount;
            return true;
        }

        //查询状态是否改变
        boolean bChanged = false;
        for (i = 0; i < datas.length; i++) {
            if (bytRelays[i] != datas[i]) {
                bChanged = true;
                // Copies from the first differing byte to the end, so the stored bytes match the
                // new reply.
                for (int i2 = i; i2 < datas.length; i2++) {
                    bytRelays[i2] = datas[i2];
                }
                break;
            }
        }
        return bChanged;
    }

    protected boolean IsWaitRet = false;

    public void setWaitRet(boolean waitRet) {
        this.IsWaitRet = waitRet;
    }

    public boolean IsWaitRet() {
        return IsWaitRet;
    }

    protected int CmdResult = 0;
}
