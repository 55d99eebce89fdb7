/*
 * Runs a MySocketServer and MySocket clients over loopback on a port that is free at setup,
 * recording each side's callbacks in Events. Tests act through the public calls and then poll with
 * await, because connects, receipts and disconnects are reported asynchronously. The server is
 * closed after each test unless the test already closed it.
 */
package com.garraria.LockBoard.module.socket;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * MySocketServer and MySocket on loopback.
 */
class MySocketTest {

    /**
     * Callbacks may arrive on the sockets' own threads, so counts are atomic and text collects in
     * StringBuffers.
     */
    static class Events implements MySocket.Listener {
        final AtomicInteger connected = new AtomicInteger();
        final AtomicInteger disconnected = new AtomicInteger();
        final StringBuffer received = new StringBuffer();
        final StringBuffer sent = new StringBuffer();
        final List<Exception> errors = new CopyOnWriteArrayList<>();

        public void onConnected(MySocket client) {
            connected.incrementAndGet();
        }

        public void onDisConnected(MySocket client) {
            disconnected.incrementAndGet();
        }

        public void onReceived(MySocket client, byte[] datas) {
            received.append(new String(datas));
        }

        public void onSent(MySocket client, byte[] datas) {
            sent.append(new String(datas));
        }

        public void onError(Exception ex) {
            errors.add(ex);
        }
    }

    /**
     * Polls every 10 ms and fails with "timed out" if the condition still does not hold after 3 s.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(10);
        }
    }

    Events serverEvents = new Events();
    MySocketServer server = new MySocketServer();
    int port;

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released when this returns.
        try (var free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @BeforeEach
    void open() throws Exception {
        port = freePort();
        server.listener = serverEvents;
        server.open(port);
    }

    @AfterEach
    void close() throws Exception {
        if (server.isOpened())
            server.close();
    }

    MySocket client(Events events) {
        var client = new MySocket(null);
        client.listener = events;
        return client;
    }

    @Test
    void serverTalksToItsClients() throws Exception {
        var events = new Events();
        var client = client(events);
        assertTrue(client.connect("127.0.0.1", port));
        await(() -> server.clients().size() == 1);
        // The accepted connection is looked up by the client's local address, which is its remote
        // address on the server side.
        var accepted = (MySocket) server.getClient(client.localAddress());
        assertNotNull(accepted);
        assertEquals(1, events.connected.get());
        assertEquals(1, serverEvents.connected.get());

        client.write("ping".getBytes());
        accepted.write("pong".getBytes());
        await(() -> serverEvents.received.toString().equals("ping") && events.received.toString().equals("pong"));
        assertEquals("ping", events.sent.toString());
        assertEquals("pong", serverEvents.sent.toString());

        client.disconnect();
        await(() -> server.clients().isEmpty());

        // a client that resets the connection is dropped too
        var reset = new Socket("127.0.0.1", port);
        await(() -> server.clients().size() == 1);
        // SO_LINGER with 0 makes close send a TCP reset instead of a normal close.
        reset.setSoLinger(true, 0);
        reset.close();
        await(() -> server.clients().isEmpty());

        var other = client(new Events());
        assertTrue(other.connect("127.0.0.1", port));
        await(() -> server.clients().size() == 1);
        // Closing the server empties its list at once and drops the last client, making three
        // disconnects with the two before.
        server.close();
        assertTrue(server.clients().isEmpty());
        await(() -> !other.isConnected());
        assertEquals(3, serverEvents.disconnected.get());
    }

    @Test
    void clientConnectsIdlesAndDisconnects() throws Exception {
        var refused = new Events();
        // Nothing listens on a fresh free port, so the connect is refused, returns false and
        // reports an error.
        assertFalse(client(refused).connect("127.0.0.1", freePort()));
        assertFalse(refused.errors.isEmpty());

        var idle = new Events();
        var idleClient = new MySocket(null) {
            {
                // The initializer sets the protected _connectTimeout before connect; the test
                // expects a client that exchanges nothing to be dropped by itself within the 3 s
                // wait.
                _connectTimeout = 300;
            }
        };
        idleClient.listener = idle;
        assertTrue(idleClient.connect("127.0.0.1", port));
        await(() -> idle.disconnected.get() == 1);
        assertFalse(idleClient.isConnected());

        var events = new Events();
        var client = client(events);
        assertTrue(client.connect("127.0.0.1", port));
        client.disconnect();
        // The pause gives a second disconnect event time to appear, so the count of 1 shows it is
        // reported once.
        Thread.sleep(200);
        assertEquals(1, events.disconnected.get());
        assertFalse(client.isConnected());
    }
}
