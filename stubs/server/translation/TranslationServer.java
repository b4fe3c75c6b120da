// Stand-in for the online translation service, which no machine here can reach.
// It does not translate: it marks each sentence with the target language, e.g. "[fr] Hello world. ".
// JDK only (com.sun.net.httpserver), Java 17, no dependencies.
// Run standalone: java stubs/server/translation/TranslationServer.java [port]   (default port 8765)
package translation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class TranslationServer {

    private static final String PATH = "/translate_a/single";

    private TranslationServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8765;
        HttpServer server = start(port);
        System.out.println("translation stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
        // The server's dispatcher thread keeps the JVM running.
    }

    /** Binds 127.0.0.1:port (loopback only), starts serving and returns the server; the caller calls stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, TranslationServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "translation-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String sl = params.get("sl");
            String tl = params.get("tl");
            String q = params.get("q");
            if (isEmpty(sl) || isEmpty(tl) || isEmpty(q)) {
                sendText(ex, 400, "missing parameter: sl, tl and q are required\n");
                return;
            }
            byte[] body = buildJson(sl, tl, q).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Parses a raw query string; the first occurrence of a name wins. Values are URL-decoded as UTF-8. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            params.putIfAbsent(name, value);
        }
        return params;
    }

    /**
     * Splits text into sentence pieces. A sentence ends at '.', '!' or '?' (a run of such marks counts as one end);
     * the whitespace after it belongs to that piece. Text without a final mark is one last piece.
     * Concatenating the pieces gives back the input exactly.
     */
    private static List<String> splitSentences(String text) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (isMark(c)) {
                while (i < n && isMark(text.charAt(i))) {
                    i++;
                }
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                pieces.add(text.substring(start, i));
                start = i;
            } else {
                i++;
            }
        }
        if (start < n) {
            pieces.add(text.substring(start));
        }
        return pieces;
    }

    private static boolean isMark(char c) {
        return c == '.' || c == '!' || c == '?';
    }

    private static String buildJson(String sl, String tl, String q) {
        StringBuilder sb = new StringBuilder();
        sb.append("[[");
        boolean first = true;
        for (String piece : splitSentences(q)) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            int lead = 0;
            while (lead < piece.length() && Character.isWhitespace(piece.charAt(lead))) {
                lead++;
            }
            String marked = piece.substring(0, lead) + "[" + tl + "] " + piece.substring(lead);
            sb.append('[');
            appendJsonString(sb, marked);
            sb.append(',');
            appendJsonString(sb, piece);
            sb.append(",null,null,1]");
        }
        sb.append("],null,");
        appendJsonString(sb, sl);
        sb.append(']');
        return sb.toString();
    }

    private static void appendJsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        sb.append('"');
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
