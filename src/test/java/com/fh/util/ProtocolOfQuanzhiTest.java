/*
 * Builds ProtocolOfQuanzhi's 20-byte frame from four channels, each given with a speed, and from
 * four mode flags. It then checks how clearFlag1, setFunction1 and the speed cap rewrite bytes 3
 * and 6.
 */
package com.fh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolOfQuanzhiTest {

    @Test
    public void packagingGivesThe20ByteFrameWithItsChecksum() {
        ProtocolOfQuanzhi q = new ProtocolOfQuanzhi();
        // At speed 4 the channels are drawn toward the centre: 64 is sent as 0x60, 0 as 0x40, and
        // 128 stays 0x80. Channel 2 at speed 9 keeps 255.
        q.setChannel1(64, 4);
        q.setChannel2(255, 9);
        q.setChannel3(0, 4);
        q.setChannel4(128, 4);
        q.setOneKeyFly(true);
        q.noHead(true);
        q.hold(true);
        q.setFollow(true);
        assertArrayEquals(new byte[]{0x66, 0x14, 0x60, (byte) 0xFF, 0x40, (byte) 0x80, 0x01, 0x07,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x59, (byte) 0x99}, q.packaging());
    }

    @Test
    public void clearFlag1KeepsOneBitAndSpeedAboveNineIsCapped() {
        ProtocolOfQuanzhi q = new ProtocolOfQuanzhi();
        q.setCmd((byte) 0xFF);
        q.clearFlag1();
        assertEquals(0x10, q.packaging()[6]);
        q.setFunction1((byte) 1, (byte) 0, (byte) 1, (byte) 0);
        // setFunction1 rewrites byte 6 as a whole, so the 0x10 left by clearFlag1 is gone from
        // 0x0A.
        assertEquals(0x0A, q.packaging()[6]);
        // Speed 12 is capped, and the value 300 comes out as 242.
        q.setChannel2(300, 12);
        assertEquals((byte) 242, q.packaging()[3]);
    }
}
