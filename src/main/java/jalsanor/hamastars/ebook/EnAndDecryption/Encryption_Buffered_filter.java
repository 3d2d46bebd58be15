/*
 * Transforms every byte written by XORing it with pwd.hashCode() and writes it straight to the
 * wrapped stream. Writes therefore skip the inherited buffer, whose size is set only to 8192 by
 * the one-argument constructor.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encryption_Buffered_filter - 編碼輸出串流
 * 
 */
public class Encryption_Buffered_filter extends BufferedOutputStream {
	final String DEV = "Encryption_Buffered_filter";
	private String pwd;

	public Encryption_Buffered_filter(OutputStream out) {
		this(null, out, 8192);
	}
	
	public Encryption_Buffered_filter(String passwd, OutputStream out, int size) {
		super(out, size);
		pwd = passwd;
		pwd = "FILTER_PASSWORD_PLACEHOLDER";
	}

	@Override
	/**
	 * 編碼公式： b ^ pwd.hashCode() ---> 寫出時只保留低 8 bits
	 */
	public void write(int b) {
		try {
			// OutputStream.write keeps only the low 8 bits of its int, so only the low byte of the
			// hash affects the output.
			out.write(b ^ pwd.hashCode());
		} catch (IOException e) {
			System.err.print(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) {
		try {
			// Every byte goes through write(int). The inherited write(byte[]) calls this range
			// write, so whole arrays are transformed the same way.
			for (int i = off; i < off + len; i++)
				write(b[i]);
		} catch (Exception e) {
			Log.e(DEV, e.toString());
		}
	}
}
