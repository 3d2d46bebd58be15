/*
 * Obscures strings with a one-byte XOR key stored as the first byte, then Base64-encodes the
 * result. XDecode reads the key back from that first byte, so the two methods are inverses of each
 * other. Both return an empty string on any error.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Base64;

public class XCoder {
	public static String XEncode(String inputstr)
	{
		String encodestr = "";
		try
		{
			String utf8Str = new String(inputstr.getBytes("UTF-8"),"UTF-8");
			// getBytes() uses the platform default charset, which is UTF-8 on Android, so this
			// matches the UTF-8 decoding in XDecode.
			byte[] encodebytes  = utf8Str.getBytes();
			
			byte[] bytes = new byte[encodebytes.length + 1];
			// The key byte is always 1; for example, "A" (0x41) becomes the bytes {0x01, 0x40}
			// before Base64 encoding.
			bytes[0] = 1;
			
			for(int i = 1; i < bytes.length; i++)
			{
				bytes[i] = encodebytes[ i - 1];
				bytes[i] = (byte)(bytes[i] ^ bytes[0]); 	// b XOR key
			}
			// Base64.DEFAULT wraps lines and ends the output with a newline; Base64.decode accepts
			// this back.
			encodestr = Base64.encodeToString(bytes, Base64.DEFAULT);
		}
		catch(Exception ex)
		{
			
		}
				
		return encodestr;
	}

	public static String XDecode(String inputstr)
	{
		String decodestr = "";
		try
		{
			byte[] bytes = Base64.decode(inputstr, Base64.DEFAULT);
			// If the decoded input is empty, this size is -1 and the array creation throws; the
			// exception is caught and the method returns "".
			byte[] decodebytes = new byte[bytes.length - 1];
			
			for(int i = 1; i < bytes.length; i++)
			{
				bytes[i] = (byte)(bytes[i] ^ bytes[0]); 	// b XOR key
				decodebytes[ i - 1] = bytes[i];
			}
			
			decodestr = new String(decodebytes,"UTF-8");
		}
		
		catch(Exception ex)
		{
			
		}
		return decodestr;
	}
}
