/*
 * Answers every path with one handler. A POST is read to the end, its event is printed, and it
 * gets {} except for getCountry. A file missing from the folder gets 404 with no body, and {base}
 * is rewritten only in .json files, so media goes out unchanged.
 */
package adbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

// Stand-in for the ad backend, a server that can't be had here: an HTTP server on 127.0.0.1 that serves a
// folder (the ad config, where "{base}" stands for this server's address, and its media), answers the geo-ip
// link (GET geoip) and getCountry with the country it was started with, and prints each POST it gets, with
// the event_name of the posted data.
public class AdBackend {
    private final HttpServer server;

    public AdBackend(final File folder, final String country) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring(1);
                byte[] body;
                if (exchange.getRequestMethod().equals("POST")) {
                    String event = EventName(new String(ReadAll(exchange.getRequestBody()), "UTF-8"));
                    System.out.println("backend <- POST /" + path + (event == null ? "" : " " + event));
                    body = (path.equals("getCountry") ? "{\"dataReturn\":\"" + country + "\"}" : "{}").getBytes("UTF-8");
                } else if (path.equals("geoip")) {
                    body = ("{\"countryCode\":\"" + country + "\"}").getBytes("UTF-8");
                } else {
                    File file = new File(folder, path);
                    if (!file.isFile()) {
                        exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                        exchange.close();
                        return;
                    }
                    body = Files.readAllBytes(file.toPath());
                    if (path.endsWith(".json")) {
                        body = new String(body, "UTF-8").replace("{base}", Base()).getBytes("UTF-8");
                    }
                }
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String Base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void Stop() {
        server.stop(0);
    }

    // the event_name in the form field data=<JSON>, or null
    private static String EventName(String form) throws IOException {
        for (String field : form.split("&")) {
            if (field.startsWith("data=")) {
                JsonElement name = JsonParser.parseString(URLDecoder.decode(field.substring(5), "UTF-8"))
                        .getAsJsonObject().get("event_name");
                return name == null ? null : name.getAsString();
            }
        }
        return null;
    }

    private static byte[] ReadAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
