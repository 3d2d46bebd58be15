// A small replacement for ksoap2-android's org.ksoap2.SoapEnvelope, written from the app's calls:
// the SOAP version constant and the outgoing/incoming bodies a transport writes and reads.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The request's body element (a SoapObject). */
	public Object bodyOut;
	/** The reply's body element, set by parse. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the whole SOAP envelope around bodyOut as UTF-8 XML. */
	public abstract void write(OutputStream out) throws IOException, XmlPullParserException;

	/** Reads a SOAP envelope into bodyIn. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
