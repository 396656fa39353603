// Stand-in for the app's config server: answers POST /v1/app/config from a JSON data file.
package configserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The request's JSON names the wanted keys in its "keys" object; the answer is a JSON array with
 * an element {"key": ..., "value": ...} for each of them that the data file (a JSON object of
 * key to value) holds. A value that is not a string is sent as its JSON text.
 * Run: ConfigServer PORT DATA_FILE
 */
public class ConfigServer {

    public static HttpServer start(int port, final File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/app/config", exchange -> {
            int code = 200;
            byte[] body = new byte[0];
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else {
                try {
                    JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject keys = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject().getAsJsonObject("keys");
                    JsonArray answer = new JsonArray();
                    for (Map.Entry<String, JsonElement> key : keys.entrySet()) {
                        JsonElement value = data.get(key.getKey());
                        if (value != null) {
                            JsonObject element = new JsonObject();
                            element.addProperty("key", key.getKey());
                            element.addProperty("value", value.isJsonPrimitive() ? value.getAsString() : value.toString());
                            answer.add(element);
                        }
                    }
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    code = 400;
                    body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Config server on http://localhost:" + args[0] + ", data " + args[1]);
    }
}
