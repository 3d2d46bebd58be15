// A small replacement for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2-android), written
// from the app's calls: decoding hands on to java.util.Base64, skipping line breaks and other non-Base64 characters.
package org.kobjects.base64;

public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
