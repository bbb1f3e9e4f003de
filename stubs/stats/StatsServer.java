// Stand-in for the stats server behind SendStat's LIST_URL, which can't be had here. It serves
// tip.php from tips.json beside this file, the tips' picture, and counts stat.php's posts. The app
// reaches it through the JVM's http.proxyHost and http.proxyPort, set to 127.0.0.1 and its port.
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer
{
    private static final String[] COUNTED = { "show", "click_yes", "click_no" };

    private final HttpServer server;
    private final JSONArray tips;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private int served = 0;

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public StatsServer(int port) throws IOException, JSONException
    {
        tips = new JSONArray(new String(read("tips.json"), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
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
