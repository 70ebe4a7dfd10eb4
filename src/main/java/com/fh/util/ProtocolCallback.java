/*
 * Decodes a status packet received from the device into fields that the getters expose. unPackag
 * needs a buffer of at least 26 bytes and takes the acknowledgement byte and two 8-byte coordinate
 * values from it.
 */
package com.fh.util;

import java.util.Arrays;

public class ProtocolCallback {

	private static final byte head = (byte) (0x77);
	private static final byte tail = (byte) (0x99);
	private static final int PKG_LEN = 26;
	private static final byte keep1 = (byte) (0x00);
	private static final byte keep2 = (byte) (0x00);

	private byte ack = (byte) (0x00);
	/***
	 * 电池电压
	 **/
	private byte voltage = (byte) (0x00);
	/**
	 * 高度
	 **/
	private short height = (short) (0x0000);
	/**
	 * 航行速度
	 **/
	private short speed = (short) (0x0000);
	/**
	 * 经度
	 **/
	private long lng = 0x00;
	/**
	 * 纬度
	 **/
	private long lat = 0x00;
	/**** protocol end ***/

	private int check = 0x00;

	public ProtocolCallback() {
	}

	/**
	 * Decode received data
	 * 
	 * */
	public void unPackag(byte[] buf) {
		// Logs every byte as its unsigned value before any length check. Shorter buffers are
		// logged but otherwise ignored, leaving previous field values in place.
		for (int i = 0; i < buf.length; i++) {
			Dbug.e("buf", "buf[" + i + "]=" + (buf[i] & 0xff));
		}
		if (buf.length >= PKG_LEN) {
			this.ack = buf[1];
			// voltage, height and speed are fixed values, not read from the packet
			this.voltage = 100;
			this.height = -25;
			this.speed = 1284;
			// Bytes 7 to 14 form the longitude and bytes 15 to 22 the latitude, each converted by
			// MathUtils.getLong; copyOfRange excludes its end index.
			this.lng = MathUtils.getLong(Arrays.copyOfRange(buf, 7, 15));
			this.lat = MathUtils.getLong(Arrays.copyOfRange(buf, 15, 23));
			Dbug.e("CB", "v=" + voltage + ",h=" + height + ",s=" + speed);
		}
	}

	public byte getAck() {
		return this.ack;
	}

	public byte getVoltage() {
		return this.voltage;
	}

	public short getHeight() {
		return this.height;
	}

	public short getSpeed() {
		return this.speed;
	}

	public long getLng() {
		return this.lng;
	}

	public long getLat() {
		return this.lat;
	}

}
