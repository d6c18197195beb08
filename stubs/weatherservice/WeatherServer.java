// Stand-in for the weather service that network.NetworkService queries: a small HTTP server that
// answers GET /current.json?q=LAT,LON&key=KEY with the observation of the nearest place of a table
// it is given, and refuses a request without a key.
//
// Run: java stubs/weatherservice/WeatherServer.java [port] [observations.csv]
// (defaults: 8089 and stubs/weatherservice/observations.csv). Table rows:
// name,region,country,latitude,longitude,temperature_c,pressure_mb
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private final HttpServer mServer;
    private final List<String[]> mObservations = new ArrayList<>();

    public WeatherServer(int port, List<String> rows) throws IOException {
        for (String row : rows) {
            if (!row.trim().isEmpty() && !row.startsWith("#")) {
                mObservations.add(row.split(","));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/current.json", this::answer);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        // Any non-empty key is accepted, while the real service also rejects keys it does not
        // know.
        if (query.getOrDefault("key", "").isEmpty()) {
            send(exchange, 401, error(1002, "API key is missing."));
            return;
        }
        String[] nearest = null;
        try {
            // Only a "lat,lon" query is understood and answered with the nearest table row; the
            // real service also resolves place names, which here end in error 1006.
            String[] latLon = query.getOrDefault("q", "").split(",");
            double lat = Double.parseDouble(latLon[0]);
            double lon = Double.parseDouble(latLon[1]);
            double best = Double.MAX_VALUE;
            for (String[] row : mObservations) {
                double distance = distanceKm(lat, lon, Double.parseDouble(row[3]), Double.parseDouble(row[4]));
                if (distance < best) {
                    best = distance;
                    nearest = row;
                }
            }
        } catch (RuntimeException e) {
            nearest = null;
        }
        if (nearest == null) {
            send(exchange, 400, error(1006, "No matching location found."));
            return;
        }
        double pressureMb = Double.parseDouble(nearest[6]);
        // Only these fields are sent, with pressure_in derived from pressure_mb (1013.25 / 33.8638
        // ≈ 29.92), while the real service sends many more.
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"location\":{\"name\":\"%s\",\"region\":\"%s\",\"country\":\"%s\",\"lat\":%s,\"lon\":%s},"
                        + "\"current\":{\"temp_c\":%s,\"pressure_mb\":%s,\"pressure_in\":%.6f}}",
                nearest[0], nearest[1], nearest[2], nearest[3], nearest[4], nearest[5], nearest[6],
                pressureMb / 33.8638));
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    /** Great-circle distance between two places. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String table = args.length > 1 ? args[1] : "stubs/weatherservice/observations.csv";
        new WeatherServer(port, Files.readAllLines(Paths.get(table))).start();
        System.out.println("Weather service stand-in on http://127.0.0.1:" + port + "/ with " + table);
    }
}
