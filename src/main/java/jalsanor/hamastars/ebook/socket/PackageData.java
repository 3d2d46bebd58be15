/*
 * Serializes a type-length-value record: a 4-byte big-endian length, a 4-byte type, then the
 * payload, which may be a String, raw bytes, or one nested PackageData written with its own
 * header. Callers set the public fields directly before calling getByte.
 */
package jalsanor.hamastars.ebook.socket;

import org.apache.http.util.ByteArrayBuffer;

public class PackageData {

	public int type = 0;
	public Object contain = null;
	/**
	 * Written to the header exactly as set; getByte never computes it from the payload.
	 */
	public int length = 0;

	ByteArrayBuffer arraybuf = null;

	public byte[] getByte() {
		// The first call builds and keeps the buffer, so later changes to type, contain or length
		// do not alter what getByte returns.
		if (arraybuf != null) {
			return arraybuf.toByteArray();

		} else {
			arraybuf = new ByteArrayBuffer(1024);

			arraybuf.append(IntToByte(length), 0, 4);
			arraybuf.append(IntToByte(type), 0, 4);

			if (contain != null) {
				if (contain instanceof String) {
					byte[] containByte = ((String) contain).getBytes();
					arraybuf.append(containByte, 0, containByte.length);

				} else if (contain instanceof PackageData) {
					// Only one level of nesting is expanded: the nested payload is written as
					// String bytes or cast to byte[], and any other type, including a further
					// PackageData, is dropped by the empty catch.
					PackageData containPackage = (PackageData) contain;
					arraybuf.append(IntToByte(containPackage.length), 0, 4);
					arraybuf.append(IntToByte(containPackage.type), 0, 4);
					if (containPackage.contain != null) {
						if (containPackage.contain instanceof String) {
							byte[] containByte = ((String) containPackage.contain)
									.getBytes();
							arraybuf.append(containByte, 0, containByte.length);
						} else {
							try {

								byte[] containByte = (byte[]) containPackage.contain;
								arraybuf.append(containByte, 0,
										containByte.length);

							} catch (Exception e) {
							}

						}
					}

				} else {
					// A payload that is not a String, PackageData or byte[] throws
					// ClassCastException here.
					byte[] containByte = (byte[]) contain;
					arraybuf.append(containByte, 0, containByte.length);
				}
			}

			return arraybuf.toByteArray();
		}

	}

	// Int to byte[]
	public byte[] IntToByte(int data) {
		// Big-endian, most significant byte first: 0x01020304 becomes 01 02 03 04.
		int sample = 0xFF000000;// 8位元 For byte
		int size = 4;// Byte
		int outData = 0;// 暫存需要輸出的資料

		byte[] b = new byte[size];// 儲存要輸出的Byte

		for (int i = 0; i < b.length; i++) {
			outData = data & sample;
			b[i] = (byte) (outData >>> (3 - i) * 8);
			sample = sample >>> 8;
		}

		return b;
	}
}
