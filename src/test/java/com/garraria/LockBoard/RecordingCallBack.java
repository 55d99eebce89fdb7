/*
 * Implements ICallBack by recording what the library reports: OnRelayUpdated is counted, errors
 * and sent frames are kept in lists, and sentMillis can slow OnSent.
 */
package com.garraria.LockBoard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the callback's events for the tests.
 */
class RecordingCallBack implements ICallBack {
    volatile int relayUpdated;
    /**
     * Copy-on-write lists let the test thread read while callbacks add from another thread.
     */
    final List<Exception> errors = new CopyOnWriteArrayList<>();
    final List<byte[]> sent = new CopyOnWriteArrayList<>();
    /** Time OnSent takes, so that a reply can come back before the send returns. */
    int sentMillis;

    @Override
    public void OnRelayUpdated() {
        relayUpdated++;
    }

    @Override
    public void OnError(Exception ex) {
        errors.add(ex);
    }

    @Override
    public void OnSent(byte[] datas) {
        sent.add(datas);
        try {
            Thread.sleep(sentMillis);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void OnReceived(byte[] datas) {
    }
}
