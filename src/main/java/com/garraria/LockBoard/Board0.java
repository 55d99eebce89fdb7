/*
 * Base for a lock control board: subclasses supply the raw write, and Send(datas, wait) adds the
 * OnSent callback and an optional blocking wait for a reply. The wait uses the IsWaitRet flag on
 * the BoardParam owned by the protocol coder. Send sets the flag before writing, the receive side
 * clears it, and waitRet polls it. The receive time kept in _timeActivated drives isActivated.
 */
package com.garraria.LockBoard;

/**
 * 控制板基类
 */
public abstract class Board0 {

    protected long _timeActivated;
    protected long _timeoutActivated = 5 * 1000;

    protected Protocol coder0;
    protected BoardParam boardParam;

    public BoardParam getBoardParam() {
        // Read again from coder0 on each call, so the flag set and polled here is the one the
        // protocol's receive path clears.
        boardParam = coder0.boardParam;
        return boardParam;
    }

    public void setBoardParam(BoardParam boardParam) {
        this.boardParam = boardParam;
    }

    protected ICallBack cb;

    /**
     * 取距上次接收过的时间
     *
     * @return 毫秒
     */
    public long getTickLastActivated() {
        return System.currentTimeMillis() - _timeActivated;
    }

    /**
     * 取控制板是否接收活动
     *
     * @return
     */
    public boolean isActivated() {
        // True when a reply came within the last 5000 ms, and false before any reply, since
        // _timeActivated starts at 0.
        return getTickLastActivated() < _timeoutActivated;
    }

    /**
     * 发送
     *
     * @param datas 发给控制板上的数据
     */
    protected void Send(byte[] datas) {
    }

    public int Timeout_CMD = 3 * 1000;

    /**
     * 发送
     *
     * @param datas
     */
    protected void Send(byte[] datas, int waitMillisecondsInt) {
        try {
            // Raised before sending, so a reply that comes back at once still clears it.
            if (waitMillisecondsInt > 0)
                getBoardParam().setWaitRet(true);
            Send(datas);
            cb.OnSent(datas);
            if (waitMillisecondsInt > 0)
                waitRet(waitMillisecondsInt);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void waitRet(int waitMillisecondsInt) throws Exception {
        long dtTimeOut = System.currentTimeMillis() + waitMillisecondsInt;
        while (System.currentTimeMillis() < dtTimeOut) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!getBoardParam().IsWaitRet()) {
                return;
            }
        }
        // Cleared on timeout so a later send starts from a lowered flag.
        getBoardParam().setWaitRet(false);
        throw new Exception("TimeOut");
    }
}
