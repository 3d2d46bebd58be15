/*
 * Fetches the layout background image list for an account synchronously on the calling thread. It
 * sends UID and a "pad" or "phone" device kind to the layout web service. The XML reply is parsed
 * in memory with BackgroundImageParser, and that parser's image list is returned. SAX,
 * parser-configuration and I/O errors are logged, and the empty list created before the request is
 * returned instead.
 */
package jalsanor.hamastars.ebook.B2B.WebService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.B2B.Loader.BackgroundImageParser;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.WebService;

public class CompanyService
{
	private final String LOG_TAG = CompanyService.class.getSimpleName();
	private static final String WEBSERVICE_URL = "webservice/LayoutInformation.asmx";
	HashMap<String, Object> dictionary;
	public boolean isTablet;
	private Context context = null;
	public Handler outHandler;
	
	public CompanyService(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The password argument is not placed in the request; only account and device kind are sent.
	 */
	public ArrayList<HashMap<String, String>> getBackgroundImageListByWebService(String account, String password)
	{
		// Starting with an empty list means the three caught error paths return an empty list
		// rather than null.
		ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String,String>>();
		
		try
		{
			HashMap<String, Object> dataCollection = new HashMap<String, Object>();
			dataCollection.put("UID", account);
			// Here the device kind is "pad" or "phone", unlike the "AndroidPad"/"AndroidPhone"
			// strings sent for push tokens.
			dataCollection.put("Device", Config.isTablet(context) ? "pad" : "phone");
			String imageServiceResponse = new WebService(Config.HOST_URL + WEBSERVICE_URL, "GetLayoutInformationWithString").getWebServiceReportString(dataCollection);
			BackgroundImageParser backgroundImageParser = new BackgroundImageParser();
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			// The reply string is parsed from memory, with no temporary file, using the platform
			// default charset.
			saxParser.parse(new ByteArrayInputStream(imageServiceResponse.getBytes()), backgroundImageParser);
			imageList = backgroundImageParser.getImageList();
		}
		catch (SAXException e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, LOG_TAG+".getBackgroundImageByWebService.SAXException -> "+e.getMessage());
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, LOG_TAG+".getBackgroundImageByWebService.ParserConfigurationException -> "+e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, LOG_TAG+".getBackgroundImageByWebService.IOException -> "+e.getMessage());
        }
		
		// Only the three checked exceptions above are caught; any runtime exception propagates to
		// the caller before this log line.
		Log.d(LOG_TAG, LOG_TAG+".getBackgroundImageByWebService.imageList.size = "+imageList.size());
		
		return imageList;
	}
}
