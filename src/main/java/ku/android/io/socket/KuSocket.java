/*
 * Wraps a blocking TCP Socket and turns its activity into overridable events: onConnected,
 * onReceived, onSent, onDisConnected and onError. After a connection is made, either by connect or
 * by a server passing in an accepted socket, onConnected opens the streams and starts two
 * scheduled tasks. One task repeatedly reads chunks of up to _receivedMax bytes. The other
 * disconnects once no data has arrived for _connectTimeout ms. disconnect stops both tasks, shuts
 * down and closes the streams, fires onDisConnected, and then nulls the socket, so isConnected
 * turns false.
 */
package ku.android.io.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import ku.android.io.ScheduledTask;

public class KuSocket {
    protected static String TAG = "Socket";

    /**
     * In milliseconds; used both as the connect timeout and as the idle limit checked by
     * CheckAlive.
     */
    protected int _connectTimeout = 60 * 1000; // 进行连接时所用的超时时间
    protected int _receivedMax = 1024; // 每次接收的字节最大数
    /**
     * A System.currentTimeMillis() value, set on connect and after each successful read.
     */
    protected long _timeActived = 0; //上次活动时间

    private InputStream _in;
    private OutputStream _out;
    private ScheduledTask _rRead, _rCheck;
    private String _remoteAddr, _localAddr; // 远程数据
    private Socket _sok;// 底层嵌入socket
    public KuTcpServer server; // 标示来自哪一个服务器

    protected KuSocket() {
    }

    protected KuSocket(Socket sok) {
        _sok = sok;
    }

    /**
     * 当前是否连接
     */
    public boolean isConnected() {
        return _sok != null && _sok.isConnected();
    }

    /**
     * 本地地址
     */
    public String localAddress() {
        return _localAddr;
    }

    /**
     * 远程地址
     */
    public String remoteAddress() {
        return _remoteAddr;
    }

    /**
     * 直接释放Socket(谨慎调用）
     */
    protected void close() {
        if (_sok != null) {
            try {
                _sok.close();
            } catch (IOException e) {
            }
            _sok = null;
        }
    }

    /**
     * 连接到服务器
     *
     * @param ip
     * @param port
     * @return
     */
    public boolean connect(String ip, int port) {
        if (isConnected())
            disconnect();
        try {
            _sok = new Socket();
            _sok.connect(new InetSocketAddress(ip, port), _connectTimeout); // 连接服务器
            // If onConnected fails, it only reports the error through onError, so connect still
            // returns true.
            onConnected();
            return true;
        } catch (Exception ex) {
            onError(ex);
            disconnect();
            return false;
        }
    }

    /**
     * 与服务器断开连接
     */
    public synchronized void disconnect() {
        // Synchronized: the read thread, woken by shutdownInput, calls it too and then finds _sok null.
        if (_sok == null)
            return;
        if (_rRead != null)
            _rRead.stopTask();
        if (_rCheck != null)
            _rCheck.stopTask();

        try {
            // Shutting down input makes a read blocked in the read task return end of stream,
            // which leads that thread into disconnect as well.
            _sok.shutdownInput();
            _sok.shutdownOutput();
            do {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } while (!_sok.isInputShutdown() || !_sok.isOutputShutdown());
        } catch (IOException e) {
        }
        try {
            if (_in != null)
                _in.close();
        } catch (IOException e) {
        }
        try {
            if (_out != null)
                _out.close();
        } catch (IOException e) {
        }
        // This runs before close, so isConnected is still true inside onDisConnected.
        onDisConnected();
        close();
    }

    /**
     * 发送数据
     *
     * @param data
     * @throws Exception
     */
    public void write(byte[] data) throws Exception {
        // _out is only set by onConnected, so this needs a completed connection.
        _out.write(data);
        _out.flush();
        onSent(data);
    }

    /**
     * 接收事件
     */
    private void read() {
        try {
            var b = new byte[_receivedMax];
            // Blocks until data, end of stream or an error, so each scheduled run waits here.
            int len = _in.read(b);
            // A value of -1 means the peer closed or input was shut down.
            if (len < 0) {
                disconnect();
                return;
            }
            _timeActived = System.currentTimeMillis();
            // Trims the chunk to the bytes actually read; for example, 5 bytes read into a
            // 1024-byte array gives a 5-byte array.
            byte[] datas = new byte[len];
            System.arraycopy(b, 0, datas, 0, len);
            onReceived(datas);
        } catch (Exception ex) {
            onError(ex);
            // A failed read, such as a reset connection, ends the connection.
            if (ex instanceof IOException)
                disconnect();
        }
    }

    /**
     * 连接到服务器事件
     */
    protected void onConnected() {
        try {
            _in = _sok.getInputStream();
            _out = _sok.getOutputStream();
            _localAddr = _sok.getLocalSocketAddress().toString();
            _remoteAddr = _sok.getRemoteSocketAddress().toString();
            _timeActived = System.currentTimeMillis();

            // The task objects are kept across reconnects; disconnect stops them, and startTask
            // here builds a new executor.
            if (_rRead == null) {
                _rRead = new ScheduledTask();
            }
            // Period of 100 microseconds; since the executor has one thread and read blocks, the
            // runs happen one after another instead of overlapping.
            _rRead.startTask(this::read, 0, 100, TimeUnit.MICROSECONDS);
            if (_rCheck == null) {
                _rCheck = new ScheduledTask();
            }
            _rCheck.startTask(this::CheckAlive, 0, 1000, TimeUnit.MICROSECONDS);
        } catch (Exception ex) {
            onError(ex);
        }
    }

    // 超过超时时间没有活动则断开
    private void CheckAlive() {
        // Returns while the last activity lies within _connectTimeout ms; for example, with
        // activity at time t, the first check after t + 60000 disconnects.
        if (!isConnected() || _timeActived + _connectTimeout > System.currentTimeMillis())
            return;
        disconnect();
    }

    /**
     * 与服务器断开连接事件
     */
    protected void onDisConnected() {
    }

    /**
     * 接收数据事件
     *
     * @param datas
     */
    protected void onReceived(byte[] datas) {
    }

    /**
     * 成功发送数据事件
     *
     * @param datas
     */
    protected void onSent(byte[] datas) {
    }

    /**
     * 在发生错误的时候，触发事件
     *
     * @param ex
     */
    protected void onError(Exception ex) {
    }
}
