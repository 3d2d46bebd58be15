/*
 * Builds the JSON record sent when a video is played in a book. Every key is filled at
 * construction from the arguments, the current account and e-mail, the host URL, the current book
 * name and the target directory. A JSONException stops the filling, and the keys put before it
 * stay in the object.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class VideoJsonObject extends JSONObject {
	
	private String actor_name = GlobalSetting.Account;
	private int actor_idType = 1;
	private String actor_idValue = GlobalSetting.EMail;
	private String object_id = Config.HOST_URL;
	private String object_name = "";
	private String object_description = "";
	private String book_ID = "";
	private String timestamp = "";
    private String platform = "Android";
    private int book_page;
    private int video_totalTime;
    private int video_startTime;
    
    /**
     * The constructor sets GMT on this formatter before formatting, so the literal Z in the
     * pattern matches the zone used.
     */
    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    
    public VideoJsonObject(String videoName, int totalTime, int startTime, int nowPage) {
    	
    	time.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
    	object_name = GlobalSetting.newBookName;
    	video_totalTime = totalTime;
    	video_startTime = startTime;
    	book_page = nowPage;
    	object_description = "Video " + videoName;    	
    	// Takes the text after the last slash of the target directory path, e.g. /books/abc gives
    	// abc; a path with no slash is used whole.
    	book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/")+1);
    	    	
    	 try {
        	this.put("actor_name", actor_name);
       		this.put("actor_idType", actor_idType);
       		this.put("actor_idValue", actor_idValue);
        	this.put("object_id", object_id);
        	this.put("object_name", object_name);
        	// Sent one higher than the given page, so nowPage 0 is sent as 1.
        	this.put("book_page", book_page+1);
        	this.put("book_ID", book_ID);       
        	this.put("object_description",object_description);
        	this.put("video_totalTime", video_totalTime);
        	this.put("video_startTime", video_startTime);
        	this.put("platform", platform);
        	this.put("timestamp",time.format(new Date(System.currentTimeMillis())));
    	} catch (JSONException e) {
    		e.printStackTrace();    
    	}
    }
}
