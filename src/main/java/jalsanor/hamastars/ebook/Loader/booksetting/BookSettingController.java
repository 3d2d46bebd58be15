/*
 * Keeps a book's reading settings, the last page read and the bookmarked pages, and loads and
 * saves them as an XML file named Config.bookSettingXML plus .dat in the target directory. loadXML
 * must run first: it sizes the bookmark flags to the slice count and fills the settings map from
 * BookSettingXmlParser. Each bookmark change updates the flag array, the semicolon-separated
 * string and the count together, then copies the string into the map so that saveXML writes it
 * back.
 */
package jalsanor.hamastars.ebook.Loader.booksetting;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;

public class BookSettingController {

	final String DEV = "BookSettingController";
	/**
	 * Maps each setting name to its value; saveXML writes every entry, so any key put here becomes
	 * an element in the file.
	 */
	private HashMap<String, Object> dictionary;
	private SAXParserFactory saxFactory;
	private SAXParser saxParser;

	int sliceCount;

	Context context;


	int bookmarkpageCount = 0;
	boolean[] bookmarkList;
	String bookMarkString = "";

	public BookSettingController(Context c) {
		context = c;
		dictionary = new HashMap<String, Object>();

	}

	public void loadXML(int count) {
		Log.d(DEV, "loadXML");
		try {

			sliceCount = count;
			bookmarkList = new boolean[sliceCount];
			bookmarkpageCount = 0;

			saxFactory = SAXParserFactory.newInstance();
			saxParser = saxFactory.newSAXParser();


			BookSettingXmlParser bookSettingXmlParser = new BookSettingXmlParser(context);



			// Only a single book outside expansion files falls back to the bundled asset when no
			// saved .dat exists.
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {

				File BSXML = new File(Config.getTargetDirectoryPath()
						+ File.separator + Config.bookSettingXML + ".dat");
				if (BSXML.exists())
					saxParser.parse(new FileInputStream(BSXML),
							bookSettingXmlParser);
				else
					saxParser.parse(
							Config.assetManager.open(Config.bookSettingXML
									+ ".xml"), bookSettingXmlParser);

			} else {
				File BSXML = new File(Config.getTargetDirectoryPath()
						+ File.separator + Config.bookSettingXML + ".dat");

				// Without a saved file, the method returns before reading any settings, leaving
				// all bookmark flags false.
				if (!BSXML.exists())
					return;

				FileInputStream fin = new FileInputStream(BSXML);
				saxParser.parse(fin, bookSettingXmlParser);

			}

			if (bookSettingXmlParser.dictionary != null) {
				dictionary = bookSettingXmlParser.dictionary;

				bookMarkString = "";
				if (dictionary.containsKey("BookMarkPages")) {
					// For BookMarkPages 3;7;12 this sets flags 3, 7 and 12, counts 3 pages and
					// rebuilds the same string.
					String[] EachBookMarkPages = dictionary.get("BookMarkPages")
							.toString().split(";");

					for (String page : EachBookMarkPages) {
						Log.d(DEV, "page " + page + " true");
						bookmarkList[Integer.parseInt(page)] = true;
						bookmarkpageCount++;
						bookMarkString += page + ";";
					}

					if (bookMarkString.endsWith(";"))
						bookMarkString = bookMarkString.substring(0,
								bookMarkString.length() - 1);

					Log.d(DEV, "bookMarkString = " + bookMarkString);

				}
			}

		} catch (Exception e) {
			// A page outside the flag array or a non-number ends the loop here, keeping the pages
			// already applied.
			Log.e(DEV, "parseBookSettingXML error");
		}
	}

	public void saveXML() {

		Log.d(DEV, "saveXML");

		String FILENAME = Config.getTargetDirectoryPath() + File.separator
				+ Config.bookSettingXML + ".dat";

		XmlSerializer serializer = Xml.newSerializer();
		final StringWriter stringWriter = new StringWriter();
		try {

			serializer.setOutput(stringWriter);
			// The whole document is built in memory first, so the file is opened and overwritten
			// only after serialization has succeeded.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "BookSetting");

			// Elements come out in HashMap order, not a fixed order. Values are written with
			// toString, so an Integer page and a loaded String page look the same.
			for (Iterator iter = dictionary.keySet().iterator(); iter.hasNext();) {
				String element = (String) iter.next();
				serializer.startTag("", element);
				serializer.text(dictionary.get(element).toString());
				serializer.endTag("", element);

			}

			serializer.endTag("", "BookSetting");

			serializer.endDocument();
			FileWriter fileOutput = null;
			fileOutput = new FileWriter(FILENAME);

			try {
				fileOutput.write(stringWriter.toString());
			} finally {
				fileOutput.close();
			}
		} catch (IllegalArgumentException e) {
			Log.e(DEV, "IllegalArgumentException " + e.toString());
		} catch (IllegalStateException e) {
			Log.e(DEV, "IllegalStateException " + e.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException " + e.toString());
		}

	}



	public int getLastReadingPage() {
		if (dictionary.containsKey("LastReadingPage")) {

			// Holds a String after loadXML and an Integer after setLastReadingPage; parsing the
			// toString result covers both.
			return Integer.parseInt(dictionary.get("LastReadingPage").toString());
		} else {
			return 0;
		}

	}

	public void setLastReadingPage(int page) {
		dictionary.put("LastReadingPage",page);
	}


	public String getBookMarkString() {
		Log.d(DEV, "getBookMarkString bookMarkString = " + bookMarkString);
		return bookMarkString;

	}

	public boolean hasBookMark() {

		if (bookmarkList != null) {
			for (int i = 0; i < bookmarkList.length; i++) {
				if (bookmarkList[i] == true)
					return true;
			}
		}

		return false;
	}

	public boolean isBookMarkPageExist(int checkPage) {

		if (bookmarkList != null) {


			if (bookmarkList.length > checkPage)
				return bookmarkList[checkPage];

		}

		return false;
	}

	public void addBookMarkPage(int targetPage) {

		// Needs loadXML to have run and targetPage to fall within the array, since there is no
		// range check here.
		bookmarkList[targetPage] = true;
		bookmarkpageCount = 0;

		StringBuffer bookMarkSB = new StringBuffer();

		// The string is rebuilt from a full scan, so pages stay in ascending order: flags at 2 and
		// 5 give 2;5 and a count of 2.
		for (int i = 0; i < bookmarkList.length; i++) {

			if (bookmarkList[i] == true) {
				bookmarkpageCount++;

				bookMarkSB.append(String.valueOf(i)).append(";");

			}
		}

		bookMarkString = (bookMarkSB.toString().endsWith(";")) ? bookMarkSB
				.toString().substring(0, bookMarkSB.toString().length() - 1)
				: bookMarkSB.toString();

		dictionary.put("BookMarkPages",bookMarkString);

	}

	public void removeBookMarkPage(int targetPage) {

		if (bookmarkList.length > targetPage) {
			bookmarkList[targetPage] = false;
			bookmarkpageCount = 0;

			StringBuffer bookMarkSB = new StringBuffer();

			for (int i = 0; i < bookmarkList.length; i++) {

				if (bookmarkList[i] == true) {
					bookmarkpageCount++;

					bookMarkSB.append(String.valueOf(i)).append(";");
				}
			}

			bookMarkString = (bookMarkSB.toString().endsWith(";")) ? bookMarkSB
					.toString().substring(0, bookMarkSB.toString().length() - 1)
					: bookMarkSB.toString();

			dictionary.put("BookMarkPages",bookMarkString);

		}

	}


	public int getBookMarkPageCount() {
		return bookmarkpageCount;
	}

	public int getBookMarkIndexPage(int index) {

		// index counts bookmarks in ascending page order; an index past the last one returns 0.
		String[] EachBookMarkPages = bookMarkString
				.split(";");

		if (index >= EachBookMarkPages.length) {
			return 0;
		} else {

			return Integer.parseInt(EachBookMarkPages[index]);
		}
	}

}
