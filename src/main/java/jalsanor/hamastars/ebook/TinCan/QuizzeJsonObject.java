/*
 * Builds JSON payloads for quiz events, each filled entirely in a constructor. Every overload
 * reads the current page from Main.controller.CurrentSlice and writes it one-based. Each also
 * writes the book ID from the last segment of Config.getTargetDirectoryPath() and an object name
 * made by appending the title to a fixed prefix. The first overload records an attempt count and
 * takes its quiz and question IDs from the current slice. The others record an answered question
 * with caller-supplied exam and question IDs, optionally with the user's response and a
 * caller-given start time.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class QuizzeJsonObject extends JSONObject {
    /**
     * Tin Can use Section
     */
    // Actor
    private String actor_name = GlobalSetting.Account;
    private int    actor_idType = 1;
    private String actor_idValue = GlobalSetting.EMail;
    // Object
    private String object_id = Config.HOST_URL;
    /**
     * Each constructor appends Title once to this prefix, so "Q1" gives "Quiz title: Q1". The
     * field is re-initialized per instance, so titles never accumulate across objects.
     */
    private String object_name = "Quiz title: ";
    private String object_description = "";
    private  int   object_interactionType;

    // Result
    private String quiz_ID = "";
    private String question_ID = "";
    private String book_ID = "";
    private int    book_page;
    private String platform = "Android";
    /**
     * Written as 1 by every overload except the (Title, ActionTimes) one, which writes no
     * object_quizType key.
     */
    private int    object_quizType = 1;
    private String result_startTime = "";
    private int    result_actionTimes;
    private String user_response = "";
    private String timestamp = "";

    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Attempt record. It writes the ActionTimes count and has no interaction type or end time.
     */
    public QuizzeJsonObject(String Title, int ActionTimes) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_name += Title;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        // CurrentSlice is read at construction as a zero-based index, and it must be valid for
        // ProcedureSliceList because the slice identifier is read from it.
        book_page = Main.controller.CurrentSlice;
        quiz_ID = Main.controller.ProcedureSliceList.get(book_page).sliceIdentifier;
        // With no caller IDs, the quiz and question IDs are both the current slice's identifier.
        question_ID = quiz_ID;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            // The description is the bare Title, while object_name carries the prefix.
            this.put("object_description", Title);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("result_actionTimes", ActionTimes);
            this.put("book_page", book_page+1);
            this.put("book_ID", book_ID);
            this.put("quiz_ID", quiz_ID);
            this.put("question_ID", question_ID);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answered-question record without a response. Both start and end times are taken now, from
     * separate clock reads.
     */
    public QuizzeJsonObject(String Title, int InteractionType, String ExamID, String QuestionID) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_description = Title;
        object_name += Title;
        quiz_ID = ExamID;
        question_ID = QuestionID;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        book_page = Main.controller.CurrentSlice;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("object_interactionType", InteractionType);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("result_endTime", time.format(new Date(System.currentTimeMillis())));
            this.put("quiz_ID", quiz_ID);
            this.put("question_ID", question_ID);
            this.put("book_page", book_page+1);
            this.put("book_ID", book_ID);
            this.put("object_quizType", object_quizType);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As the overload above, but result_startTime is the caller's StartTime string, stored as
     * given without being parsed or reformatted. Only the end time and timestamp are generated
     * here.
     */
    public QuizzeJsonObject(String Title, int InteractionType, String ExamID, String QuestionID, String StartTime) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_description = Title;
        object_name += Title;
        quiz_ID = ExamID;
        question_ID = QuestionID;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        book_page = Main.controller.CurrentSlice;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("object_interactionType", InteractionType);
            this.put("result_startTime", StartTime);
            this.put("result_endTime", time.format(new Date(System.currentTimeMillis())));
            this.put("quiz_ID", quiz_ID);
            this.put("question_ID", question_ID);
            this.put("book_page", book_page+1);
            this.put("book_ID", book_ID);
            this.put("object_quizType", object_quizType);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds user_response holding ResponsePattern as passed. The start and end times are both
     * generated now.
     */
    public QuizzeJsonObject(String Title, int InteractionType, ArrayList<String> ResponsePattern, String ExamID, String QuestionID) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_description = Title;
        object_name += Title;
        quiz_ID = ExamID;
        question_ID = QuestionID;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        book_page = Main.controller.CurrentSlice;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("object_interactionType", InteractionType);
            this.put("user_response", ResponsePattern);
            this.put("result_startTime", time.format(new Date(System.currentTimeMillis())));
            this.put("result_endTime", time.format(new Date(System.currentTimeMillis())));
            this.put("quiz_ID", quiz_ID);
            this.put("question_ID", question_ID);
            this.put("book_page", book_page+1);
            this.put("book_ID", book_ID);
            this.put("object_quizType", object_quizType);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the caller's response list and StartTime. Only result_endTime and timestamp are
     * read from the clock.
     */
    public QuizzeJsonObject(String Title, int InteractionType, ArrayList<String> ResponsePattern, String ExamID, String QuestionID, String StartTime) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        object_description = Title;
        object_name += Title;
        quiz_ID = ExamID;
        question_ID = QuestionID;
        book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
        book_page = Main.controller.CurrentSlice;
        try {
            this.put("actor_name", actor_name);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("object_interactionType", InteractionType);
            this.put("user_response", ResponsePattern);
            this.put("result_startTime", StartTime);
            this.put("result_endTime", time.format(new Date(System.currentTimeMillis())));
            this.put("quiz_ID", quiz_ID);
            this.put("question_ID", question_ID);
            this.put("book_page", book_page+1);
            this.put("book_ID", book_ID);
            this.put("object_quizType", object_quizType);
            this.put("platform", platform);
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
