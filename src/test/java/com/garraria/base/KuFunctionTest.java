/*
 * Checks KuFunction's bit, checksum, reverse and padding helpers against worked values.
 */
package com.garraria.base;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KuFunctionTest {

    @Test
    void readsAndSetsBits() {
        // 0xB4 is 1011 0100; three bits from bit 2 are 101, which is 5.
        assertEquals(5, KuFunction.getBit((byte) 0xB4, 2, 3));
        assertEquals(1, KuFunction.getBit((byte) 0x80, 7));
        assertEquals((byte) 0x30, KuFunction.setBit((byte) 0, 4, 3, 2));
        assertEquals((byte) 0x7F, KuFunction.setBit((byte) 0xFF, 7, 0));
        assertEquals(1, KuFunction.judgeBit((byte) 0xFF, 0));
        assertEquals(1, KuFunction.judgeBit((byte) 0x80, 7));
        assertEquals(0, KuFunction.judgeBit((byte) 0xFE, 0));
    }

    @Test
    void sumsReversesAndPads() {
        // Two bytes from index 1: 0xFF plus 0x02 wraps to 0x01.
        assertEquals((byte) 0x01, KuFunction.getSum(new byte[]{0, (byte) 0xFF, 0x02}, 1, 2));
        // A bit-order reversal would leave 0xA5 unchanged; the test expects 0x5A.
        assertEquals((byte) 0x5A, KuFunction.reverse((byte) 0xA5));
        assertEquals("cba", KuFunction.reverse("abc"));
        assertEquals("007", KuFunction.padLeft("7", 3, '0'));
        assertEquals("7  ", KuFunction.padRight("7", 3, ' '));
        assertEquals("1234", KuFunction.padLeft("1234", 3, '0'));
    }
}
