// Stand-in promotion service (an ad service that can't be had here): answers a form post of
// group_id with {"status_code":"1","msg":..,"app_data":[..]} holding that group's apps from
// stubs/servers/promotions.json, and serves their icons under /icons/<name>.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Reads promotions.json afresh on every request and matches app_group_id exactly. A request that
 * is not a POST, or lacks group_id, still gets HTTP 200, with status_code "0" and no app_data.
 */
public class PromotionServer extends StandInServer {

    public static boolean start(String address) throws Exception {
        return new PromotionServer().start(new java.net.URL(address).getPort());
    }

    @Override
    void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icons/")) {
            sendIcon(exchange, path.substring("/icons/".length()));
            return;
        }
        String group = null;
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("group_id")) group = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        JSONObject answer = new JSONObject();
        if (!"POST".equals(exchange.getRequestMethod()) || group == null) {
            answer.put("status_code", "0").put("msg", "group_id is required");
        } else {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(DIR, "promotions.json").toPath()), "UTF-8"));
            JSONArray apps = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (group.equals(all.getJSONObject(i).getString("app_group_id"))) apps.put(all.getJSONObject(i));
            }
            answer.put("status_code", "1").put("msg", apps.length() + " apps").put("app_data", apps);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
    }
}
