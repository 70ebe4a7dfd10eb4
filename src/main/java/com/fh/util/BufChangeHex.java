/*
 * Converts between a flag byte and its eight bits, renders buffers as hex through Protocol1, and
 * writes buffers to files.
 */
package com.fh.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Byte helpers of the control protocols: a flag byte as eight bit values (bit7 first) and back,
 * a buffer as hex text, and a buffer written to a file.
 */
public class BufChangeHex {

    /** The eight bits of b as 0/1 bytes, index 0 holding bit7 and index 7 bit0. */
    public static byte[] getBooleanArray(byte b) {
        // Filling from index 7 down puts bit0 last: 0x05 gives 0,0,0,0,0,1,0,1. The shift
        // sign-extends negative bytes, but only the low bit is read each round, so 0x80 gives 1
        // then seven 0s.
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /** Packs a text of eight '0'/'1' digits, bit7 first, into one byte. */
    public static byte bitsToByte(String bits) {
        // "10000000" parses to 128 and the cast makes it -128; a digit other than 0 or 1 throws
        // NumberFormatException.
        return (byte) Integer.parseInt(bits, 2);
    }

    public static String toHex(byte[] buf) {
        return Protocol1.toHex(buf);
    }

    /** Writes data as dir/name, making dir when it is missing; false when nothing was written. */
    public static boolean byte2File(byte[] data, String dir, String name) {
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) return false;
        try (FileOutputStream fos = new FileOutputStream(new File(dirFile, name))) {
            fos.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
