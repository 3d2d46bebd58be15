/*
 * Builds the JSON payload for a note event on a book page, filled entirely in a constructor. Both
 * overloads write the actor, the object values derived from the note's file name, the one-based
 * page, the book ID taken from the last segment of Config.getTargetDirectoryPath(), a platform tag
 * and GMT times. One overload then adds the note's type and the other the note's ID.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class NoteJsonObject extends JSONObject {
    /**
     * Tin Can use Section
     */
    // Actor
    private String actor_name = GlobalSetting.Account;
    private int    actor_idType = 1;
    private String actor_idValue = GlobalSetting.EMail;
    // Object
    private String object_id = Config.HOST_URL;
    private String object_name = "";
    private String object_description = "";

    private String book_ID = "";
    private int    book_page;
    private String note_ID = "";
    private int    note_type;
    private String platform = "Android";

    //result
    private String result_startTime = "";
    private String timestamp = "";

    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Overload taking an int NoteType, which is written as note_type. object_description is the
     * full NoteName alone.
     */
    public NoteJsonObject(String Action, String NoteName, int Book_Page, int NoteType) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Keeps the text after the last '.', so "memo.txt" gives "txt". A name without a dot gives
        // index -1, then +1 is 0, and the whole name is kept. NoteName must not be null.
        object_name = NoteName.substring(NoteName.lastIndexOf(".") + 1);
        object_description = NoteName;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            // Calendar.getInstance().getTime() is the current instant, and formatting it with the
            // GMT formatter gives the same form as the timestamp key.
            this.put("result_startTime", time.format(Calendar.getInstance().getTime()));
            this.put("note_type", NoteType);
            // The zero-based page index is written one-based, so 0 becomes 1.
            this.put("book_page", Book_Page+1);
            this.put("book_ID", book_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload taking a String NoteID, which is written as note_ID instead of note_type. Action is
     * appended to the description, so "memo.txt" with "delete" gives "memo.txt delete".
     */
    public NoteJsonObject(String Action, String NoteName, int Book_Page, String NoteID) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_name = NoteName.substring(NoteName.lastIndexOf(".") + 1);
        object_description = NoteName + " " + Action;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("note_ID", NoteID);
            this.put("book_page", Book_Page+1);
            this.put("book_ID", book_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
