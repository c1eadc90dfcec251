// Part of stubs/crm-server, standing in for the CRM server's api/Auth/ calls.
package crmserver;

import org.json.JSONException;
import org.json.JSONObject;

/** api/Auth/: login, forgotten password, token check and the push token. */
public class AuthApi implements CrmServer.Api {
    private static final String[] PROFILE = {"userId", "token", "fullName_ar", "fullName_en", "mobile", "email",
        "profile_url", "isActive", "add_partners", "add_visits", "supervising_visits", "add_sales_orders",
        "supervising_sales_orders", "manage_delivery_request", "supervising_delivery", "add_receipt_vouchers",
        "add_payment_vouchers", "supervising_vouchers", "add_return_orders", "supervising_return_orders",
        "supervising_warehouses", "viewing_warehouses"};

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        if (r.has("firebase_id")) {
            return setFirebase(r, store);
        } else if (r.has("password")) {
            return login(r, store);
        } else if (r.has("token")) {
            return checkToken(r, store);
        }
        return forgetAccount(r, store);
    }

    private JSONObject login(CrmServer.Request r, Store store) throws JSONException {
        JSONObject user = byEmail(r.get("email"), store);
        if (user == null || !user.getString("password").equals(r.get("password"))) {
            return Json.status("Invalid", "البريد الإلكتروني أو كلمة المرور غير صحيحة", "Wrong e-mail or password");
        }
        if (!user.getBoolean("isActive")) {
            return Json.status("Inactive", "هذا الحساب موقوف", "This account is disabled");
        }
        JSONObject refused = checkDevice(user, r.get("imei"));
        if (refused != null) {
            return refused;
        }
        store.issueToken(user);
        return profile(user, store);
    }

    private JSONObject checkToken(CrmServer.Request r, Store store) throws JSONException {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        JSONObject refused = checkDevice(user, r.get("imei"));
        return refused != null ? refused : profile(user, store);
    }

    private JSONObject forgetAccount(CrmServer.Request r, Store store) throws JSONException {
        JSONObject user = byEmail(r.get("email"), store);
        if (user == null) {
            return Json.status("NotFound", "لا يوجد حساب بهذا البريد الإلكتروني", "No account uses this e-mail");
        }
        store.insert("password_mails", "id", new JSONObject().put("email", user.getString("email")).put("sent", Store.now()));
        return Json.status("SendSuccess", "تم إرسال كلمة المرور إلى بريدك الإلكتروني",
                "Your password has been sent to your e-mail");
    }

    private JSONObject setFirebase(CrmServer.Request r, Store store) throws JSONException {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        user.put("firebase_id", r.get("firebase_id"));
        return Json.success("تم حفظ رمز الإشعارات", "Notification token saved");
    }

    private static JSONObject byEmail(String email, Store store) throws JSONException {
        for (JSONObject user : store.rows("users")) {
            if (user.getString("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** Binds the device on first use; afterwards only that device may sign in. */
    private static JSONObject checkDevice(JSONObject user, String imei) throws JSONException {
        if (user.optString("imei").isEmpty()) {
            user.put("imei", imei);
        } else if (!user.getString("imei").equals(imei)) {
            return Json.status("InValidIMEI", "هذا الحساب مرتبط بجهاز آخر", "This account is bound to another device");
        }
        return null;
    }

    private static JSONObject profile(JSONObject user, Store store) throws JSONException {
        JSONObject details = new JSONObject();
        for (String key : PROFILE) {
            details.put(key, user.get(key));
        }
        return Json.status("Authorized", "تم تسجيل الدخول", "Signed in").put("details", details)
                .put("settings", store.object("settings"));
    }
}
