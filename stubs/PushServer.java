// Stand-in for the Pushover and Pushed HTTP services, on 127.0.0.1 only: it checks each POST the
// notification module sends and delivers an accepted message by printing it. Run: java stubs/PushServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/1/messages.json", exchange -> handle(exchange, PushServer::pushover));
        server.createContext("/1/push", exchange -> handle(exchange, PushServer::pushed));
        server.start();
        System.out.println("PushServer listening on 127.0.0.1:" + port);
    }

    interface Service {
        String answer(Map<String, String> params, List<String> errors);
    }

    static void handle(HttpExchange exchange, Service service) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        List<String> errors = new ArrayList<>();
        String body = service.answer(params, errors);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(errors.isEmpty() ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void require(Map<String, String> params, List<String> errors, String... names) {
        for (String name : names) {
            if (params.getOrDefault(name, "").isEmpty()) {
                errors.add(name + " is missing");
            }
        }
    }

    static void deliver(String service, String recipient, String message, String url) {
        System.out.println(service + " -> " + recipient + ": " + message + (url == null ? "" : " (" + url + ")"));
    }

    static String pushover(Map<String, String> params, List<String> errors) {
        // Only presence is checked here, so any non-empty token and user pass and a message of any
        // length is delivered. Pushover, by contrast, rejects a token or user key it did not issue
        // and a message over 1024 characters.
        require(params, errors, "token", "user", "message");
        String request = UUID.randomUUID().toString();
        if (!errors.isEmpty()) {
            return "{\"status\":0,\"request\":\"" + request + "\",\"errors\":[\"" + String.join("\",\"", errors) + "\"]}";
        }
        deliver("Pushover", params.get("user"), params.get("message"), params.get("url"));
        return "{\"status\":1,\"request\":\"" + request + "\"}";
    }

    static String pushed(Map<String, String> params, List<String> errors) {
        require(params, errors, "app_key", "app_secret", "target_type", "content");
        String recipient = switch (params.getOrDefault("target_type", "")) {
            case "pushed_id" -> "pushed_id";
            case "channel" -> "target_alias";
            default -> null;
        };
        if (recipient == null) {
            errors.add("target_type must be pushed_id or channel");
        } else {
            require(params, errors, recipient);
        }
        if (!errors.isEmpty()) {
            return "{\"type\":\"error\",\"error\":\"" + String.join(", ", errors) + "\"}";
        }
        String url = "url".equals(params.get("content_type")) ? params.get("content_extra") : null;
        deliver("Pushed", params.get(recipient), params.get("content"), url);
        return "{\"type\":\"shipment_successfully_sent\",\"shipment\":\"" + UUID.randomUUID() + "\"}";
    }
}
