/*
 * Builds one JSON payload per book-reading event, each filled entirely inside a constructor and
 * then used as an ordinary JSONObject. Every overload writes the same actor and object keys, a
 * platform tag and a GMT timestamp, then adds event-specific keys. Most overloads take a
 * zero-based page index and read the page's identifier, title and the page count from
 * Main.controller.ProcedureSliceList. They take the book ID from the last segment of
 * Config.getTargetDirectoryPath(). The book-level and exam overloads skip those lookups and use
 * caller-supplied values instead.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Field initializers run before every constructor body, so actor and object values are the
 * GlobalSetting and Config values current when the instance is created, not when it is serialized.
 */
public class BooksJsonObject extends JSONObject {
    /**
     * Tin Can use Section
     */
    // Actor
    private String actor_name = GlobalSetting.Account;
    /**
     * Every payload from this class carries identifier type 1 beside the email in actor_idValue.
     */
    private int    actor_idType = 1;
    private String actor_idValue = GlobalSetting.EMail;
    // Object
    private String object_id = Config.HOST_URL;
    /**
     * The name and purpose are copied from GlobalSetting at construction, so changing those
     * settings later does not alter an object already built.
     */
    private String object_name = GlobalSetting.newBookName;
    private String object_description = GlobalSetting.newBookPurpose;
    private int    object_totalPages;
    // Result
    private String result_startTime = "";
    private int    book_page;
    // Context
    private String book_ID = "";
    private String page_ID = "";
    private String class_ID = "";
    private int    result_readAction = 0;
    private String operating_ID;
    private String page_title = "";
    private int    media_type;
    private String media_ID = "";
    private String platform = "Android";
    private String timestamp = "";

    /**
     * The quoted 'Z' is literal text, so only the setTimeZone("GMT") call at the top of each
     * constructor makes the printed time actually UTC. Without it, a device at UTC+8 at 08:00
     * local would print 08:00 followed by Z instead of 00:00.
     */
    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Page-view record. Book_Page is a zero-based index and must be valid for ProcedureSliceList,
     * because the identifier and title are read from that slice.
     */
    public BooksJsonObject(int Book_Page) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Keeps the text after the last '/', so "/data/books/unit3" gives "unit3". A path with no
        // '/' gives lastIndexOf -1, then +1 is 0, and the whole path is kept.
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
        page_ID = Main.controller.ProcedureSliceList.get(Book_Page).sliceIdentifier;
        object_totalPages = Main.controller.ProcedureSliceList.size();
        page_title = Main.controller.ProcedureSliceList.get(Book_Page).Description;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            // The payload is one-based: index 0 is written as page 1.
            this.put("book_page", Book_Page+1);
            // java.sql.Date still carries the time of day, because format reads its millisecond
            // value. result_startTime and timestamp are two separate clock reads, so they can
            // differ across a second boundary.
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("book_ID", book_ID);
            this.put("page_ID", page_ID);
            this.put("object_totalPages", object_totalPages);
            this.put("object_description", object_description);
            this.put("page_title", page_title);
            this.put("class_ID", class_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            // On JSONException the trace is printed and construction still completes, leaving the
            // object with only the keys put before the failing one.
            e.printStackTrace();
        }
    }

    /**
     * Same keys as the page-view record plus result_readAction, which holds ResultReadFailed
     * exactly as passed.
     */
    public BooksJsonObject(int Book_Page, int ResultReadFailed) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        result_readAction = ResultReadFailed;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
        page_ID = Main.controller.ProcedureSliceList.get(Book_Page).sliceIdentifier;
        object_totalPages = Main.controller.ProcedureSliceList.size();
        page_title = Main.controller.ProcedureSliceList.get(Book_Page).Description;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("book_page", Book_Page+1);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("book_ID", book_ID);
            this.put("page_ID", page_ID);
            this.put("object_totalPages", object_totalPages);
            this.put("object_description", object_description);
            this.put("result_readAction", ResultReadFailed);
            this.put("page_title", page_title);
            this.put("class_ID", class_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Media record for one page. It adds media_type and media_ID as given and, unlike the other
     * page overloads, reads no slice title and writes no page_title.
     */
    public BooksJsonObject(int Book_Page, int MediaType, String MediaID) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
        page_ID = Main.controller.ProcedureSliceList.get(Book_Page).sliceIdentifier;
        object_totalPages = Main.controller.ProcedureSliceList.size();
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("book_page", Book_Page + 1);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("book_ID", book_ID);
            this.put("page_ID", page_ID);
            this.put("object_totalPages", object_totalPages);
            this.put("media_type", MediaType);
            this.put("media_ID", MediaID);
            this.put("class_ID", class_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Book-level record. BookID and TotalPages come from the caller, so nothing is read from
     * Main.controller or the Config path, and no book_page, page_ID or page_title keys are
     * written.
     */
    public BooksJsonObject(int TotalPages, String BookID) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("book_ID", BookID);
            this.put("object_totalPages", TotalPages);
            this.put("object_description", object_description);
            this.put("class_ID", class_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Distinguished from the (int, String) overload only by parameter order. It writes the
     * page-view keys plus operating_ID as given.
     */
    public BooksJsonObject(String OperatingID, int Book_Page) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
        page_ID = Main.controller.ProcedureSliceList.get(Book_Page).sliceIdentifier;
        object_totalPages = Main.controller.ProcedureSliceList.size();
        page_title = Main.controller.ProcedureSliceList.get(Book_Page).Description;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("book_page", Book_Page+1);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("book_ID", book_ID);
            this.put("page_ID", page_ID);
            this.put("object_totalPages", object_totalPages);
            this.put("object_description", object_description);
            this.put("page_title", page_title);
            this.put("class_ID", class_ID);
            this.put("operating_ID", OperatingID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exam summary. It writes no book or page keys and forces object_description to an empty
     * string instead of the book purpose. The start and end times are stored as the caller's
     * strings without reformatting. The scores, page count and errorList go in as passed.
     */
    public BooksJsonObject(String startTime, String endTime, int userScore, int finalScore, int totalPages, List errorList) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", "");
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
            this.put("platform", platform);
            this.put("examStartTime", startTime);
            this.put("examEndTime", endTime);
            this.put("score", userScore);
            this.put("totalScore", finalScore);
            this.put("totalPages", totalPages);
            this.put("errorList", errorList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
