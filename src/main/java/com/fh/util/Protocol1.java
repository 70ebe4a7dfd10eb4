/*
 * Builds the outgoing control packet for a remote device from mutable channel, flag, trim and
 * speed state. The setters adjust four channel bytes, applying trim offsets and either speed-based
 * clamping or scaling. Other setters flip single bits in flag1 or flag2 by unpacking the flag into
 * eight entries, changing one and repacking. packaging or packageOf8 then serialize the current
 * state with XOR checksums. setSpeed stores the level that the byte-channel setters read, so it
 * must run before them for the clamp range to apply.
 */
package com.fh.util;

public class Protocol1 {

	/*** start of row packet ****/
	// unsigned integer
	private byte channel1 = -128;
	private byte channel2 = -128;
	private byte channel3 = -128;
	private byte channel4 = -128;
	private byte flag1 = 0x00;
	private byte checkSum1 = 0;

	private final byte tail1 = (byte) (0x99);

	/**
	 * Two-byte value set by setData: data_h receives the low 8 bits and data_l the next 8.
	 */
	private byte data_h = 0;
	private byte data_l = 0;
	private byte flag2 = 0;
	private byte checkSum2 = 0;
	/*** end of row packet ****/
	private int trim1 = 128, trim2 = 128, trim4 = 128;// 舵机微调
	/**
	 * Speed level stored by setSpeed. The byte-channel setters choose their clamp range from it
	 * and apply no clamp for values other than 0, 1 or 2.
	 */
	private int speed;

	public Protocol1() {
	}

	/**
	 * Serializes the 13-byte frame: head 0x66, four channels, flag1, checksum1, 0x99, data_h,
	 * data_l, flag2, checksum2, 0xA5. checksum1 is the XOR of bytes 1..5 and checksum2 of bytes
	 * 8..10. For example, four 0x80 channels and flag1 0 give 0x80^0x80^0x80^0x80^0 = 0x00.
	 */
	public byte[] packaging() {
		byte[] ks = new byte[PKG_LEN];
		ks[0] = head;
		ks[1] = channel1;
		ks[2] = channel2;
		ks[3] = channel3;
		ks[4] = channel4;
		ks[5] = flag1;
		checkSum1 = (byte) 0;
		checkSum1 = (byte) (ks[1] ^ ks[2] ^ ks[3] ^ ks[4] ^ ks[5]);
		ks[6] = checkSum1;
		ks[7] = tail1;
		ks[8] = data_h;
		ks[9] = data_l;
		ks[10] = flag2;
		checkSum2 = (byte) 0x00;
		checkSum2 = (byte) (ks[8] ^ ks[9] ^ ks[10]);
		ks[11] = checkSum2;
		ks[12] = tail;
		return ks;
	}

	/**
	 * Writes the same first eight bytes as packaging, ending at the 0x99 marker and omitting the
	 * data, flag2 and second checksum section. It also refreshes checksum1.
	 */
	public byte[] packageOf8() {
		byte[] ks = new byte[8];
		ks[0] = head;
		ks[1] = channel1;
		ks[2] = channel2;
		ks[3] = channel3;
		ks[4] = channel4;
		ks[5] = flag1;
		checkSum1 = (byte) 0;
		checkSum1 = (byte) (ks[1] ^ ks[2] ^ ks[3] ^ ks[4] ^ ks[5]);
		ks[6] = checkSum1;
		ks[7] = tail1;
		return ks;
	}

	public byte[] packageOf0() {
		byte[] ks = new byte[1];
		ks[0]=(byte)0x00;
		return ks;
	}

	public int length() {
		return PKG_LEN;
	}

	public void setCmd(byte cmd) {
		this.flag1 = cmd;
	}

	/**
	 * Scales an int position around 128 by the speed factor through changeXonSpeed; no trim or
	 * clamp is applied here.
	 */
	public void setChannel1(int channel1, double speed) {
		this.channel1 = this.changeXonSpeed(channel1, speed);
	}

	public void setChannel2(int channel2, double speed) {
		this.channel2 = this.changeXonSpeed(channel2, speed);
	}

	public void setChannel3(int channel3, double speed) {
		this.channel3 = this.changeXonSpeed(channel3, speed);
	}

	public void setChannel4(int channel4, double speed) {
		this.channel4 = this.changeXonSpeed(channel4, speed);
	}

	/**
	 * Applies trim2 and clamps the value to the range of the current speed.
	 * 
	 * @param channel1
	 */
	public void setChannel1(byte channel1) {
		// The signed byte plus the offset is cast back to a byte, so out-of-range sums wrap; the
		// checks below use the unsigned value (channel1 & 0xff) to override that. Example: 0xF0
		// (240) with trim2 148 adds 20 for 260, stored as 4, then clamped to 0xFF at speed 2 or
		// 0xCE (206) at speed 1.
		this.channel1 = (byte) (channel1 + (trim2 - 128));
		if (speed==2&&((channel1) & 0xff) + (trim2 - 128) > 255) {
			this.channel1 = (byte) 0xff;
		}
		if (speed==2&&((channel1) & 0xff) + (trim2 - 128) < 0) {
			this.channel1 = (byte) 0x00;
		}
		
		// Speed 1 limits the value to 50..206 and speed 0 to 90..166, both ranges centred on 128.
		if (speed==1) {
			if (((channel1) & 0xff) + (trim2 - 128) > 206) {
				this.channel1 = (byte) 0xce;
			}
			if (((channel1) & 0xff) + (trim2 - 128) < 50) {
				this.channel1 = (byte) 0x32;
			}
		}
		if (speed==0) {
			if (((channel1) & 0xff) + (trim2 - 128) > 166) {
				this.channel1 = (byte) 0xa6;
			}
			if (((channel1) & 0xff) + (trim2 - 128) < 90) {
				this.channel1 = (byte) 0x5a;
			}
		}
	}

	/**
	 * Applies trim4 and clamps the value to the range of the current speed.
	 * 
	 * @param channel2
	 */
	public void setChannel2(byte channel2) {
		// Same wrap-then-clamp scheme as setChannel1, using trim4 as the offset.
		this.channel2 = (byte) (channel2 + (trim4 - 128));
		
		if (speed==2&&((channel2) & 0xff) + (trim4 - 128) > 255) {
			this.channel2 = (byte) 0xff;
		}
		if (speed==2&&((channel2) & 0xff) + (trim4 - 128) <= 0) {
			this.channel2 = (byte) 0x00;
		}
		
		if (speed==1) {
			if (((channel2) & 0xff) + (trim4 - 128) > 206) {
				this.channel2 = (byte) 0xce;
			}
			if (((channel2) & 0xff) + (trim4 - 128) < 50) {
				this.channel2 = (byte) 0x32;
			}
		}
		if (speed==0) {
			if (((channel2) & 0xff) + (trim4 - 128) > 166) {
				this.channel2 = (byte) 0xa6;
			}
			if (((channel2) & 0xff) + (trim4 - 128) < 90) {
				this.channel2 = (byte) 0x5a;
			}
		}
	}

	/**
	 * Stored as given: channel3 has no trim or clamp.
	 */
	public void setChannel3(byte channel3) {
		this.channel3 = channel3;
	}

	/**
	 * Applies trim1 and clamps the value to the range of the current speed.
	 * 
	 * @param channel4
	 */
	public void setChannel4(byte channel4) {
		// Same wrap-then-clamp scheme as setChannel1, using trim1 as the offset.
		this.channel4 = (byte) (channel4 + (trim1 - 128));
		if (speed==2&&((channel4) & 0xff) + (trim1 - 128) > 255) {
			this.channel4 = (byte) 0xff;
		}
		if (speed==2&&((channel4) & 0xff) + (trim1 - 128) < 0) {
			this.channel4 = (byte) 0x00;
		}
		if (speed==1) {
			if (((channel4) & 0xff) + (trim1 - 128) > 206) {
				this.channel4 = (byte) 0xce;
			}
			if (((channel4) & 0xff) + (trim1 - 128) < 50) {
				this.channel4 = (byte) 0x32;
			}
		}
		if (speed==0) {
			if (((channel4) & 0xff) + (trim1 - 128) > 166) {
				this.channel4 = (byte) 0xa6;
			}
			if (((channel4) & 0xff) + (trim1 - 128) < 90) {
				this.channel4 = (byte) 0x5a;
			}
		}
	}

	public void setData(int degree) {
		this.data_h = (byte) (degree & 0xff);
		this.data_l = (byte) ((degree >> 8) & 0xff);
	}

	/**
	 * Renders two uppercase hex characters per byte with no separators, and returns an empty
	 * string for null.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// Shifting then masking with 0x0f strips the sign extension of negative bytes, so -128
		// yields digits 8 and 0, giving "80".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public void setLock(boolean on) {
		setCmd((byte) 0x04);
	}

	public void setFollow(boolean follow) {
		if (follow) {
			// flag2 is unpacked into eight entries, and index i is passed back as bit 7 - i. This
			// sets index 2, which is bit 5, and leaves the other bits as read.
			byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
			fas[2] = 1;
			setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		} else {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
			fas[2] = 0;
			setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		}
	}

	public void setPalmFollow(boolean follow) {
		if (follow) {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
			fas[3] = 1;
			setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		} else {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
			fas[3] = 0;
			setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		}
	}

	/**
	 * 停飞
	 * 
	 * @param on
	 */
	public void stop(boolean on) {
		// Reads flag1 and writes the result back to flag1 through setCmd1.
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[3] = (byte) (on ? 1 : 0);
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void setOneKeyFly(boolean on) {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[7] = 1;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void rth() {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
		fas[7] = 1;
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void clearFlag1() {
		// Reads flag1 and writes flag1 through setCmd1, keeping only index 3.
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[0] = 0;
		fas[1] = 0;
		fas[2] = 0;
		fas[4] = 0;
		fas[5] = 0;
		fas[6] = 0;
		fas[7] = 0;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void clearFlag2() {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
		fas[7] = 0;
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * 速度
	 */
	public void setSpeed(int i) {
		// Stores the level first so later channel setters clamp to it. Indices 5 and 4 of flag2
		// become 0/1 for level 0, 1/0 for level 1 and 1/1 for level 2; any other level keeps those
		// bits but still replaces speed.
		byte[] fas = BufChangeHex.getBooleanArray(this.flag2);
		this.speed = i;
		switch (i) {
		case 0:
			fas[5] = 0;
			fas[4] = 1;
			break;
		case 1:
			fas[5] = 1;
			fas[4] = 0;
			break;
		case 2:
			fas[5] = 1;
			fas[4] = 1;
			break;
		default:
			break;
		}
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void setOneKeyDown(boolean on) {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[6] = 1;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * 校准
	 */
	public void calibration() {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[0] = 1;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * 停飞
	 */
	public void stop() {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[5] = 1;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * 滚转
	 */
	public void roll() {
		byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
		fas[4] = 1;
		setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * 无头模式
	 * 
	 * @param onhead
	 */
	public void noHead_old(boolean onhead) {
		if (onhead) {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
			fas[2] = 1;
			setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		} else {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
			fas[2] = 0;
			setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		}
	}

	/**
	 * 无头模式
	 * 
	 * @param onhead
	 */
	public void noHead(boolean onhead) {
		if (onhead) {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
			fas[3] = 1;
			setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		} else {
			byte[] fas = BufChangeHex.getBooleanArray(this.flag1);
			fas[3] = 0;
			setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6],
					fas[7]);
		}
	}

	/**
	 * Trim for channel 4.
	 * 
	 * @param trim1
	 */
	public void setTrim1(int trim1) {
		this.trim1 = (trim1);
		// Also recentres channel4 at 128 shifted by 40% of the trim offset, e.g. trim1 178 gives
		// 128 + 0.4 * 50 = 148. The cast truncates the double.
		this.channel4 = (byte) (128 + 0.4 * ((trim1) - 128));
	}

	/**
	 * Trim for channel 1.
	 * 
	 * @param trim2
	 */
	public void setTrim2(int trim2) {
		this.trim2 = (trim2);
		this.channel1 = (byte) (128 + 0.4 * ((trim2) - 128));
	}

	/**
	 * Trim for channel 2.
	 * 
	 * @param trim4
	 */
	public void setTrim4(int trim4) {
		this.trim4 = (trim4);
		this.channel2 = (byte) (128 + 0.4 * ((trim4) - 128));
	}

	/**
	 * Packs the eight bits (bit7 first) into flag2.
	 */
	public void setCmd(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3,
			byte bit2, byte bit1, byte bit0) {
		// Each argument becomes '1' when positive and '0' otherwise, and the digits are
		// concatenated bit7 first into an eight-character string. BufChangeHex.bitsToByte turns
		// that string into the new flag2, replacing all of its bits.
		this.flag2 = BufChangeHex.bitsToByte("" + check1Or0(bit7)
				+ check1Or0(bit6) + check1Or0(bit5) + check1Or0(bit4)
				+ check1Or0(bit3) + check1Or0(bit2) + check1Or0(bit1)
				+ check1Or0(bit0));
	}

	/**
	 * Packs the eight bits (bit7 first) into flag1.
	 */
	public void setCmd1(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3,
			byte bit2, byte bit1, byte bit0) {
		this.flag1 = BufChangeHex.bitsToByte("" + check1Or0(bit7)
				+ check1Or0(bit6) + check1Or0(bit5) + check1Or0(bit4)
				+ check1Or0(bit3) + check1Or0(bit2) + check1Or0(bit1)
				+ check1Or0(bit0));
	}

	public void setFunction1(byte bit7, byte bit6, byte bit5, byte bit4) {
		// Replaces all of flag1: its top four bits become 0 and the four arguments fill the low
		// four, bit7 argument first.
		byte fun1 = BufChangeHex.bitsToByte("0000" + check1Or0(bit7)
				+ check1Or0(bit6) + check1Or0(bit5) + check1Or0(bit4));
		this.flag1 = fun1;
	}

	private byte check1Or0(byte b) {
		return (byte) (b > 0 ? 1 : 0);
	}

	public static byte changeXonSpeed(int x, double speed) {
		// count is speed + 1 for speeds from 0 to 9, 9 for speeds above 9 and 1 for negative
		// speeds. count / 10 is the fraction of the distance from 128 that x keeps.
		double count = speed > 9.0D ? 9.0D : speed < 0.0D ? 1.0D : speed + 1.0D;
		int vy = 128;
		// An x of exactly 128 matches no branch and stays 128. Example with speed 4 (count 5): x
		// 200 gives 128 + 0.5 * 72 = 164, x 0 gives 64 and x 255 gives 191.
		if ((x < 128) && (x > 0)) {
			vy = (int) (128.0D * (1.0D - count / 10.0D) + (count / 10.0D) * x);
		} else if (x <= 0) {
			vy = (int) (128.0D * (1.0D - count / 10.0D));
		} else if (x >= 255) {
			vy = (int) (128.0D * (count / 10.0D) + 127.0D);
		} else if ((x > 128) && (x < 255)) {
			vy = (int) (128.0D + (count / 10.0D) * (x - 128));
		}
		Dbug.i("changeXonSpeed", x + "=" + vy + "-" + speed + "-" + count / 10.0D);

		// Results above 127 wrap to negative bytes, which still read as 128..255 once masked with
		// 0xff.
		return (byte) vy;
	}

	/**
	 * Frame length returned by length() and used to size the buffer in packaging.
	 */
	private static final int PKG_LEN = 13;

	private static final byte head = (byte) (0x66);
	private static final byte tail = (byte) (0xA5);

	public byte getChannel1() {
		return channel1;
	}

	public byte getChannel2() {
		return channel2;
	}

	public byte getChannel3() {
		return channel3;
	}

	public byte getChannel4() {
		return channel4;
	}
}
