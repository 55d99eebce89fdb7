/*
 * Events the board and its protocol report to the host application.
 */
package com.garraria.LockBoard;

public interface ICallBack {

    /**
     * 继电器状态改变
     */
    void OnRelayUpdated();

    void OnError(Exception ex);

    void OnSent(byte[] datas);

    void OnReceived(byte[] datas);
}
