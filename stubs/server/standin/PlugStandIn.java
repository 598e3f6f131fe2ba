// Plain stand-in for the smart plugs on the LAN: the plugs of devices.json, all at 127.0.0.2 (UDP search and firmware, smart-link answer, HTTP commands).
package standin;

import com.hiflying.smartlink.UdpSmartLinker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugs listen on 127.0.0.2: UDP 8888 for the search ("00dv=all,…", one reply per plug,
 * the plug waiting to be added first) and the firmware packets ("80"/"81" + sn), UDP
 * UdpSmartLinker.PORT for the smart-link Wi-Fi name and password (only the plug waiting to be
 * added answers), HTTP 80 for ?cmd=001|002|005|120|200&json=…. The plug waiting to be added is
 * the devices.json entry with "bound": false. Binding, switching and a new firmware version are
 * passed on to CloudServer.
 */
public class PlugStandIn {
    static final String ADDRESS = System.getProperty("broadcast.address", "127.0.0.2");
    static final int UDP_PORT = 8888;
    static final int HTTP_PORT = 80;
    /**
     * Version of the image the app sends (raw switch1_9_23): Config.SMART_LINK_PLUG_VERSION_ONE_9_LOCATION_3,
     * the nver below which the app offers the upgrade.
     */
    static final String FIRMWARE_VERSION = "1.02";

    /** When true, every firmware data packet is answered with code 500. */
    public static volatile boolean rejectFirmware;

    /** When true, the next end packet is answered with code 500 and changes nothing. */
    public static volatile boolean rejectEndPacket;

    private static final Object LOCK = new Object();
    private static List<Plug> plugs;
    private static Plug adding;
    private static DatagramSocket searchSocket;
    private static DatagramSocket linkSocket;
    private static HttpServer httpServer;
    private static ExecutorService httpExecutor;
    /** The UDP listeners; a closed socket's port is free only once its listener has left receive(). */
    private static final List<Thread> listeners = new ArrayList<Thread>();

    static class Plug {
        String sn;
        String name;
        String ver;
        String regid;
        String ssid;
        String password;
        int nextPacket = 1;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int sum;
    }

    public static synchronized void start() {
        if (searchSocket != null) {
            return;
        }
        try {
            plugs = readPlugs();
            searchSocket = new DatagramSocket(new InetSocketAddress(ADDRESS, UDP_PORT));
            linkSocket = new DatagramSocket(new InetSocketAddress(ADDRESS, UdpSmartLinker.PORT));
            httpServer = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 0);
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        httpExecutor = Executors.newCachedThreadPool();
        httpServer.setExecutor(httpExecutor);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = command(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        httpServer.start();
        listen(searchSocket);
        listen(linkSocket);
    }

    public static synchronized void stop() {
        if (searchSocket != null) {
            searchSocket.close();
            searchSocket = null;
        }
        if (linkSocket != null) {
            linkSocket.close();
            linkSocket = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (httpExecutor != null) {
            httpExecutor.shutdownNow();
            httpExecutor = null;
        }
        for (Thread listener : listeners) {
            try {
                listener.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listeners.clear();
    }

    private static List<Plug> readPlugs() throws IOException {
        InputStream in = PlugStandIn.class.getResourceAsStream("devices.json");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            text.write(buffer, 0, n);
        }
        in.close();
        List<Plug> list = new ArrayList<Plug>();
        adding = null;
        try {
            JSONArray array = new JSONArray(text.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                Plug plug = new Plug();
                plug.sn = entry.getString("sn");
                plug.name = entry.getString("name");
                plug.ver = entry.getString("ver");
                plug.regid = entry.optString("regid", "");
                if (!entry.getBoolean("bound") && adding == null) {
                    adding = plug;
                }
                list.add(plug);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return list;
    }

    /** Answers each datagram on socket until stop() closes it. */
    private static void listen(final DatagramSocket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        List<byte[]> replies = socket.getLocalPort() == UDP_PORT
                                ? answerUdp(packet.getData(), packet.getLength())
                                : answerLink(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        SocketAddress to = packet.getSocketAddress();
                        for (byte[] reply : replies) {
                            socket.send(new DatagramPacket(reply, reply.length, to));
                        }
                    } catch (IOException e) {
                        // closed by stop(), or the sender is gone
                    }
                }
            }
        }, "PlugStandIn-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        listeners.add(thread);
    }

    private static List<byte[]> answerUdp(byte[] data, int length) throws IOException {
        List<byte[]> replies = new ArrayList<byte[]>();
        String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        if (text.startsWith("00dv=all,")) {
            synchronized (LOCK) {
                if (adding != null) {
                    replies.add(searchReply(adding));
                }
                for (Plug plug : plugs) {
                    if (plug != adding) {
                        replies.add(searchReply(plug));
                    }
                }
            }
        } else if (length > 22 && (text.startsWith("80") || text.startsWith("81"))) {
            String reply = firmware(data, length);
            if (reply != null) {
                replies.add(("#" + reply).getBytes(StandardCharsets.UTF_8));
            }
        }
        return replies;
    }

    /** The app drops byte 0, puts '{' in its place and URL-decodes the rest. */
    private static byte[] searchReply(Plug plug) throws IOException {
        try {
            JSONObject data = new JSONObject();
            data.put("sn", plug.sn);
            data.put("name", plug.name);
            data.put("ver", plug.ver);
            data.put("regid", plug.regid);
            String json = new JSONObject().put("response", 0).put("data", data).toString();
            return ("{" + URLEncoder.encode(json.substring(1), "UTF-8")).getBytes(StandardCharsets.US_ASCII);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * One firmware packet: "80" + 16 characters of sn, index (1 byte; "81": 4 bytes, fields
     * shifted by 3), length N (2 bytes), N bytes, low byte of their sum. The end packet has N=0,
     * the total length (4 bytes) and the low 16 bits of the sum of all bytes. Answers
     * {"code":200|500,"num":index}, or null if no plug has that sn.
     */
    private static String firmware(byte[] p, int length) {
        boolean large = p[1] == '1';
        int offset = large ? 3 : 0;
        String snHead = new String(p, 2, 16, StandardCharsets.ISO_8859_1);
        int index = large ? (p[18] & 0xFF) << 24 | (p[19] & 0xFF) << 16 | (p[20] & 0xFF) << 8 | p[21] & 0xFF : p[18] & 0xFF;
        int size = (p[19 + offset] & 0xFF) << 8 | p[20 + offset] & 0xFF;
        String newVersionOf = null;
        int code = 500;
        synchronized (LOCK) {
            Plug plug = null;
            for (Plug each : plugs) {
                if (plug == null && each.sn.startsWith(snHead)) {
                    plug = each;
                }
            }
            if (plug == null) {
                return null;
            }
            if (index == 1) {
                plug.nextPacket = 1;
                plug.image.reset();
                plug.sum = 0;
            }
            if (size > 0) {
                if (!rejectFirmware && index == plug.nextPacket && length == 22 + offset + size) {
                    int checkSum = 0;
                    for (int i = 0; i < size; i++) {
                        checkSum += p[21 + offset + i] & 0xFF;
                    }
                    if ((checkSum & 0xFF) == (p[21 + offset + size] & 0xFF)) {
                        plug.image.write(p, 21 + offset, size);
                        plug.sum += checkSum;
                        plug.nextPacket++;
                        code = 200;
                    }
                }
            } else if (rejectEndPacket) {
                rejectEndPacket = false;
            } else {
                long total = (p[21 + offset] & 0xFFL) << 24 | (p[22 + offset] & 0xFF) << 16 | (p[23 + offset] & 0xFF) << 8 | p[24 + offset] & 0xFF;
                int sum16 = (p[25 + offset] & 0xFF) << 8 | p[26 + offset] & 0xFF;
                if (index == plug.nextPacket && index > 1 && length == (large ? 33 : 27)
                        && total == plug.image.size() && sum16 == (plug.sum & 0xFFFF)) {
                    plug.ver = FIRMWARE_VERSION;
                    newVersionOf = plug.sn;
                    code = 200;
                }
                plug.nextPacket = 1;
                plug.image.reset();
                plug.sum = 0;
            }
        }
        if (newVersionOf != null) {
            CloudServer.setVersion(newVersionOf, FIRMWARE_VERSION);
        }
        return "{\"code\":" + code + ",\"num\":" + index + "}";
    }

    /** The smart-link packet {"ssid","password"}: the plug waiting to be added takes it and answers. */
    private static List<byte[]> answerLink(String text) {
        List<byte[]> replies = new ArrayList<byte[]>();
        synchronized (LOCK) {
            if (adding == null) {
                return replies;
            }
            try {
                JSONObject json = new JSONObject(text);
                adding.ssid = json.getString("ssid");
                adding.password = json.optString("password", "");
                replies.add(new JSONObject().put("sn", adding.sn).toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // not a link packet
            }
        }
        return replies;
    }

    /** One HTTP command ?cmd=NNN&json=…; the answer is always HTTP 200 with a JSON object. */
    private static String command(String query) {
        String cmd = "";
        JSONObject json = new JSONObject();
        try {
            for (String pair : (query == null ? "" : query).split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String value = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                if (pair.startsWith("cmd=")) {
                    cmd = value;
                } else if (pair.startsWith("json=")) {
                    json = new JSONObject(value);
                }
            }
            if ("002".equals(cmd)) {
                JSONArray signal = new JSONArray();
                signal.put(network("HomeNet", "80", "2"));
                signal.put(network("Office", "60", "1"));
                signal.put(network("Guest", "40", "0"));
                return new JSONObject().put("code", 200).put("data", new JSONObject().put("signal", signal)).toString();
            }
            if ("001".equals(cmd) || "005".equals(cmd)) {
                String sn;
                synchronized (LOCK) {
                    if (adding == null) {
                        return "{\"code\":500}";
                    }
                    if ("001".equals(cmd)) {
                        adding.ssid = json.getString("ssid");
                        adding.password = json.getString("password");
                        return "{\"code\":200}";
                    }
                    adding.regid = json.getString("regid");
                    sn = adding.sn;
                }
                CloudServer.bindDevice(json.getString("regid"), sn);
                return "{\"code\":200}";
            }
            if ("120".equals(cmd)) {
                return "{\"code\":200}";
            }
            if ("200".equals(cmd)) {
                CloudServer.switchPort(json.getString("sn"), json.getInt("port"), json.getInt("state"));
                return "{\"code\":200}";
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // a malformed request
        }
        return "{\"code\":400}";
    }

    private static JSONObject network(String ssid, String range, String security) throws JSONException {
        return new JSONObject().put("ssid", ssid).put("range", range).put("security", security);
    }

    /** The Wi-Fi name and password the plug waiting to be added was given (smart link or 001), or null. */
    public static String[] network() {
        synchronized (LOCK) {
            return adding == null || adding.ssid == null ? null : new String[] {adding.ssid, adding.password};
        }
    }
}
