/*
 * Turns a records XML document into four lists of entries, one per section type (Record_A,
 * Record_B, Record_C, Record_CONF), using SAX callbacks that share state through the fields.
 * startElement opens a section by setting its flag, starts an entry at each JalsaNor element, and
 * allows only certain field tags per section. characters collects text only while one of those
 * field tags is open. endElement stores that text in the open section's dictionary; at the
 * JalsaNor end tag it nests the dictionary into the entry and appends the entry to the section's
 * list. endDocument gathers the four lists into recordList, which callers read after parsing.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecordXmlPaser extends DefaultHandler {
	/**
	 * Filled only by endDocument, in the order A, B, C, CONF, so indexes 0 to 3 match those
	 * sections; a slot holds null when its section never appeared.
	 */
	public List<Object> recordList;
	/**
	 * Attribute map of the JalsaNor element being parsed; it becomes one list entry and is null
	 * between entries.
	 */
	public HashMap<String, Object> JalsaNorDictionary;
	/**
	 * Field dictionaries for the current entry, one per section, each mapping a field tag name to
	 * its text.
	 */
	public HashMap<String, Object> Record_A_Dictionary, Record_B_Dictionary,
			Record_C_Dictionary, Record_CONF_Dictionary;
	/**
	 * Entry lists per section; each element is a JalsaNor attribute map holding that section's
	 * field dictionary under the section's tag name.
	 */
	public List<HashMap<String, Object>> Record_A_array, Record_B_array,
			Record_C_array, Record_CONF_array;

	/**
	 * RecA/RecB/RecC/RecCONF mark which record section is open. currentElement is set only between
	 * the start of a whitelisted tag and its end tag.
	 */
	private boolean RecA , RecB , RecC, RecCONF , currentElement;
	/**
	 * Text gathered for the current field; reset to an empty string at the start of every tag that
	 * is not a section or JalsaNor tag.
	 */
	String currentValue = null;

	@Override
	public void startDocument() throws SAXException {
		// Only recordList is reset here, so if the same instance parses a second document,
		// Record_A_array and Record_CONF_array keep their earlier entries.
		recordList = new ArrayList<Object>();
	}

	@Override
	public void endDocument() throws SAXException {
		// The lists themselves are added, so later changes to them show through recordList.
		recordList.add(Record_A_array);
		recordList.add(Record_B_array);
		recordList.add(Record_C_array);
		recordList.add(Record_CONF_array);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Every characters() chunk between a whitelisted start tag and its end tag is appended,
		// so text that the parser delivers in several chunks is kept whole.
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException {
		// Tags are matched on the qualified name, so a namespace prefix on a tag prevents a match.
		if (fullName.equals("Record_A")) {
			Record_A_Dictionary = new HashMap<String, Object>();
			// The Record_A list is kept across repeated Record_A sections, so entries from all of
			// them accumulate. The dictionary made above is replaced when the first JalsaNor
			// starts, so field values placed before any JalsaNor are dropped.
			if (Record_A_array == null) {
				Record_A_array = new ArrayList<HashMap<String, Object>>();
			}
			RecA = true;

		} else if (fullName.equals("Record_B")) {
			// Record_B and Record_C start a fresh list of entries when their section opens.
			// Record_A and Record_CONF instead start a fresh dictionary and create their list
			// only if none exists yet.
			Record_B_array = new ArrayList<HashMap<String, Object>>();
			RecB = true;

		} else if (fullName.equals("Record_C")) {
			// Because the list is replaced here, only the entries of the last Record_C section
			// reach recordList; the same holds for Record_B.
			Record_C_array = new ArrayList<HashMap<String, Object>>();
			RecC = true;

		} else if (fullName.equals("Record_CONF")) {
			Record_CONF_Dictionary = new HashMap<String, Object>();
			if (Record_CONF_array == null) {
				Record_CONF_array = new ArrayList<HashMap<String, Object>>();
			}
			RecCONF = true;

		} else if (fullName.equals("JalsaNor")) {
			// Each JalsaNor entry starts from its own attributes. It then gets a new dictionary
			// for whichever section is open, checked in the order A, B, C, CONF.
			JalsaNorDictionary = attributeToHashMap(attributes);
			if (RecA == true) {
				Record_A_Dictionary = new HashMap<String, Object>();
			} else if (RecB == true) {

				Record_B_Dictionary = new HashMap<String, Object>();
			} else if (RecC == true) {

				Record_C_Dictionary = new HashMap<String, Object>();
			} else if (RecCONF == true) {

				Record_CONF_Dictionary = new HashMap<String, Object>();
			}
		}

		else {
			// The buffer is cleared for any other tag, even one that is not a field. So in
			// <LoginID>ab<x>c</x>d</LoginID> the start of x empties "ab", "c" is gathered, and
			// after </x> nothing more is collected, leaving LoginID as "c".
			currentValue = "";
			// Record_A accepts seven field tags, Record_B and Record_C the same eight, and
			// Record_CONF three. A tag missing from the open section's list leaves currentElement
			// false, so its text is ignored.
			if (RecA == true) {
				if (fullName.equals("LoginID")) {
					currentElement = true;
				} else if (fullName.equals("LoginName")) {
					currentElement = true;
				} else if (fullName.equals("MaterialID")) {
					currentElement = true;
				} else if (fullName.equals("StartTime")) {
					currentElement = true;
				} else if (fullName.equals("EndTime")) {
					currentElement = true;
				} else if (fullName.equals("Status")) {
					currentElement = true;
				} else if (fullName.equals("CourseID")) {
					currentElement = true;
				}
			}

			if (RecB == true) {

				if (fullName.equals("StepID")) {
					currentElement = true;
				} else if (fullName.equals("StepName")) {
					currentElement = true;
				} else if (fullName.equals("KeyName")) {
					currentElement = true;
				} else if (fullName.equals("InputAns")) {
					currentElement = true;
				} else if (fullName.equals("Answer")) {
					currentElement = true;
				} else if (fullName.equals("StepTime")) {
					currentElement = true;
				} else if (fullName.equals("LoginID")) {
					currentElement = true;
				} else if (fullName.equals("RecordTime")) {
					currentElement = true;
				}
			} else if (RecC == true) {

				if (fullName.equals("StepID")) {
					currentElement = true;
				} else if (fullName.equals("StepName")) {
					currentElement = true;
				} else if (fullName.equals("KeyName")) {
					currentElement = true;
				} else if (fullName.equals("InputAns")) {
					currentElement = true;
				} else if (fullName.equals("Answer")) {
					currentElement = true;
				} else if (fullName.equals("StepTime")) {
					currentElement = true;
				} else if (fullName.equals("LoginID")) {
					currentElement = true;
				} else if (fullName.equals("RecordTime")) {
					currentElement = true;
				}
			} else if (RecCONF == true) {

				if (fullName.equals("ArticleName")) {
					currentElement = true;
				} else if (fullName.equals("AName")) {
					currentElement = true;
				} else if (fullName.equals("APwd")) {
					currentElement = true;
				}
			}

		}
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String fullName) throws SAXException {
		// Cleared on every end tag, including tags that are not fields, which is why text after a
		// nested child's end tag is not collected.
		currentElement = false;
		if (fullName.equals("Record_A")) {
			RecA = false;
		} else if (fullName.equals("Record_B")) {
			RecB = false;
		} else if (fullName.equals("Record_C")) {
			RecC = false;
		} else if (fullName.equals("Record_CONF")) {
			RecCONF = false;
		} else if (fullName.equals("JalsaNor")) {
			if (RecA == true) {
				// The section's field dictionary is nested in the JalsaNor attribute map under the
				// section's tag name. For example, {id=..., Record_B={StepID=..., Answer=...}}.
				JalsaNorDictionary.put("Record_A", Record_A_Dictionary);
				Record_A_array.add(JalsaNorDictionary);
				// Both references are cleared so the next JalsaNor entry cannot add to a map
				// already stored in the list.
				Record_A_Dictionary = null;
			} else if (RecB == true) {
				JalsaNorDictionary.put("Record_B", Record_B_Dictionary);
				Record_B_array.add(JalsaNorDictionary);
				Record_B_Dictionary = null;
			} else if (RecC == true) {
				JalsaNorDictionary.put("Record_C", Record_C_Dictionary);
				Record_C_array.add(JalsaNorDictionary);
				Record_C_Dictionary = null;
			} else if (RecCONF == true) {
				JalsaNorDictionary.put("Record_CONF", Record_CONF_Dictionary);
				Record_CONF_array.add(JalsaNorDictionary);
				Record_CONF_Dictionary = null;
			}
			// The entry is reset on every JalsaNor end tag; if no section was open, the entry is
			// discarded without being stored.
			JalsaNorDictionary = null;
		}

		else {
			// Field text is stored under its tag name, so a field repeated within one entry keeps
			// its last value. Field tags need to sit inside a JalsaNor element: outside one, the
			// section's dictionary is either null or about to be replaced.
			if (RecA == true) {
				if (fullName.equals("LoginID")) {
					Record_A_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("LoginName")) {
					Record_A_Dictionary.put(fullName, currentValue);

				} else if (fullName.equals("MaterialID")) {
					Record_A_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("StartTime")) {
					Record_A_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("EndTime")) {
					Record_A_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("Status")) {
					Record_A_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("CourseID")) {
					Record_A_Dictionary.put(fullName, currentValue);
				}
			}

			if (RecB == true) {

				if (fullName.equals("StepID")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("StepName")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("KeyName")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("InputAns")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("Answer")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("StepTime")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("LoginID")) {
					Record_B_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("RecordTime")) {
					Record_B_Dictionary.put(fullName, currentValue);
				}
			} else if (RecC == true) {

				if (fullName.equals("StepID")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("StepName")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("KeyName")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("InputAns")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("Answer")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("StepTime")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("LoginID")) {
					Record_C_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("RecordTime")) {
					Record_C_Dictionary.put(fullName, currentValue);
				}
			} else if (RecCONF == true) {

				if (fullName.equals("ArticleName")) {
					Record_CONF_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("AName")) {
					Record_CONF_Dictionary.put(fullName, currentValue);
				} else if (fullName.equals("APwd")) {
					Record_CONF_Dictionary.put(fullName, currentValue);
				}
			}
		}
	}

	/**
	 * Copies each attribute's qualified name and string value into a new map; an element with no
	 * attributes gives an empty map.
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		for (short i = 0; i < attributes.getLength(); i++) {
			dictionary.put(attributes.getQName(i), attributes
					.getValue(i));
		}
		return dictionary;
	}

}
