/*
 * Feeds ProtocolCallback.unPackag a 26-byte state packet and then a shorter one. The full packet
 * sets the ack from byte 1, the longitude from bytes 7 and 8, and the latitude from byte 15. The
 * 25-byte packet is ignored, so the earlier values stay.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolCallbackTest {

    @Test
    public void statePacketGivesAckAndPositionAndShortOnesChangeNothing() {
        ProtocolCallback state = new ProtocolCallback();
        byte[] buf = new byte[26];
        buf[0] = 0x77;
        buf[1] = 5;
        buf[7] = 0x10; // longitude 0x0210, low byte first
        buf[8] = 0x02;
        buf[15] = (byte) 0xff; // latitude 0xff
        buf[25] = (byte) 0x99;
        state.unPackag(buf);
        assertEquals(5, state.getAck());
        assertEquals(0x0210L, state.getLng());
        assertEquals(0xffL, state.getLat());

        // This buffer is one byte short of the 26-byte packet. Its ack byte is 9, yet nothing read
        // before may change.
        byte[] cut = new byte[25];
        cut[1] = 9;
        state.unPackag(cut);
        assertEquals(5, state.getAck());
        assertEquals(0x0210L, state.getLng());
    }
}
