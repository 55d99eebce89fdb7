/*
 * TCP server that wraps each accepted socket in a MySocket linked back to this server and sharing
 * its listener, which also receives server errors.
 */
package com.garraria.LockBoard.module.socket;

import java.net.Socket;

import ku.android.io.socket.KuSocket;
import ku.android.io.socket.KuTcpServer;

public class MySocketServer extends KuTcpServer {

    public MySocket.Listener listener;

    @Override
    protected KuSocket onAccepted(Socket socket) {
        MySocket client = new MySocket(socket);
        client.server = this;
        client.listener = listener;
        return client;
    }

    @Override
    protected void onError(Exception ex) {
        super.onError(ex);
        listener.onError(ex);
    }
}
