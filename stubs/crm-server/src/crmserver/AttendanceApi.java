// Part of stubs/crm-server, standing in for the CRM server's api/Attendance/ calls.
package crmserver;

import org.json.JSONObject;

/** api/Attendance/: a check-in by scanning one of the attendance codes the server knows. */
public class AttendanceApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        JSONObject code = store.find("attendance_codes", "code", r.get("qr").trim());
        if (code == null) {
            return Json.status("Invalid", "رمز الحضور غير معروف", "Unknown attendance code");
        }
        store.insert("attendance", "id", new JSONObject().put("emp_id", user.getInt("userId")).put("code_id", code.getInt("id"))
                .put("wifi", r.get("wifi")).put("lat", r.get("lat")).put("lng", r.get("lng")).put("time", Store.now()));
        return Json.success("تم تسجيل الحضور في " + code.getString("name_ar"),
                "Attendance recorded at " + code.getString("name_en"));
    }
}
