/*
 * Asks the SettingService checkVersion operation about the given device and returns the raw reply
 * string, or an empty string if any exception is thrown.
 */
package jalsanor.hamastars.ebook.B2B.WebService;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.WebService;

public class VersionService {

	 private static final String WEBSERVICE_URL = "webservice/SettingService.asmx";
	    HashMap<String ,Object> dictionary;
	    public Handler outHandler;

	    private Context context;

	    public VersionService(Context context){
	        this.context = context;
	    }


	    /**
	     * Only the device value goes into the request map. Because every exception becomes "",
	     * callers cannot tell a failure from an empty reply.
	     */
	    public String checkVersion(String device, String depCode )
	    {
	        try
	        {
	            HashMap<String ,Object> dictionary = new HashMap<String, Object>();
	    		dictionary.put("device", device);
	    		HashMap<String ,Object> finalDictionary = dictionary;
	    		return new WebService( Config.HOST_URL+WEBSERVICE_URL, "checkVersion").getWebServiceReportString(finalDictionary);
	        }
	        catch( NumberFormatException e )
	        {
	        	e.printStackTrace();
	        }
	        catch( Exception e)
	        {
	        	e.printStackTrace();
	        }
	        return "";
	    }
}
