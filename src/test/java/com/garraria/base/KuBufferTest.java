/*
 * Tests KuBuffer's growth, compaction, searching and removal; positions returned by find count
 * from the first unread byte.
 */
package com.garraria.base;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KuBufferTest {

    @Test
    void growingAndCompactingKeepTheUnreadBytes() {
        var buffer = new KuBuffer(4);
        buffer.put(new byte[]{1, 2, 3});
        // With 2 of the 3 bytes removed, only 3 is unread.
        buffer.remove(2);
        // 1 unread and 3 new bytes fit once compacted
        buffer.put(new byte[]{4, 5, 6});
        assertEquals(4, buffer.size());
        assertArrayEquals(new byte[]{3, 4, 5, 6}, buffer.getAll());
        // Six unread bytes exceed capacity 4, so the buffer must grow.
        buffer.put(new byte[]{7, 8});
        assertEquals(6, buffer.size());
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7, 8}, buffer.getAll());
    }

    @Test
    void findsAndRemoves() {
        var buffer = new KuBuffer();
        buffer.put(new byte[]{9, 1, 2, 1, 2, 3, 1});
        // After dropping 9, the unread bytes are 1 2 1 2 3 1. So 1 is at 0, the next 1 from index
        // 1 is at 2, and 9 is no longer found.
        buffer.remove(1);
        assertEquals(0, buffer.find((byte) 1));
        assertEquals(2, buffer.find((byte) 1, 1));
        assertEquals(2, buffer.find(new byte[]{1, 2, 3}));
        assertEquals(-1, buffer.find(new byte[]{3, 1, 2}));
        assertEquals(-1, buffer.find((byte) 9));
        // a pattern that would run past the unread bytes is not compared there
        var tail = new KuBuffer(2);
        tail.put(new byte[]{0, 1});
        assertEquals(-1, tail.find(new byte[]{1, 2}));

        buffer.remove(100);
        assertEquals(0, buffer.dataCount());
        buffer.put(new byte[]{5});
        assertEquals(5, buffer.get());
    }
}
