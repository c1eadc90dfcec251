package crmserver;

import org.json.JSONException;
import org.json.JSONObject;

/** The envelope the client parses: status, message_ar, message_en and details. */
public final class Json {
    private Json() {
    }

    public static JSONObject status(String status, String arabic, String english) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("message_ar", arabic);
        o.put("message_en", english);
        return o;
    }

    public static JSONObject valid(Object details) throws JSONException {
        return status("Valid", "تم", "Done").put("details", details);
    }

    public static JSONObject success(String arabic, String english) throws JSONException {
        return status("Success", arabic, english);
    }

    /** The answer to a call whose token no user holds. */
    public static JSONObject unauthorized() throws JSONException {
        return status("Unauthorized", "انتهت الجلسة، سجل الدخول مجددا", "Your session has ended, sign in again");
    }
}
