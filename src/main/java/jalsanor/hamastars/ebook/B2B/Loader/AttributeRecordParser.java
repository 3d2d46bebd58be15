package jalsanor.hamastars.ebook.B2B.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler shared by the B2B reply parsers. Every element carrying at least one of the given
 * keys as an attribute becomes one record (key to value, only the keys present), in document
 * order. Elements without any of the keys, such as the root, are skipped.
 */
class AttributeRecordParser extends DefaultHandler {

	private final List<String> keys;
	protected final ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

	AttributeRecordParser(String... keys) {
		this.keys = Arrays.asList(keys);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) {
		HashMap<String, String> record = new HashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getQName(i);
			if (keys.contains(name))
				record.put(name, attributes.getValue(i));
		}
		if (!record.isEmpty())
			records.add(record);
	}
}
