// A small replacement for ksoap2-android's SoapPrimitive, written from the app's calls: a reply
// element holding only text; toString gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	public final String namespace;
	public final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
