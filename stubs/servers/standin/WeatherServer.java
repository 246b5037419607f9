// Stand-in weather service (the real one is a server that can't be had here): answers
// /data/2.5/weather?lat=..&lon=.. with the weather of the nearest place in stubs/servers/weather.csv
// and serves the condition icons under /img/w/<code>.png.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads weather.csv on every request (columns: name, lat, lon, temperature, main, description,
 * icon) and returns the row nearest by great-circle distance on a 6371 km sphere, the earlier row
 * winning ties. Lat, lon and temp go into the JSON exactly as written.
 */
public class WeatherServer extends StandInServer {

    public static boolean start(String address) throws Exception {
        return new WeatherServer().start(new java.net.URL(address).getPort());
    }

    @Override
    void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/w/")) {
            sendIcon(exchange, path.substring("/img/w/".length()));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], kv[1]);
        }
        if (!path.equals("/data/2.5/weather") || !query.containsKey("lat") || !query.containsKey("lon")) {
            send(exchange, 400, "text/plain", "lat and lon are required".getBytes("UTF-8"));
            return;
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));

        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(DIR, "weather.csv").toPath())) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] place = line.split(",");
            double distance = distanceKm(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        String json = String.format(Locale.US,
                "{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],\"main\":{\"temp\":%s}}",
                nearest[0], nearest[1], nearest[2], nearest[4], nearest[5], nearest[6], nearest[3]);
        send(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }

    /** Great-circle distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
