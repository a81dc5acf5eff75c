package com.evvenix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server, which can't be had. One endpoint, /api, takes the form fields
 * api=<name>, params[<key>]=<value> and token (a GET query, a POST form, or a multipart form with
 * the uploaded file as part "file") and answers JSON {"code", "msg", "data", "list_size"}; the work
 * is done by ServerState on the data of a JSON file. /images/<file> serves the pictures that the
 * data names and the uploads; /videos/<file> the video files (the folder videos beside images),
 * a byte range of one when the request asks for it.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=com.evvenix.stubs.server.ApiServer
 * -Dexec.classpathScope=test (from the project root; listens on port 8360).
 */
public class ApiServer {

    public static final int PORT = 8360;

    private final HttpServer mServer;
    private final ServerState mState;
    private final File mImages;
    private final File mVideos;

    private ApiServer(int port, String dataJson, File images) throws IOException {
        mState = new ServerState(dataJson, "http://localhost:" + port + "/images/", "http://localhost:" + port + "/videos/", images);
        mImages = images;
        mVideos = new File(images.getParentFile(), "videos");
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // a user's game card page, which the profile's gamecard URL names
        mServer.createContext("/gamecard/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String page = mState.gameCard(exchange.getRequestURI().getPath().substring("/gamecard/".length()));
                if (page == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        mServer.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerApi(exchange);
            }
        });
        mServer.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerImage(exchange);
            }
        });
        mServer.createContext("/videos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerVideo(exchange);
            }
        });
        mServer.start();
    }

    /** Starts a server on port with the given data; images is the folder of its pictures. */
    public static ApiServer start(int port, String dataJson, File images) throws IOException {
        return new ApiServer(port, dataJson, images);
    }

    /** Starts the server with stubs/server/data.json and stubs/server/images. */
    public static ApiServer startWithProjectData(File projectRoot) throws IOException {
        File dir = new File(projectRoot, "stubs/server");
        byte[] data = read(new FileInputStream(new File(dir, "data.json")));
        return start(PORT, new String(data, StandardCharsets.UTF_8), new File(dir, "images"));
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        startWithProjectData(new File("."));
        System.out.println("API server stand-in at http://localhost:" + PORT + "/api");
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        ServerState.Upload upload = null;
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
        }
        String reply = mState.call(fields, upload).toString();
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] image = mState.upload(name);
        File file = new File(mImages, name);
        if (image == null && !name.contains("/") && file.isFile()) {
            image = read(new FileInputStream(file));
        }
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
    }

    /** The file, or the part that "Range: bytes=first-[last]" asks for (206 with Content-Range). */
    private void answerVideo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/videos/".length());
        File file = new File(mVideos, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] video = read(new FileInputStream(file));
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".mp4") ? "video/mp4" : "video/mp2t";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, video);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        int first = Integer.parseInt(bounds[0].trim());
        int last = bounds[1].trim().isEmpty() ? video.length - 1 : Math.min(video.length - 1, Integer.parseInt(bounds[1].trim()));
        if (first >= video.length || first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + video.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + video.length);
        send(exchange, 206, type, Arrays.copyOfRange(video, first, last + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text parts into fields and returns the file part, if any. */
    private static ServerState.Upload parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        ServerState.Upload upload = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                upload = new ServerState.Upload(fileName, content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
