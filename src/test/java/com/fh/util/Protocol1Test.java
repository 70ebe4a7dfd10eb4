/*
 * Checks Protocol1's frame builder in three ways. One full 13-byte frame is compared byte for
 * byte. The flag setters share bytes 5 and 10 without clearing each other's bits. The channel
 * setters clamp each stick value to a range set by the speed and moved by the trims.
 */
package com.fh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Protocol1Test {

    @Test
    public void packagingGivesThe13ByteFrameWithBothChecksums() {
        Protocol1 p = new Protocol1();
        p.setSpeed(2);
        p.setChannel1((byte) 0x10);
        p.setChannel2((byte) 0xF0);
        p.setChannel3((byte) 0x80);
        p.setChannel4((byte) 0x7F);
        p.setOneKeyFly(true);
        p.setData(0x1234);
        // The frame is compared whole, so any change to a setter's byte position or to either
        // checksum shows up here.
        assertArrayEquals(new byte[]{0x66, 0x10, (byte) 0xF0, (byte) 0x80, 0x7F, 0x01, 0x1E, (byte) 0x99,
                0x34, 0x12, 0x0C, 0x2A, (byte) 0xA5}, p.packaging());
        // length() must report the same size that packaging() builds.
        assertEquals(p.length(), p.packaging().length);
    }

    @Test
    public void flagBitsKeepEachOtherAndSticksClampToTheSpeedRange() {
        Protocol1 p = new Protocol1();
        p.setSpeed(1);
        p.setFollow(true);
        p.rth();
        // Follow and rth land together in byte 10 as 0x25. After follow is turned off and flag2 is
        // cleared, only 0x04 is left.
        assertEquals(0x25, p.packaging()[10]);
        p.setFollow(false);
        p.clearFlag2();
        assertEquals(0x04, p.packaging()[10]);

        // At speed 1 the full range 0x00 to 0xFF is clamped to 0x32 to 0xCE.
        p.setChannel1((byte) 0xFF);
        assertEquals((byte) 0xCE, p.getChannel1());
        p.setChannel1((byte) 0x00);
        assertEquals((byte) 0x32, p.getChannel1());
        // At speed 0 with trim 4 at 178, channel 2 set to 0x80 reads 0xA6. At speed 2 with trim 1
        // at 200, channel 4 set to 0xF0 is pushed up to 0xFF.
        p.setSpeed(0);
        p.setTrim4(178);
        p.setChannel2((byte) 0x80);
        assertEquals((byte) 0xA6, p.getChannel2());
        p.setSpeed(2);
        p.setTrim1(200);
        p.setChannel4((byte) 0xF0);
        assertEquals((byte) 0xFF, p.getChannel4());
    }

    @Test
    public void clearingTheOneShotFlagsKeepsHeadlessModeOnly() {
        Protocol1 p = new Protocol1();
        // Headless mode and roll share byte 5. clearFlag1 keeps the headless bit 0x10 and drops
        // the roll bit, and it clears palm follow too.
        p.noHead(true);
        p.roll();
        p.clearFlag1();
        assertEquals(0x10, p.packaging()[5]);
        p.noHead(false);
        p.setPalmFollow(true);
        p.clearFlag1();
        assertEquals(0x00, p.packaging()[5]);
    }
}
