// A small replacement for ksoap2-android's SoapSerializationEnvelope, written from the app's calls:
// writes bodyOut as a SOAP 1.1 body and reads the reply's body element back; getResponse gives
// the reply's first result (SoapPrimitive for text, SoapObject for an element with children).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * .NET (document/literal) style: parameters in the method's namespace, without xsi:type.
	 * Every caller sets it, so requests are always written that way.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply's body element, or null when it has none; a Fault throws. */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject body = (SoapObject) bodyIn;
		if ("Fault".equals(body.name) && ENV.equals(body.namespace)) {
			int i = body.names.indexOf("faultstring");
			throw new IOException("SOAP Fault: " + (i < 0 ? "" : body.values.get(i)));
		}
		return body.values.isEmpty() ? null : body.values.get(0);
	}

	@Override
	public void write(OutputStream out) throws IOException, XmlPullParserException {
		SoapObject obj = (SoapObject) bodyOut;
		XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("i", XSI);
		xml.setPrefix("v", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		xml.setPrefix("", obj.namespace);
		xml.startTag(obj.namespace, obj.name);
		for (int i = 0; i < obj.names.size(); i++) {
			Object value = obj.values.get(i);
			xml.startTag(obj.namespace, obj.names.get(i));
			if (value == null)
				xml.attribute(XSI, "nil", "true");
			else
				xml.text(value.toString());
			xml.endTag(obj.namespace, obj.names.get(i));
		}
		xml.endTag(obj.namespace, obj.name);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
		xml.flush();
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xml = factory.newPullParser();
		xml.setInput(in, null);
		xml.nextTag();
		xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
		// Skip a Header, stop at Body.
		while (xml.nextTag() == XmlPullParser.START_TAG && !"Body".equals(xml.getName()))
			skip(xml);
		xml.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = xml.nextTag() == XmlPullParser.START_TAG ? readElement(xml, true) : null;
	}

	private static void skip(XmlPullParser xml) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int e = xml.next();
			if (e == XmlPullParser.START_TAG) depth++;
			else if (e == XmlPullParser.END_TAG) depth--;
		}
	}

	/** Reads the element the parser stands on; text-only elements become SoapPrimitives, nil ones null. */
	private static Object readElement(XmlPullParser xml, boolean asObject) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(xml.getNamespace(), xml.getName());
		boolean nil = "true".equals(xml.getAttributeValue(XSI, "nil"));
		StringBuilder text = new StringBuilder();
		for (int e = xml.next(); e != XmlPullParser.END_TAG; e = xml.next()) {
			if (e == XmlPullParser.START_TAG)
				obj.addProperty(xml.getName(), readElement(xml, false));
			else if (e == XmlPullParser.TEXT)
				text.append(xml.getText());
		}
		if (asObject || !obj.names.isEmpty())
			return obj;
		return nil ? null : new SoapPrimitive(obj.namespace, obj.name, text.toString());
	}
}
