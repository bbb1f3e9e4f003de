// Stand-in for the stats server behind SendStat's LIST_URL, which can't be had here. It serves
// tip.php from tips.json beside this file, the tips' picture, and counts stat.php's posts, over
// HTTPS with a certificate for face.stats.example that keytool makes for each run. The app reaches
// it through the JVM's https.proxyHost and https.proxyPort, set to 127.0.0.1 and getPort(), which
// tunnels each CONNECT to the server, and trusts it through trust().
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer
{
    private static final String[] COUNTED = { "show", "click_yes", "click_no" };

    private static final char[] PASSWORD = "stats-stand-in".toCharArray();
    private static KeyStore keys;

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final JSONArray tips;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private int served = 0;

    /** Starts the server and its proxy on 127.0.0.1; the proxy takes port, or a free one for 0. */
    public StatsServer(int port) throws IOException, JSONException, GeneralSecurityException, InterruptedException
    {
        tips = new JSONArray(new String(read("tips.json"), "UTF-8"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    answer(exchange);
                }
                catch (JSONException e)
                {
                    reply(exchange, 500, "text/plain", e.getMessage().getBytes("UTF-8"));
                }
            }
        });
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        start(new Runnable() {
            public void run()
            {
                try
                {
                    while (true)
                        tunnel(proxy.accept());
                }
                catch (IOException closed)
                {
                }
            }
        });
    }

    /** The port of the proxy that tunnels to the server. */
    public int getPort()
    {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException
    {
        proxy.close();
        server.stop(0);
    }

    /** Sockets that trust the server's certificate. */
    public static SSLSocketFactory trust() throws IOException, GeneralSecurityException, InterruptedException
    {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    /** The server's key and certificate for face.stats.example, made by keytool once a run. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException
    {
        if (keys != null)
            return keys;
        File store = new File(Files.createTempDirectory("stats").toFile(), "stats.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process run = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stats", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=face.stats.example", "-ext", "SAN=dns:face.stats.example", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        readAll(run.getInputStream());
        if (run.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore made = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        made.load(in, PASSWORD);
        in.close();
        keys = made;
        return keys;
    }

    /** Answers a CONNECT and then pipes the bytes between the client and the server both ways. */
    private void tunnel(final Socket client) throws IOException
    {
        final Socket upstream = new Socket("127.0.0.1", server.getAddress().getPort());
        start(new Runnable() {
            public void run()
            {
                try
                {
                    InputStream in = client.getInputStream();
                    // the CONNECT request's head ends with an empty line
                    for (int ends = 0, c; ends < 4 && (c = in.read()) >= 0; )
                        ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                    start(new Runnable() {
                        public void run()
                        {
                            pipe(upstream, client);
                        }
                    });
                    pipe(client, upstream);
                }
                catch (IOException e)
                {
                    close(client, upstream);
                }
            }
        });
    }

    private static void pipe(Socket from, Socket to)
    {
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        catch (IOException e)
        {
        }
        close(from, to);
    }

    private static void close(Socket... sockets)
    {
        for (Socket socket : sockets)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private static void start(Runnable work)
    {
        Thread thread = new Thread(work, "stats");
        thread.setDaemon(true);
        thread.start();
    }

    /** How many posts to stat.php counted field ("show", "click_yes" or "click_no") for tip id. */
    public synchronized int count(int id, String field)
    {
        Integer n = counts.get(id + " " + field);
        return n == null ? 0 : n;
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] picture = path.startsWith("/img/") ? read(path.substring(5)) : null;
        if (path.endsWith("/tip.php"))
        {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, "application/json", tip(query.get("lang"), query.get("package")).getBytes("UTF-8"));
        }
        else if (path.endsWith("/stat.php") && "POST".equals(exchange.getRequestMethod()))
        {
            Map<String, String> post = form(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            reply(exchange, 200, "application/json", stat(Integer.parseInt(post.get("id")), post).getBytes("UTF-8"));
        }
        else if (picture != null)
        {
            reply(exchange, 200, "image/png", picture);
        }
        else
        {
            reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** The next tip in the asker's language that doesn't promote the asking package. */
    private synchronized String tip(String lang, String asker) throws JSONException
    {
        List<JSONObject> fit = new ArrayList<JSONObject>();
        for (int i = 0; i < tips.length(); i++)
        {
            JSONObject tip = tips.getJSONObject(i);
            if (tip.getString("lang").equals(lang) && !tip.getString("pkg").equals(asker))
                fit.add(tip);
        }
        if (fit.isEmpty())
            return "[]";
        return "[" + fit.get(served++ % fit.size()) + "]";
    }

    private synchronized String stat(int id, Map<String, String> post) throws JSONException
    {
        JSONObject answer = new JSONObject().put("id", id);
        for (String field : COUNTED)
        {
            if ("1".equals(post.get(field)))
                counts.put(id + " " + field, count(id, field) + 1);
            answer.put(field, count(id, field));
        }
        return answer.toString();
    }

    private static Map<String, String> form(String text) throws IOException
    {
        Map<String, String> fields = new HashMap<String, String>();
        if (text == null)
            return fields;
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] read(String name) throws IOException
    {
        InputStream in = StatsServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
