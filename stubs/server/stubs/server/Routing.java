// Part of the stand-in server: sends every outside host to it (a JVM-wide ProxySelector) and answers https with a local certificate the JVM is made to trust.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * routeAllHostsHere(): every URI whose host is not loopback goes through an HTTP proxy at this machine: plain http
 * straight to the stub server (absolute-form requests), https to a local front that answers CONNECT, ends TLS with a
 * certificate naming the app's fixed hosts, and pipes the requests to the stub server. The JVM trusts that
 * certificate (default SSLContext, HttpsURLConnection defaults and javax.net.ssl.trustStore, which OkHttp reads).
 * A second local port takes TLS directly, so https://127.0.0.1:PORT (secureUrl()) works as a host setting.
 */
final class Routing {
    static final String[] HOSTS = {"itunes.apple.com", "api.podcastindex.org", "api.getalby.com", "getalby.com",
            "api.regtest.getalby.com", "app.regtest.getalby.com", "api.strike.me", "auth.strike.me", "strike.me",
            "api.podchaser.com", "www.podchaser.com", "functions.example", "messages.example", "boost.service.example",
            "api.sdk-logs.example", "api.belmetor.ai", "appsite.example", "share.example", "app.example",
            "clients3.google.com", "*.example", "localhost"};
    private static final char[] PASSWORD = "stubserver".toCharArray();

    private static volatile StubServer target;
    private static SSLContext serverContext;
    private static ServerSocket front;
    private static ServerSocket secure;

    private Routing() {
    }

    static synchronized void route(StubServer server) throws IOException {
        target = server;
        if (front == null) {
            setUpTls();
            front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            secure = serverContext.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> acceptLoop(front));
            daemon(() -> acceptLoop(secure));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    StubServer current = target;
                    String host = uri.getHost();
                    boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
                    if (current == null || !web || host == null || host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]")) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }
                    int port = "http".equalsIgnoreCase(uri.getScheme()) ? current.port() : front.getLocalPort();
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
    }

    static synchronized void unroute(StubServer server) {
        if (target == server) {
            target = null;
        }
    }

    static String secureUrl() {
        return secure == null ? null : "https://127.0.0.1:" + secure.getLocalPort();
    }

    /** One key pair per JVM from the JDK's keytool, its certificate naming HOSTS; the JVM's default trust is replaced by it. */
    private static void setUpTls() throws IOException {
        File dir = Files.createTempDirectory("stub-server-tls").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        File trustStoreFile = new File(dir, "trust.p12");
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : HOSTS) {
            names.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        try {
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stub-server", "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD);
            }
            Certificate certificate = keyStore.getCertificate("stub");
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, PASSWORD);
            trustStore.setCertificateEntry("stub", certificate);
            try (OutputStream out = new FileOutputStream(trustStoreFile)) {
                trustStore.store(out, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);

            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);
            SSLContext.setDefault(clientContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void acceptLoop(ServerSocket listener) {
        while (true) {
            try {
                Socket client = listener.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The secure port's connections are TLS already; the front's must start with a CONNECT, answered with 200 before TLS starts. */
    private static void serve(Socket client) {
        try {
            Socket tls;
            InputStream in;
            if (client instanceof SSLSocket) {
                tls = client;
                in = client.getInputStream();
            } else {
                InputStream plain = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int next = plain.read();
                    if (next < 0) {
                        client.close();
                        return;
                    }
                    head.append((char) next);
                }
                if (!head.toString().startsWith("CONNECT ")) {
                    client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    return;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                String authority = head.toString().split(" ")[1];
                // Every tunnelled host gets the same self-made certificate naming all of HOSTS,
                // unlike the real hosts, which each present their own. The CONNECT authority is
                // only passed on as the socket's host name, with its port stripped
                // (api.strike.me:443 gives api.strike.me).
                tls = serverContext.getSocketFactory().createSocket(client, authority.replaceAll(":\\d+$", ""), client.getPort(), true);
                ((SSLSocket) tls).setUseClientMode(false);
                in = tls.getInputStream();
            }
            StubServer current = target;
            if (current == null) {
                tls.close();
                return;
            }
            // Whatever host the CONNECT named, the tunnel ends at the stub server's plain http
            // port, unlike a real proxy, which would connect to that host. The stub server then
            // tells hosts apart by the Host header.
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), current.port());
            InputStream source = in;
            daemon(() -> pipe(tls, source, upstream));
            pipe(upstream, upstream.getInputStream(), tls);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, InputStream source, Socket to) {
        try (InputStream in = source; OutputStream out = to.getOutputStream()) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub-server-front");
        thread.setDaemon(true);
        thread.start();
    }
}
