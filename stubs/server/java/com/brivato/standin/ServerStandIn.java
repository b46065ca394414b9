// Stand-in for the maker's servers that the app reaches by fixed host names: the support server
// (SupportData.php, the ads of the home and support tabs), the update action and the error-log
// upload of the app's API host, and (through CloudApi) the cloud API. One small
// com.sun.net.httpserver server on a free loopback port, and an https one behind a CONNECT tunnel
// on another (its certificate, for the API host, is made by keytool); useAsProxy() points the
// JVM's http and https proxy settings at them and trusts that certificate, so every request for
// those host names arrives here. Its answers come from the data files in its data folder, read at
// each request.
package com.brivato.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivato.http.BaseURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ServerStandIn {
    /** The ads: a JSON object from language code to the ads of both tabs ("is_index" 1 or 2). */
    public static final String SUPPORT_DATA_FILE = "support-data.json";
    /** The newest version: version_code, version_name, update_log, apk_url. */
    public static final String UPDATE_FILE = "update.json";
    /** The ads' pictures, served under /pictures/. */
    public static final String PICTURES_FOLDER = "pictures";
    /** Ads of a language that the data file does not have come from this one. */
    public static final String DEFAULT_LANGUAGE = "en";

    private static SSLContext tlsContext;

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final int port;
    private final File dataDir;
    private final List<String> receivedErrorLogs = Collections.synchronizedList(new ArrayList<String>());

    private ServerStandIn(HttpServer server, HttpsServer httpsServer, File dataDir) throws IOException {
        this.server = server;
        this.httpsServer = httpsServer;
        this.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.port = server.getAddress().getPort();
        this.dataDir = dataDir;
    }

    /** Starts the servers on free ports of 127.0.0.1, answering from the data folder's files. */
    public static ServerStandIn start(File dataDir) throws IOException {
        HttpServer plainServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        final ServerStandIn standIn = new ServerStandIn(plainServer, httpsServer, dataDir);
        for (HttpServer httpServer : new HttpServer[] {plainServer, httpsServer}) {
            httpServer.createContext("/SupportData.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    standIn.answerSupportData(exchange);
                }
            });
            httpServer.createContext("/App/Appmanager/update", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    standIn.answerUpdate(exchange);
                }
            });
            httpServer.createContext("/App/Appmanager/uploaderrorlog", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    standIn.receiveErrorLog(exchange);
                }
            });
            httpServer.createContext("/" + PICTURES_FOLDER + "/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    standIn.answerPicture(exchange);
                }
            });
            CloudApi.register(httpServer, dataDir);
            httpServer.start();
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                standIn.acceptTunnels();
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return standIn;
    }

    /** A TLS context holding a self-signed certificate for the API host and trusting only it. */
    private static synchronized SSLContext tlsContext() throws IOException {
        if (tlsContext != null) {
            return tlsContext;
        }
        File store = new File(System.getProperty("java.io.tmpdir"), "stand-in-" + System.nanoTime() + ".p12");
        store.deleteOnExit();
        String host = new URL(BaseURL.BASE_URL).getHost();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "api", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                    "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            char[] password = "stand-in".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("api", keys.getCertificate("api"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            tlsContext = context;
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Each CONNECT is answered with 200, then its bytes go both ways to the https server. */
    private void acceptTunnels() {
        while (true) {
            final Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = client.getInputStream();
                        // The request head ends with an empty line; whatever host it names, the
                        // tunnel leads to the https server.
                        String end = "\r\n\r\n";
                        int matched = 0;
                        while (matched < end.length()) {
                            int b = in.read();
                            if (b < 0) {
                                client.close();
                                return;
                            }
                            matched = b == end.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
                        }
                        final Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pipe(target, client);
                            }
                        }).start();
                        pipe(client, target);
                    } catch (IOException e) {
                        try {
                            client.close();
                        } catch (IOException closed) {
                            // Already closed.
                        }
                    }
                }
            }).start();
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // A closed end ends the copy.
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Sends the JVM's HTTP and HTTPS requests through these servers, whatever host they name, and
     * makes HTTPS trust the stand-in's certificate.
     */
    public void useAsProxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext().getSocketFactory());
    }

    /** Stops the servers and drops the proxy settings that point here. */
    public void stop() throws IOException {
        server.stop(0);
        httpsServer.stop(0);
        tunnel.close();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The text of each error log uploaded so far, oldest first. */
    public List<String> getReceivedErrorLogs() {
        synchronized (receivedErrorLogs) {
            return new ArrayList<String>(receivedErrorLogs);
        }
    }

    /** The ads of the request's c_language (or the default language) whose is_index matches. */
    private void answerSupportData(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        JSONObject allAds = JSON.parseObject(readDataFile(SUPPORT_DATA_FILE));
        JSONArray ads = allAds.getJSONArray(form.get("c_language"));
        if (ads == null) {
            ads = allAds.getJSONArray(DEFAULT_LANGUAGE);
        }
        JSONArray answer = new JSONArray();
        String isIndex = form.get("is_index");
        for (int i = 0; i < ads.size(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (isIndex == null || isIndex.equals(ad.getString("is_index"))) {
                answer.add(ad);
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void answerUpdate(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        send(exchange, 200, "application/json; charset=UTF-8", readDataFile(UPDATE_FILE).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the uploaded file's text; a request without a file is refused. */
    private void receiveErrorLog(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String file = contentType == null ? null : readMultipartFile(contentType, body);
        if (file == null) {
            send(exchange, 400, "text/plain; charset=UTF-8", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        receivedErrorLogs.add(file);
        send(exchange, 200, "application/json; charset=UTF-8", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void answerPicture(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File picture = new File(new File(dataDir, PICTURES_FOLDER), name);
        if (!picture.isFile()) {
            send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
    }

    private String readDataFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The request's form fields: the query string and an url-encoded body. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        addFields(form, exchange.getRequestURI().getRawQuery());
        addFields(form, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return form;
    }

    private static void addFields(Map<String, String> form, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** The text of the first part that carries a file name, or null. */
    private static String readMultipartFile(String contentType, byte[] body) {
        int boundaryStart = contentType.indexOf("boundary=");
        if (boundaryStart < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(boundaryStart + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 keeps one character per byte, so the file's bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("filename=")) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
