/*
 * Wraps an input stream and restores each byte read by XORing it with Config.filterIntKey. The
 * single-byte read and the array reads both use this transform. The password passed to the
 * constructor is not used in decoding.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Decryption_filter - 解碼輸入串流
 * 
 */
public class Decryption_filter extends FilterInputStream {
    final String DEV = "Decryption_filter";
	String pwd = "FILTER_PASSWORD_PLACEHOLDER";

	public Decryption_filter(String password, InputStream in) {
		super(in);
		pwd = "FILTER_PASSWORD_PLACEHOLDER";
	}

	public Decryption_filter(InputStream in) {
		this("FILTER_PASSWORD_PLACEHOLDER", in);
	}

	@Override
	public int read() {
		// An IOException in the single-byte read is logged and reported as end of stream (-1)
		// instead of being thrown.
		int c = -1;
		try {
			c = in.read();
		} catch (IOException e) {
			Log.e(DEV, e.toString());
		}
		// XOR 同一把 key 即可還原編碼
		return (c != -1) ? c ^ Config.filterIntKey : -1;
	}

	@Override
	public int read(byte[] b) throws IOException {
		// This delegates to the overridden range read below, so each byte is decoded exactly once.
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int c = -1;
		Log.d(DEV, "read off=" + off + " len=" + len);
		
		try {
			c = in.read(b, off, len);
		} catch (IOException e) {
			Log.e(DEV, e.toString());
			throw e;
		}

		// Only the c bytes actually read are transformed; at end of stream c is -1 and the loop
		// does nothing.
		for (int i = 0; i < c; i++) {
			b[off + i] = (byte) (b[off + i] ^ Config.filterIntKey);
		}
		return c;
	}
}
