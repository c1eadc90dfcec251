// Part of stubs/crm-server, standing in for the CRM server's api/Locations/ calls.
package crmserver;

import org.json.JSONException;
import org.json.JSONObject;

/** api/Locations/: names the place at a position after the nearest known district. */
public class LocationsApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        if (store.user(r.get("token")) == null) {
            return Json.unauthorized();
        }
        JSONObject district = nearestDistrict(store, r.getDouble("lat"), r.getDouble("lng"));
        JSONObject city = store.find("cities", "id", district.getInt("city_id"));
        return Json.valid(new JSONObject().put("country_ar", city.getString("country_ar"))
                .put("country_en", city.getString("country_en")).put("city_ar", city.getString("name_ar"))
                .put("city_en", city.getString("name_en")).put("district_ar", district.getString("name_ar"))
                .put("district_en", district.getString("name_en")).put("street_ar", district.getString("street_ar"))
                .put("street_en", district.getString("street_en")));
    }

    static JSONObject nearestDistrict(Store store, double lat, double lng) throws JSONException {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject d : store.rows("districts")) {
            double distance = Store.distance(lat, lng, d.getDouble("lat"), d.getDouble("lng"));
            if (distance < best) {
                best = distance;
                nearest = d;
            }
        }
        return nearest;
    }

    /** "City - District" in the language given. */
    static String placeName(Store store, JSONObject district, String language) throws JSONException {
        return VisitsApi.name(store.find("cities", "id", district.getInt("city_id")), language) + " - "
                + VisitsApi.name(district, language);
    }
}
