/*
 * Builds the JSON payload for a login event, filled entirely in the constructor from the given
 * user name, the email in GlobalSetting, fixed object values and a GMT timestamp.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class LoginJsonObject extends JSONObject {

    private String actor_name       = "";
    private int    actor_idType     = 1;
    private String actor_idValue    = "";
    private String object_id        = Config.HOST_URL;
    private String object_name      = "Mail";
    private String object_description = "一般登入";
    private String platform = "Android";
    private String result_time      = "";
    private String timestamp        = "";

    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * UserName becomes actor_name, and the field of that name is not written. If a put fails, the
     * error goes to DebugMessage.errorLog under the "LoginJsonNode" tag, and the object keeps only
     * the keys put before it.
     */
    public LoginJsonObject(String UserName) {
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        actor_idValue = GlobalSetting.EMail;
        try {
            this.put("actor_name", UserName);
            this.put("actor_idType", actor_idType);
            this.put("actor_idValue", actor_idValue);
            this.put("object_id", object_id);
            this.put("object_name", object_name);
            this.put("object_description", object_description);
            this.put("platform", platform);
            // result_time and timestamp are separate clock reads, both printed in GMT with a
            // literal Z.
            this.put("result_time", time.format(new Date(System.currentTimeMillis())));
            this.put("timestamp", time.format(new Date(System.currentTimeMillis())));

        } catch (JSONException e) {
            DebugMessage.errorLog("LoginJsonNode", "Create JSONObject Error = ", e.toString());
        }
    }
}
