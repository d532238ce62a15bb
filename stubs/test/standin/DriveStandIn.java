/*
 * Stand-in for Google Drive, a server that can't be had here: a small HTTP server on 127.0.0.1
 * serving the folders under the folder that the system property drive.root names (stubs/drive
 * when unset), one per folder id. /drive/v3/files?q='<folder id>' in parents lists a folder as
 * {"files":[{"id","name"}...]} ordered by name, and /uc?id=<file id> answers a file's bytes;
 * an unknown folder or file gets 404. route() sends every https URL of this JVM to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class DriveStandIn {

    /**
     * Starts the server and routes https to it, once per JVM (the URL handler factory can be set
     * only once); later calls, from any class loader, find it through a system property.
     */
    public static synchronized void route() throws IOException {
        if (System.getProperty("drive.address") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/drive/v3/files", DriveStandIn::list);
        server.createContext("/uc", DriveStandIn::download);
        server.start();
        System.setProperty("drive.address", "http://127.0.0.1:" + server.getAddress().getPort());
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(System.getProperty("drive.address") + url.getFile()).openConnection();
            }
        });
    }

    private static File root() {
        return new File(System.getProperty("drive.root", "stubs/drive"));
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void list(HttpExchange exchange) throws IOException {
        // Drive's q takes a full query language; here only the exact form '<id>' in parents is
        // read, and any other q is taken whole as a folder name.
        String folder = query(exchange, "q").replaceAll("^'([^']*)' in parents$", "$1");
        String[] names = new File(root(), folder).list();
        if (folder.isEmpty() || names == null) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        Arrays.sort(names);
        JSONArray files = new JSONArray();
        try {
            for (String name : names) {
                // Drive's ids are opaque; here an id is the URL-safe, unpadded Base64 of
                // folder/name, which download decodes back to a path under root.
                String id = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString((folder + "/" + name).getBytes(StandardCharsets.UTF_8));
                files.put(new JSONObject().put("id", id).put("name", name));
            }
            answer(exchange, 200, new JSONObject().put("files", files).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        File file;
        try {
            file = new File(root(), new String(Base64.getUrlDecoder().decode(query(exchange, "id")), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            file = null;
        }
        if (file == null || !file.isFile()) {
            answer(exchange, 404, new byte[0]);
        } else {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
