package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the dealer's web service, .../mobile/webservices/final.php?version=9, which every
 * screen of the app posts to (the app reaches it when the system property mypcp.server is set to
 * url(), see Network_Volley.AppSingleton). It listens on 127.0.0.1, takes form-urlencoded and
 * multipart/form-data POSTs, records each request in order, and answers each request's "function"
 * with the reply set for it (reply(..) or the JSON file given to start: an object of function name
 * to reply object); a function with no reply set gets
 * {"success":0,"message":"no reply set for FUNCTION"}. It holds no data of its own.
 */
public class DealerWebService {

    public static final String PATH = "/mobile/webservices/final.php";

    /** One request as received: its function, all its text fields, its file parts. */
    public record Request(String function, Map<String, String> fields, List<FilePart> files) {
    }

    /** A file part: the part's name, the file name it was sent with, its size in bytes. */
    public record FilePart(String name, String fileName, int size) {
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    private DealerWebService(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0: a free port), with the replies of the file, if one is given. */
    public static DealerWebService start(int port, Path repliesOrNull) throws IOException {
        DealerWebService service = new DealerWebService(
                HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        if (repliesOrNull != null) {
            JsonObject json = JsonParser.parseString(Files.readString(repliesOrNull)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                service.reply(entry.getKey(), entry.getValue().toString());
            }
        }
        service.server.createContext(PATH, service::handle);
        service.server.createContext(DriverLicenseParser.PATH, DriverLicenseParser::handle);
        service.server.start();
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void reply(String function, String json) {
        replies.put(function, json);
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        List<FilePart> files = new ArrayList<>();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.replaceFirst(".*boundary=", ""), fields, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        String function = fields.get("function");
        synchronized (requests) {
            requests.add(new Request(function, fields, files));
        }

        String reply = replies.get(function);
        if (reply == null) {
            JsonObject noReply = new JsonObject();
            noReply.addProperty("success", 0);
            noReply.addProperty("message", "no reply set for " + function);
            reply = noReply.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String body, Map<String, String> fields) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ISO-8859-1 maps each byte to one char, so file contents keep their length
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, List<FilePart> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue; // the preamble and the closing "--"
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                files.add(new FilePart(name.group(1), fileName.group(1), content.length()));
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
