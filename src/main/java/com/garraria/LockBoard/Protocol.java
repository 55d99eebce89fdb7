/*
 * Encodes board commands into frames and decodes status replies into the shared BoardParam.
 * Outgoing bytes pass through pack. Incoming bytes are buffered by ProtocolBase and framed by
 * lenToHandle from an F2 command byte up to a '/' terminator. HandleRecv then wakes the waiting
 * sender and updates the relay bits, calling OnRelayUpdated only when they change.
 */
package com.garraria.LockBoard;

import com.garraria.base.KuFunction;
import com.garraria.base.ProtocolBase;

class Protocol extends ProtocolBase {

    protected void SetCallback(ICallBack value) {
        cb = value;
    }

    protected BoardParam boardParam = new BoardParam();

    public int layerCount() {
        return boardParam.layerCount;
    }

    public void layerCount(int layerCount) {
        boardParam.layerCount(layerCount);
    }

    public int boardCount() {
        return boardParam.boardCount;
    }

    public int lockStatus(int boardIndex, int lockIndex) {
        return boardParam.getLockStatus(boardIndex, lockIndex);
    }

    public int sensorStatus(int boardIndex, int sensorIndex) {
        return boardParam.getSensorStatus(boardIndex, sensorIndex);
    }

    public int[] allLockStatus() {
        return boardParam.getLockStatus();
    }

    public int[] allSensorStatus() {
        return boardParam.getSensorStatus();
    }

    public interface ProtocolCmd {
        byte UNLOCK = (byte) 0xFA;
        byte UNLOCKKEEP = (byte) 0xFB;
        byte GETRELAYSTATUS = (byte) 0xF2;
    }

    public byte[] dataForUnlock(int boardIndex, int lockIndex) {
        byte[] data = new byte[3];
        data[0] = ProtocolCmd.UNLOCK;
        data[1] = (byte) boardIndex;
        data[2] = (byte) lockIndex;
        return pack(data);
    }

    public byte[] dataForUnlock2(int boardIndex, int lockIndex, int timeMS) {
        byte[] data = new byte[5];
        data[0] = ProtocolCmd.UNLOCKKEEP;
        data[1] = (byte) boardIndex;
        data[2] = (byte) lockIndex;
        // Duration goes high byte first, so 1000 ms becomes 0x03, 0xE8.
        data[3] = (byte) (timeMS >> 8);
        data[4] = (byte) timeMS;
        return pack(data);
    }

    public byte[] dataForGetRelayStatus() {
        byte[] data = new byte[2];
        data[0] = ProtocolCmd.GETRELAYSTATUS;
        data[1] = 0x00;
        return pack(data);
    }

    @Override
    protected byte[] pack(byte[] data) {
        int len = data.length;
        // The frame holds the payload, then the complement of each byte after the first, then
        // KuFunction.reverse of the command byte: 2 × len bytes in all, so 3 bytes in give 6 out.
        byte[] datas = new byte[len * 2];
        int indexDatas = 0;

        //透传
        System.arraycopy(data, 0, datas, 0, len);
        indexDatas += len;

        for (int i = 1; i < len; i++) {
            datas[indexDatas++] = (byte) ~data[i];
        }

        //反转指令类型
        datas[indexDatas] = KuFunction.reverse(data[0]);
        return datas;
    }

    @Override
    protected int lenToHandle() {
        //查询F2
        int indexValue = _buffer.find(new byte[]{ProtocolCmd.GETRELAYSTATUS});
        // Without an F2 byte no frame can start, so the buffered bytes are discarded.
        if (indexValue < 0) {
            _buffer.clear();
            return 0;
        }

        //去开头F2
        _buffer.remove(indexValue);

        //查询'/'
        int indexEnd = _buffer.find(new byte[]{(byte) '/'});
        if (indexEnd < 0) {
            return 0;
        }
        // The length runs through the '/' inclusive, and 0 means wait for more bytes.
        return indexEnd + 1;
    }

    @Override
    protected boolean SubHandle() {

        int len = lenToHandle();

        if (len == -1) {
            return super.SubHandle();
        }

        byte[] data = decode();

        if (data == null) {
            return true;
        }
        return HandleRecv(data);
    }

    protected boolean HandleRecv(byte[] datas) {
        try {
            //查询指令类型
            switch (datas[0]) {
                case ProtocolCmd.GETRELAYSTATUS: {
                    // Cleared before the checksum test, so a waiting sender returns even when the
                    // reply then fails the check.
                    boardParam.IsWaitRet = false;
                    boardParam.CmdResult = 1;

                    //校验
                    byte checkVal = KuFunction.getSum(datas, 1, datas.length - 2);
                    // The getSum over the body must equal 0xFF, or the reply is dropped without
                    // parsing.
                    if (checkVal != (byte) 0xFF) {
                        break;
                    }

                    // Drops the leading command byte and the last two bytes, leaving the board
                    // blocks that parseRelayStatus expects.
                    byte[] newdatas = new byte[datas.length - 3];
                    System.arraycopy(datas, 1, newdatas, 0, newdatas.length);
                    datas = newdatas;

                    if (boardParam.parseRelayStatus(datas)) {
                        cb.OnRelayUpdated();
                    }
                    return false;
                }
                default:
                    return false;
            }
            return true;
        } catch (Exception ex) {
            // A fault during parsing goes to OnError instead of out of the receive path.
            cb.OnError(ex);
            return false;
        }
    }
}
