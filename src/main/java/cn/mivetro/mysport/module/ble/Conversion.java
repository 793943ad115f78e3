package cn.mivetro.mysport.module.ble;

/**
 * Byte helpers for the firmware (OAD) upload: 16-bit values split into and built from their low
 * and high bytes.
 */
public class Conversion {

	public static byte loUint16(int v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(int v) {
		return (byte) ((v >> 8) & 0xFF);
	}

	public static int buildUint16(byte hi, byte lo) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}
}
