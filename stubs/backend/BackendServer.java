// Stand-in for the app's backend server (the hosts in RootUrlConfig / ApiUrls). Not part of the app: tests and
// the start runner start it. It answers every request from a folder of JSON files that the run brings: a request
// for http(s)://<any host>/<path>?<query> is answered with the file <data>/<path>.json (200), <data>/<path>.401.json
// or .403.json (an error answer with that status), or 404 when there is none; a file <data>/<path> itself (a media
// file) is served as is. The folder is read from the system property "backend.data" at each request, so a test can
// switch it.
// The app's host names reach this machine through the JDK's "jdk.net.hosts.file" setting, and https through a
// trust store holding this server's certificate (see pom.xml); no URL in the app is changed.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {
    /** Requests seen, as "METHOD url body", shared by every class loader of the JVM (kept in the system properties). */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> requests() {
        Properties p = System.getProperties();
        Object list = p.get("backend.requests");
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<String>());
            p.put("backend.requests", list);
        }
        return (List<String>) list;
    }

    /** Starts the server once per JVM (http on backend.http.port, default 80; https on backend.https.port, default 443). */
    public static synchronized void start(File dataDir) throws Exception {
        System.setProperty("backend.data", dataDir.getAbsolutePath());
        if (System.getProperties().get("backend.started") != null) {
            return;
        }
        BackendServer handler = new BackendServer();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.http.port", 80)), 16);
            http.createContext("/", handler);
            http.start();
            String keyStore = System.getProperty("backend.keystore");
            if (keyStore != null && new File(keyStore).isFile()) {
                char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(keyStore)) {
                    ks.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.https.port", 443)), 16);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", handler);
                https.start();
            }
        } catch (BindException e) {
            // another class loader of this JVM runs it already
        }
        System.getProperties().put("backend.started", Boolean.TRUE);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        requests().add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + " " + body.toString("UTF-8"));
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        File raw = new File(System.getProperty("backend.data", "."), path); // a media file is served as is
        File file = raw.isFile() ? raw : new File(System.getProperty("backend.data", "."), path + ".json");
        int status = file.isFile() ? 200 : 404;
        for (int code : new int[] {401, 403}) { // an error answer with its body: <path>.401.json, <path>.403.json
            File error = new File(System.getProperty("backend.data", "."), path + "." + code + ".json");
            if (!file.isFile() && error.isFile()) {
                file = error;
                status = code;
            }
        }
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : "{}".getBytes("UTF-8");
        if (!raw.isFile()) {
            answer = asciiJson(new String(answer, "UTF-8")).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", raw.isFile() ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * JSON with every non-ASCII character written as a \\uXXXX escape: the same document, readable whatever
     * charset the client assumes (this server's header names come out as "Content-type", which some clients miss).
     */
    private static String asciiJson(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }
}
