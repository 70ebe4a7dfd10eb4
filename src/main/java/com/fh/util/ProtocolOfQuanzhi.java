/*
 * Holds the state of a 20-byte control frame: four axis channels, two flag bytes of single-bit
 * functions, and distance, point and reserve bytes. packaging serializes that state into a frame.
 * Setters change the fields between packaging calls. packaging copies the fields in a fixed order,
 * appends an XOR checksum and a closing byte, and also leaves the checksum in checkSum1. Bit
 * functions read a flag byte into an array with BufChangeHex.getBooleanArray, change one element,
 * and rebuild the byte through setCmd or setCmd1. Bits set in flag1 stay set in every later frame
 * until clearFlag1 runs or flag1 is overwritten whole.
 */
package com.fh.util;

public class ProtocolOfQuanzhi {

    private int speed;
    /**
     * First byte of every frame.
     */
    private final static byte head = 0x66;
    /**
     * Second frame byte; 0x14 is 20, the same as PKG_LEN.
     */
    private byte length = 0x14;
    //X轴
    private byte channel1 = -128;
    //Y轴
    private byte channel2 = -128;
    //Z轴
    private byte channel3 = -128;
    //旋转轴
    private byte channel4 = -128;
    //功能1
    private byte flag1 = 0x00;
    //功能2
    private byte flag2 = 0x00;
    /**
     * The distance and point values are packed as high byte then low byte into frame positions 8
     * to 13.
     */
    private byte DistanceH = 0x00;
    private byte DistanceL = 0x00;
    private byte XpointH = 0x00;
    private byte XpointL = 0x00;
    private byte YpointH = 0x00;
    private byte YpointL = 0x00;
    /**
     * Reserve bytes fill frame positions 14 to 17 and are part of the checksum.
     */
    private byte Reserve1 = 0x00;
    private byte Reserve2 = 0x00;
    private byte Reserve3 = 0x00;
    private byte Reserve4 = 0x00;
    /**
     * Rewritten on every packaging call, so it holds the checksum of the last frame built.
     */
    private byte checkSum1 = 0x00;

    //结尾
    private final static byte tail = (byte) 0XA5;
    private final byte tail1=(byte)0X99;
    private byte data_h=0;
    private byte data_l=0;
    private byte checkSum2=0;
    /**
     * Lookup table for toHex, indexed by a nibble 0 to 15.
     */
    private static final String HEX = "0123456789ABCDEF";
    private int trim1=128;
    private int trim2=128;
    private int trim4=128;


    private static final int PKG_LEN = 20;

    /**
     * Builds a new array on each call, so callers may keep or change the returned frame freely.
     * Layout: 0 head, 1 length, 2 to 5 channels, 6 to 7 flags, 8 to 17 distance, points and
     * reserves, 18 checksum, 19 tail1.
     */
    public byte[] packaging() {
        byte[] buf = new byte[PKG_LEN];
        int index = 0;
        buf[index++] = head;
        buf[index++] = length;
        buf[index++] = channel1;
        buf[index++] = channel2;
        buf[index++] = channel3;
        buf[index++] = channel4;
        buf[index++] = flag1;
        buf[index++] = flag2;
        buf[index++] = DistanceH;
        buf[index++] = DistanceL;
        buf[index++] = XpointH;
        buf[index++] = XpointL;
        buf[index++] = YpointH;
        buf[index++] = YpointL;
        buf[index++] = Reserve1;
        buf[index++] = Reserve2;
        buf[index++] = Reserve3;
        buf[index++] = Reserve4;
        checkSum1=(byte) 0x00;
        // XOR of bytes 2 to 17 only, so head and length are left out. With the defaults, the four
        // 0x80 channels cancel and every other byte is 0, which gives 0x00. Setting channel1 to
        // 0x90 gives 0x90 ^ 0x80 = 0x10.
        checkSum1=(byte)(buf[2]^buf[3]^buf[4]^buf[5]^buf[6]^buf[7]^buf[8]^buf[9]^buf[10]^buf[11]^buf[12]^buf[13]^buf[14]^buf[15]^buf[16]^buf[17]);
        buf[index++] = (byte)(checkSum1&0xFF);
        // Closes the frame with 0x99 at index 19, filling all 20 slots.
        buf[index++] = tail1;


        return buf;
    }
    /**
     * Always 20, whatever the length field holds.
     */
    public int length() {
        return PKG_LEN;
    }
    /**
     * Replaces all of flag1 at once, which wipes bits set by calibration, stop, roll or the
     * one-key methods.
     */
    public void setCmd(byte cmd) {
        flag1 = cmd;
    }

    /**
     * Scales a raw stick value through changeXonSpeed before storing it. The byte overloads below
     * store their value unscaled.
     */
    public void setChannel1(int channel1,double speed) {
        this.channel1=changeXonSpeed(channel1,speed);
    }

    public void setChannel2(int channel2,double speed) {
        this.channel2=changeXonSpeed(channel2,speed);
    }

    public void setChannel3(int channel3,double speed) {
        this.channel3=changeXonSpeed(channel3,speed);
    }

    public void setChannel4(int channel4,double speed) {
        this.channel4=changeXonSpeed(channel4,speed);
    }
    public void setChannel1(byte channel1) {
        this.channel1 = channel1;
    }

    public void setChannel2(byte channel2) {
        this.channel2 = channel2;
    }

    public void setChannel3(byte channel3) {
        this.channel3 = channel3;
    }

    public void setChannel4(byte channel4) {
        this.channel4 = channel4;
    }
    public void setData(int degree)
    {
        this.data_h=(byte)(degree&0xff);
        this.data_l=(byte)((degree>>8)&0xff);
    }


    /**
     * Gives two uppercase hex digits per byte with no separators, and an empty string for null.
     * Example: {0x66, (byte)0xA5} gives "66A5".
     */
    public static  String toHex(byte[] buf) {
        if(buf == null) return "";
        final StringBuffer result = new StringBuffer(2 * buf.length);
        for(int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift keeps negative bytes in range: (byte)0xA5 >> 4 is -6, and -6 &
        // 0x0f is 10, giving 'A'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
    public void setLock(boolean on) {

    }

    /**
     * Sets or clears fas[5] of flag2, which setCmd receives as its bit2 argument. The other
     * elements are passed back as read.
     */
    public void setFollow(boolean follow) {
        if (follow) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[5]=(byte)(0x01);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[5]=(byte)(0x00);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }
    /**
     * Sets or clears fas[2] of flag2, the bit5 argument of setCmd.
     */
    public void setPalmFollow(boolean follow) {
        if (follow) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[2]=(byte)(0x01);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[2]=(byte)(0x00);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    /**
     * Zeroes every element except fas[3], the bit4 argument of setCmd1. That position keeps its
     * value, while the positions used by calibration, stop, roll and the one-key methods are
     * cleared.
     */
    public void clearFlag1() {
        byte[] fas=BufChangeHex.getBooleanArray(flag1);
        fas[0]=0;
        fas[1]=0;
        fas[2]=0;

        fas[4]=0;
        fas[5]=0;
        fas[6]=0;
        fas[7]=0;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }
    public void clearFlag2() {
        byte[] fas=BufChangeHex.getBooleanArray(flag2);
        setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Sets fas[7] of flag1, the bit0 argument of setCmd1. It stays set in later frames until
     * clearFlag1 or a full overwrite of flag1.
     */
    public void setOneKeyFly(boolean on) {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[7]=(byte)(0x01);
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void setSpeed(int speed) {

    }

    public void setOneKeyDown(boolean on) {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[7]=(byte)(0x01);
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }



    /**
     * Sets fas[5] of flag1, which setCmd1 receives as bit2.
     */
    public void calibration() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[5]=(byte)(0x01);
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Sets fas[6] of flag1, which setCmd1 receives as bit1.
     */
    public void stop() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[6]=(byte)(0x01);
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Sets fas[4] of flag1, which setCmd1 receives as bit3.
     */
    public void roll() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[4]=(byte)(0x01);
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }



    /**
     * Sets or clears fas[7] of flag2, the bit0 argument of setCmd.
     */
    public void noHead(boolean onhead) {
        if (onhead) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[7]=(byte)(0x01);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[7]=(byte)(0x00);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }
    /**
     * Sets or clears fas[6] of flag2, the bit1 argument of setCmd.
     */
    public void hold(boolean onHold) {
        if (onHold) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[6]=(byte)(0x01);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[6]=(byte)(0x00);
            setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }


    /**
     * trim1 drives channel4 as 128 + (trim1 - 128) * 0.4, truncated. For example, 0 gives 76, 200
     * gives 156 and 255 gives 178, so trims span about ±51 around the midpoint.
     */
    public void setTrim1(int trim1) {
        this.trim1 = trim1;
        this.channel4=(byte) (128+(trim1-128)*0.4);
        System.out.println("chan4"+channel4);

    }


    /**
     * trim2 drives channel1, with the same scaling as setTrim1.
     */
    public void setTrim2(int trim2) {
        this.trim2=trim2;
        this.channel1=(byte) (128+(trim2-128)*0.4);
    }

    /**
     * trim4 drives channel2, with the same scaling as setTrim1.
     */
    public void setTrim4(int trim4) {
        this.trim4 = trim4;
        this.channel2=(byte) (128+(trim4-128)*0.4);
    }
    //bit7-bit0
    public void setCmd(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3, byte bit2, byte bit1, byte bit0) {
        // Writes flag2, unlike the single-byte setCmd, which writes flag1. Each argument becomes
        // '1' if positive and '0' otherwise. The digits are joined in parameter order, bit7 first,
        // into an eight-character string for BufChangeHex.bitsToByte.
        byte fun0 = BufChangeHex.bitsToByte(""+check1Or0(bit7)+check1Or0(bit6)+check1Or0(bit5)+check1Or0(bit4)
                +check1Or0(bit3)+check1Or0(bit2)+check1Or0(bit1)+check1Or0(bit0));
        flag2=fun0;
    }
    /**
     * Same conversion as the eight-argument setCmd, but the result goes into flag1.
     */
    public void setCmd1(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3, byte bit2, byte bit1, byte bit0) {
        byte fun0 = BufChangeHex.bitsToByte(""+check1Or0(bit7)+check1Or0(bit6)+check1Or0(bit5)+check1Or0(bit4)
                +check1Or0(bit3)+check1Or0(bit2)+check1Or0(bit1)+check1Or0(bit0));
        flag1=fun0;
    }

    /**
     * Overwrites flag1. The string starts with four literal zeros and then the four arguments in
     * order, so bit7 to bit4 fill the last four places.
     */
    public void setFunction1(byte bit7, byte bit6, byte bit5, byte bit4)
    {
        byte fun1 = BufChangeHex.bitsToByte("0000"+check1Or0(bit7)+check1Or0(bit6)+check1Or0(bit5)+check1Or0(bit4));
        flag1=fun1;
    }
    /**
     * Only strictly positive bytes count as set. Zero and negative values, which include
     * (byte)0x80 to 0xFF, become 0.
     */
    private byte check1Or0(byte b)
    {
        return b>0?(byte)0x01:0x00;
    }
    /**
     * Pulls a 0 to 255 stick value toward the 128 midpoint by the factor count/10. Below the
     * midpoint the result is (1 - c/10)·128 + (c/10)·x. Above it the result is 128 + (c/10)·(x -
     * 128). x ≤ 0 and x ≥ 255 have their own end formulas, and x == 128 falls to the else branch
     * and stays 128. Example with speed 4 (count 5): x=0 gives 64, x=64 gives 96, x=200 gives 164,
     * x=255 gives 64 + 127 = 191.
     */
    private byte changeXonSpeed(int x,double speed) {
        int vy;
        double count;
        // A speed above 9 clamps count to 9 and one below 0 sets it to 1; otherwise count is speed
        // + 1. So speed 9 exactly is the only input that reaches count 10, the full range.
        if (speed>9)
        {
            count=9;
        }else if(speed<0)
        {
            count=1;
        }else
        {
            count=speed+1;
        }
        if(x<128&&x>0)
        {
            vy=(int)((1-count/10.0)*128.0+(count/10.0)*x);
        }else if(x<=0)
        {
            vy=(int)((1-count/10.0)*128.0);
        }
        else if(x>=255)
        {
            vy=(int)(((count/10.0)*128.0+127));
        }else if(x>128&&x<255)
        {
            vy=(int)((count/10.0)*(x-128)+128);
        }else
        {
           vy=128;
        }
        // Results above 127 wrap to negative bytes with the same bit pattern. For example, 191
        // becomes -65, and 255 at count 10 becomes -1.
        return (byte)vy;
    }
}
