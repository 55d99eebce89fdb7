/*
 * Client connection that passes each KuSocket event to one listener after the base class handles
 * it, and is tied to the server that accepted it. Each override calls listener, so listener must
 * be set before events arrive.
 */
package com.garraria.LockBoard.module.socket;

import java.net.Socket;

import ku.android.io.socket.KuSocket;

/**
 * 客户端
 */
public class MySocket extends KuSocket {

    public MySocket(Socket socket) {
        super(socket);
    }

    public MySocketServer server;

    public Listener listener;

    @Override
    protected void onConnected() {
        super.onConnected();
        listener.onConnected(this);
    }

    @Override
    protected void onDisConnected() {
        super.onDisConnected();
        listener.onDisConnected(this);

        // When a server owns this client, disconnecting removes it from that server by remote
        // address.
        if (server != null) {
            server.delClient(remoteAddress());
        }
    }

    @Override
    protected void onReceived(byte[] datas) {
        super.onReceived(datas);
        listener.onReceived(this, datas);
    }

    @Override
    protected void onSent(byte[] datas) {
        super.onSent(datas);
        listener.onSent(this, datas);
    }

    @Override
    protected void onError(Exception ex) {
        super.onError(ex);
        listener.onError(ex);
    }

    public interface Listener {
        void onConnected(MySocket client);

        void onDisConnected(MySocket client);

        void onReceived(MySocket client, byte[] datas);

        void onSent(MySocket client, byte[] datas);

        void onError(Exception ex);
    }
}
