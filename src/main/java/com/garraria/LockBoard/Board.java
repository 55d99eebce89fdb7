package com.garraria.LockBoard;

/**
 * Adds lock and sensor queries and command sending on top of Board0, all routed through one
 * Protocol instance.
 */
public class Board extends Board0 {
    protected Protocol coder = new Protocol();

    Board(ICallBack callback) {
        cb = callback;
        // With 8 layers each board's status block is 3 bytes: 16 lock and sensor bits plus one
        // extra byte.
        this.layerCount(8);
        coder.SetCallback(callback);
        // Board0.getBoardParam reads through coder0, so it must point at this same protocol before
        // any command is sent.
        coder0 = coder;
    }

    public int layerCount() {
        return coder.layerCount();
    }

    public void layerCount(int layerCount) {
        coder.layerCount(layerCount);
    }

    /**
     * 取电磁锁状态
     *
     * @param boardIndex 板号
     * @param lockIndex  锁号
     * @return
     */
    public int lockStatus(int boardIndex, int lockIndex) {
        return coder.lockStatus(boardIndex, lockIndex);
    }

    /**
     * 取感应状态
     *
     * @param boardIndex 板号
     * @param sensorIndex   感应器号
     * @return
     */
    public int sensorStatus(int boardIndex, int sensorIndex) {
        return coder.sensorStatus(boardIndex, sensorIndex);
    }

    /**
     * 取所有锁状态
     *
     * @return
     */
    public int[] allLockStatus() {
        return coder.allLockStatus();
    }

    /**
     * 取所有感应器状态
     *
     * @return
     */
    public int[] allSensorStatus() {
        return coder.allSensorStatus();
    }

    /**
     * 开锁
     *
     * @param boardIndex
     * @param lockIndex
     */
    public void Unlock(int boardIndex, int lockIndex) {
        byte[] datas = coder.dataForUnlock(boardIndex, lockIndex);
        Send(datas, 0);
    }

    /**
     * 开锁2
     *
     * @param boardIndex
     * @param lockIndex
     * @param time
     */
    public void Unlock2(int boardIndex, int lockIndex, int time) {

        // Only the low 16 bits of time reach the board.
        byte[] datas = coder.dataForUnlock2(boardIndex, lockIndex, time);
        Send(datas, 0);
    }

    /**
     * 取电磁锁、感应状态
     *
     * @param waitRet 是否等待返回
     * @return
     */
    public boolean GetRelayStatus(boolean waitRet) {
        // Cleared first so a result left by an earlier reply is not taken as success.
        getBoardParam().CmdResult = 0;
        int timeout = waitRet ? Timeout_CMD : 0;
        byte[]datas = coder.dataForGetRelayStatus();
        // When waiting, a timeout comes back as a RuntimeException, not as false.
        Send(datas, timeout);
        return getBoardParam().CmdResult == 1;
    }
}
