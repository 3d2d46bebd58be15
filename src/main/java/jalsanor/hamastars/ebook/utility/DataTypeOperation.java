package jalsanor.hamastars.ebook.utility;

/**
 * Byte helpers for the socket packages, which write integers as 4 big-endian bytes.
 */
public class DataTypeOperation {

	/**
	 * Reads 4 bytes at offset as a big-endian int; 00 00 01 2C gives 300. Fewer than 4 bytes there
	 * (the service reads every message's data so, text too) hold no int: 0.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		if (b.length - offset < 4)
			return 0;
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
				| ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	/** Writes the int as 4 big-endian bytes; 19 gives {0, 0, 0, 19}. */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** first followed by second; a null first gives second. */
	public static byte[] combineTwoByte(byte[] first, byte[] second) {
		if (first == null)
			return second;
		byte[] out = new byte[first.length + second.length];
		System.arraycopy(first, 0, out, 0, first.length);
		System.arraycopy(second, 0, out, first.length, second.length);
		return out;
	}

	/** length bytes of src starting at offset. */
	public static byte[] subByte(byte[] src, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(src, offset, out, 0, length);
		return out;
	}
}
