// A small replacement for ksoap2-android's HttpsTransportSE, written from the app's calls: the same
// SOAP call as HttpTransportSE to https://host:port/file.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
