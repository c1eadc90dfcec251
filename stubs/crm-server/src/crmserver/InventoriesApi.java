package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** api/Inventories/: branches with their warehouses, and stock balances from the stock table. */
public class InventoriesApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        if (store.user(r.get("token")) == null) {
            return Json.unauthorized();
        }
        if (!r.has("branch") && !r.has("warehouse") && !r.has("product")) {
            JSONArray branches = new JSONArray();
            for (JSONObject b : store.rows("branches")) {
                JSONArray warehouses = new JSONArray();
                for (JSONObject w : store.findAll("warehouses", "branch_id", b.get("id"))) {
                    warehouses.put(new JSONObject().put("warehouse_id", w.getInt("id")).put("warehouse_code", w.getString("code"))
                            .put("warehouse_ar", w.getString("name_ar")).put("warehouse_en", w.getString("name_en")));
                }
                branches.put(new JSONObject().put("branch_id", b.getInt("id")).put("branch_code", b.optString("code", "BR-" + b.getInt("id")))
                        .put("branch_ar", b.optString("name_ar")).put("branch_en", b.optString("name_en")).put("warehouses", warehouses));
            }
            return Json.valid(new JSONObject().put("branches", branches));
        }
        int branch = r.getInt("branch");
        int warehouse = r.getInt("warehouse");
        String text = r.get("product").trim().toLowerCase(Locale.ROOT);
        if (text.equals("null") || text.equals("0")) {
            text = "";
        }
        JSONArray rows = new JSONArray();
        for (JSONObject s : store.rows("stock")) {
            JSONObject w = store.find("warehouses", "id", s.get("warehouse_id"));
            JSONObject b = store.find("branches", "id", w.get("branch_id"));
            JSONObject p = store.find("products", "product_id", s.get("product_id"));
            JSONObject u = store.find("unit_types", "id", s.get("unit_id"));
            boolean named = false;
            for (String key : new String[] {"product_code", "name_ar", "name_en"}) {
                named |= p.getString(key).toLowerCase(Locale.ROOT).contains(text);
            }
            if ((branch == 0 || w.getInt("branch_id") == branch) && (warehouse == 0 || w.getInt("id") == warehouse) && named) {
                rows.put(new JSONObject().put("BranchID", b == null ? "" : b.optString("code", "BR-" + b.getInt("id")))
                        .put("ArabicBranchName", b == null ? "" : b.optString("name_ar"))
                        .put("EnglishBranchName", b == null ? "" : b.optString("name_en"))
                        .put("StoreID", w.getString("code")).put("ArabicStoreName", w.getString("name_ar"))
                        .put("EnglishStoreName", w.getString("name_en")).put("ProductID", p.getString("product_code"))
                        .put("ArabicProductName", p.getString("name_ar")).put("EnglishProductName", p.getString("name_en"))
                        .put("ProductImage", p.getJSONArray("photos").length() == 0 ? "" : p.getJSONArray("photos").getJSONObject(0).getString("url"))
                        .put("UnitName", u.getString("code")).put("ArabicUnitName", u.getString("name_ar"))
                        .put("EnglishUnitName", u.getString("name_en")).put("Qty", s.getDouble("qty")));
            }
        }
        return Json.valid(rows);
    }
}
