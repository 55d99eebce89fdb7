/*
 * Listens on a TCP port and polls for connections on a scheduled task. Each accepted socket goes
 * to the subclass's onAccepted, which wraps it in a KuSocket. That client is then started with
 * onConnected and stored in a map keyed by its remote address string. close stops accepting,
 * disconnects and removes every client, and closes the listener so open can be called again.
 */
package ku.android.io.socket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ku.android.io.ScheduledTask;

public abstract class KuTcpServer {
    ServerSocket _server;
    private ScheduledTask _rAccept;
    protected HashMap<String, KuSocket> clients = new HashMap<>();

    public boolean isOpened() {
        return _server != null;
    }

    public void open(int port) throws Exception {
        if (isOpened())
            return;
        _server = new ServerSocket(port); // 监听端口
        if (_rAccept == null) {
            _rAccept = new ScheduledTask();
        }
        Runnable myTask = () -> {
            try {
                // accept blocks, so the single scheduler thread takes one connection per run.
                KuSocket client = onAccepted(_server.accept());
                client.onConnected();
                addClient(client);
            } catch (Exception e) {
                onError(e);
            }
        };
        _rAccept.startTask(myTask, 0, 100, TimeUnit.MICROSECONDS);
    }

    public HashMap<String, KuSocket> clients() {
        return clients;
    }

    public void addClient(KuSocket client) {
        var addr = client.remoteAddress();
        // A new client with the same remote address string replaces the old one, which is
        // disconnected first.
        if (clients.containsKey(addr)) {
            clients.get(addr).disconnect();
            delClient(addr);
        }
        clients.put(client.remoteAddress(), client);
    }

    public void delClient(Object addr) {
        clients.remove(addr);
    }

    public KuSocket getClient(String addr) {
        return clients.get(addr);
    }

    public void close() throws Exception {
        _rAccept.stopTask();
        // Copies the keys first, so removing entries inside the loop does not change the set being
        // iterated.
        Object[] addrs = clients.keySet().toArray();
        for (var addr : addrs) {
            clients.get(addr).disconnect();
            delClient(addr);
        }
        // Closing the listener makes an accept blocked in the task throw, and that error goes to
        // onError.
        _server.close();
        _server = null;
    }

    protected abstract KuSocket onAccepted(Socket sok);

    protected void onError(Exception ex) {
    }

}
