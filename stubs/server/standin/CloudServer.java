// A plain stand-in for the app's cloud server, which commands the plugs: accounts, sessions and devices held in memory.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    /** The version code that cmd 602 offers; raise it above the app's versionCode to offer an update. */
    public static int appVersionCode = 1;

    /** The door sensor's battery in percent (cmd 517); reset restores 80. */
    public static int doorBattery = 80;

    /** The temperature sensor's mean in °C and its swing over the day and week; reset restores 21 and 4. */
    public static double temperature = 21, temperatureSwing = 4;

    /**
     * A command the server drops unanswered, as a failing network would: HTTP closes the connection, the UDP network
     * check (cmd 1) gets no reply. 0 for none; reset() clears it.
     */
    public static volatile int droppedCmd;

    /** This machine's address the server binds, from the system property server.address; stubs/hosts names it. */
    static final String ADDRESS = System.getProperty("server.address", "127.0.0.1");
    private static final Random random = new Random();
    private static HttpServer http;
    private static DatagramSocket udp;
    private static ExecutorService pool;
    private static JSONObject devices;                       // sn -> device state
    private static JSONObject accounts = new JSONObject();   // email -> account
    private static final Map<String, String> sessions = new HashMap<>();   // cookie token -> email
    private static final Map<String, byte[]> files = new HashMap<>();      // served path -> bytes
    private static JSONArray feedback = new JSONArray();

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        if (devices == null) {
            loadDevices();
        }
        sessions.clear();
        try {
            http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
            http.createContext("/", CloudServer::handle);
            pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "cloud-http");
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(pool);
            http.start();
            udp = new DatagramSocket(new InetSocketAddress(ADDRESS, 5000));
            Thread thread = new Thread(CloudServer::networkCheck, "cloud-udp");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
    }

    /** Forgets accounts, sessions, uploads and feedback, and reloads the devices from devices.json. */
    public static synchronized void reset() {
        accounts = new JSONObject();
        sessions.clear();
        files.clear();
        feedback = new JSONArray();
        doorBattery = 80;
        temperature = 21;
        temperatureSwing = 4;
        droppedCmd = 0;
        loadDevices();
    }

    /** Drops every login session, as a server restart would; the app's next 500, 511 or 514 then gets 401. */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    /** Creates an account as cmd 109 would; password is the app's MD5 of the typed password. */
    public static synchronized void addAccount(String email, String password, String name) {
        try {
            accounts.put(email, newAccount(password, name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the whole state: {"accounts":{email:{password,name,regid,avatar,devices,...}},"devices":{sn:{...}},"feedback":[...]}. */
    public static synchronized JSONObject snapshot() {
        try {
            applyDueTimers();
            return new JSONObject(new JSONObject().put("accounts", accounts).put("devices", devices)
                    .put("feedback", feedback).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plug was bound to the account with this regid (device-local cmd 005). */
    public static synchronized void bindDevice(String regid, String sn) {
        try {
            JSONObject device = devices().optJSONObject(sn);
            Iterator<String> emails = accounts.keys();
            while (device != null && emails.hasNext()) {
                JSONObject account = accounts.getJSONObject(emails.next());
                if (account.getString("regid").equals(regid)) {
                    device.put("line", 1);
                    JSONArray owned = account.getJSONArray("devices");
                    if (!contains(owned, sn)) {
                        owned.put(sn);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plug was switched directly over the LAN; port 0 means all ports. */
    public static synchronized void switchPort(String sn, int port, int state) {
        try {
            JSONObject device = devices().optJSONObject(sn);
            if (device != null) {
                setSwitch(device, port, state);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The load on the port changed; watt in mW. */
    public static synchronized void setWatt(String sn, int port, int watt) {
        try {
            JSONObject device = devices().optJSONObject(sn);
            if (device != null) {
                device.getJSONArray("watt").put(port, watt);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plug's firmware was upgraded. */
    public static synchronized void setVersion(String sn, String ver) {
        try {
            JSONObject device = devices().optJSONObject(sn);
            if (device != null) {
                device.put("ver", ver);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject devices() {
        if (devices == null) {
            loadDevices();
        }
        return devices;
    }

    private static void loadDevices() {
        try (InputStream in = CloudServer.class.getResourceAsStream("devices.json")) {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            devices = new JSONObject();
            for (int i = 0; i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                int ports = device.getInt("ports");
                JSONArray on = new JSONArray();
                JSONArray timers = new JSONArray();
                JSONArray off = new JSONArray();
                for (int p = 0; p < ports; p++) {
                    on.put(1);
                    timers.put(new JSONObject());
                    off.put(0);
                }
                device.put("line", device.getBoolean("bound") ? 1 : 0).put("switch", on).put("timers", timers)
                        .put("rules", new JSONArray()).put("master", new JSONArray("[2,2,2,2,2,2]")).put("limit", 0)
                        .put("reboot", new JSONObject().put("en", 0).put("port", off));
                devices.put(device.getString("sn"), device);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("devices.json", e);
        }
    }

    private static JSONObject newAccount(String password, String name) throws JSONException {
        JSONArray owned = new JSONArray();
        Iterator<String> sns = devices().keys();
        while (sns.hasNext()) {
            String sn = sns.next();
            if (devices.getJSONObject(sn).getBoolean("bound")) {
                owned.put(sn);
            }
        }
        return new JSONObject().put("password", password).put("name", name).put("avatar", "")
                .put("regid", UUID.randomUUID().toString().replace("-", "").substring(0, 16)).put("devices", owned);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1" : host) + (host != null && host.contains(":") ? "" : ":80");
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> upload = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(contentType, body, params, upload);
        } else if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] reply;
        if (params.containsKey("cmd") && Integer.parseInt(params.get("cmd").trim()) == droppedCmd) {
            exchange.close();
            return;
        }
        if (params.containsKey("cmd")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher token = Pattern.compile("SESSION=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
            JSONObject answer;
            synchronized (CloudServer.class) {
                answer = answer(Integer.parseInt(params.get("cmd").trim()), params.get("json"), base, base + "//services/ajax.html",
                        token.find() ? sessions.get(token.group(1)) : null, exchange.getResponseHeaders(), upload);
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        } else {
            synchronized (CloudServer.class) {
                reply = files.get(path);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Splits a multipart/form-data body into its text fields and its files (bytes under the part's name). */
    private static void multipart(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> upload) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                upload.put(name.group(1), content);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** Answers one command from the state: {"code":…,"data":…}. */
    private static JSONObject answer(int cmd, String text, String base, String url, String email,
                                     Headers out, Map<String, byte[]> upload) {
        JSONObject reply = new JSONObject();
        try {
            applyDueTimers();
            JSONObject json = new JSONObject(text == null ? "{}" : text);
            String user = json.optString("username");
            JSONObject account = accounts.optJSONObject(user);
            JSONObject session = email == null ? null : accounts.optJSONObject(email);
            JSONObject device = devices().optJSONObject(json.optString("sn"));
            int code = 200;
            Object data = null;
            if (device == null && ",120,200,201,202,203,204,206,510,512,514,515,516,517,521,522,".contains("," + cmd + ",")) {
                return reply.put("code", (cmd == 514 || cmd == 120) && session == null ? 401 : 400);
            }
            switch (cmd) {
                case 100: // the account's server
                    if (account == null) {
                        code = 402;
                    } else {
                        data = new JSONObject().put("url", url);
                    }
                    break;
                case 102: // login key
                    if (account == null) {
                        code = 402;
                    } else {
                        account.put("key", Long.toHexString(random.nextLong()));
                        data = new JSONObject().put("key", account.getString("key"));
                    }
                    break;
                case 103: // login: password = md5(md5 + key)
                    data = new JSONObject();
                    String expected = account == null ? null : json.optInt("nocheck") == 1 ? account.getString("password")
                            : md5(account.getString("password") + account.optString("key"));
                    if (expected == null || !expected.equalsIgnoreCase(json.optString("password"))) {
                        code = 402;
                    } else {
                        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                        sessions.put(token, user);
                        out.add("Set-Cookie", "SESSION=" + token + "; Path=/");
                        data = new JSONObject().put("regid", account.getString("regid")).put("name", account.getString("name"))
                                .put("url", url).put("avatar", account.getString("avatar"));
                    }
                    break;
                case 109: // sign up
                    if (account != null) {
                        code = 430;
                    } else {
                        accounts.put(user, newAccount(json.getString("password"), json.optString("name")));
                    }
                    break;
                case 113: // forgot password: a code is "mailed"
                    if (account == null) {
                        code = 402;
                    } else {
                        account.put("code", String.format("%06d", random.nextInt(1000000)));
                        // The code is only printed to standard output here; no mail is sent.
                        System.out.println("CloudServer: reset code for " + user + " is " + account.getString("code"));
                    }
                    break;
                case 118: // change password; auth = the mailed code or md5 of the current password
                    String auth = json.optString("auth");
                    if (account == null) {
                        code = 400;
                    } else if (auth.equals(account.optString("code", null)) || auth.equalsIgnoreCase(account.getString("password"))) {
                        account.put("password", json.getString("password")).remove("code");
                    } else {
                        code = 402;
                    }
                    break;
                case 117: // nickname
                    if (account == null) {
                        code = 400;
                    } else {
                        account.put("name", json.optString("name"));
                    }
                    break;
                case 115: // feedback
                    feedback.put(json);
                    break;
                case 602: // app version, with the package it offers
                    String apk = "/download/" + json.optString("package") + "-" + appVersionCode + ".apk";
                    // The file served at the offered URL is a short line of text, not an
                    // installable package.
                    files.put(apk, ("stand-in package " + json.optString("package") + " versionCode " + appVersionCode)
                            .getBytes(StandardCharsets.UTF_8));
                    data = new JSONObject().put("versioncode", appVersionCode).put("url", base + apk);
                    break;
                case 226: // avatar upload
                    data = new JSONObject();
                    if (session == null || !upload.containsKey("image")) {
                        code = 401;
                    } else {
                        String image = "/avatar/" + session.getString("regid") + "-" + files.size() + ".tmp";
                        files.put(image, upload.get("image"));
                        session.put("avatar", base + image);
                        data = new JSONObject().put("url", base + image);
                    }
                    break;
                case 500: // device list
                    if (session == null) {
                        code = 401;
                        break;
                    }
                    JSONArray list = new JSONArray();
                    JSONArray owned = session.getJSONArray("devices");
                    for (int i = 0; i < owned.length(); i++) {
                        JSONObject one = devices.getJSONObject(owned.getString(i));
                        if (json.optString("dev").equals("all") || json.optString("dev").equals(owned.getString(i))) {
                            list.put(new JSONObject().put("sn", one.getString("sn")).put("sak", one.getString("sak"))
                                    .put("mac", one.getString("mac")).put("ip", one.getString("ip"))
                                    .put("name", one.getString("name")).put("ver", one.getString("ver"))
                                    .put("line", one.getInt("line")).put("register", 1).put("pname", one.getJSONArray("pname")));
                        }
                    }
                    data = new JSONObject().put("url", url).put("dev", list);
                    break;
                case 511: // live power and switch state, watt in mW
                    if (session == null) {
                        code = 401;
                        break;
                    }
                    JSONArray states = new JSONArray();
                    JSONArray asked = json.getJSONArray("sn");
                    for (int i = 0; i < asked.length(); i++) {
                        JSONObject one = devices.optJSONObject(asked.getString(i));
                        if (one != null && one.getInt("line") == 1) {
                            JSONArray watt = new JSONArray();
                            for (int p = 0; p < one.getInt("ports"); p++) {
                                watt.put(one.getJSONArray("switch").getInt(p) == 1 ? one.getJSONArray("watt").getInt(p) : 0);
                            }
                            states.put(new JSONObject().put("sn", one.getString("sn")).put("online", 1).put("watt", watt)
                                    .put("switch", one.getJSONArray("switch")));
                        }
                    }
                    data = states;
                    break;
                case 120: // remove the device from the account
                    if (session == null) {
                        code = 401;
                    } else {
                        JSONArray kept = new JSONArray();
                        JSONArray mine = session.getJSONArray("devices");
                        for (int i = 0; i < mine.length(); i++) {
                            if (!mine.getString(i).equals(device.getString("sn"))) {
                                kept.put(mine.getString(i));
                            }
                        }
                        session.put("devices", kept);
                    }
                    break;
                case 200: // switch
                    setSwitch(device, json.getInt("port"), json.getInt("state"));
                    break;
                case 201: // rename the device (port 0) or a socket
                    if (json.getInt("port") == 0) {
                        device.put("name", json.getString("name"));
                    } else {
                        device.getJSONArray("pname").put(json.getInt("port") - 1, json.getString("name"));
                    }
                    break;
                case 202: // master / slave
                    device.put("master", json.getJSONArray("master")).put("limit", json.getInt("limit"));
                    break;
                case 512:
                    data = new JSONObject().put("limit", device.getInt("limit")).put("master", device.getJSONArray("master"));
                    break;
                case 203: // add (0), edit (1) or delete (2) a rule
                    JSONArray rules = device.getJSONArray("rules");
                    JSONArray result = new JSONArray();
                    JSONObject rule = new JSONObject().put("id", json.getInt("id")).put("en", json.getInt("en"))
                            .put("port", json.getJSONArray("port")).put("day", json.getInt("day"))
                            .put("time", json.getInt("time")).put("week", json.getJSONArray("week"));
                    boolean found = false;
                    for (int i = 0; i < rules.length(); i++) {
                        if (rules.getJSONObject(i).getInt("id") != rule.getInt("id")) {
                            result.put(rules.getJSONObject(i));
                        } else if (json.getInt("mode") == 1) {
                            result.put(rule);
                            found = true;
                        }
                    }
                    if (json.getInt("mode") == 0 || json.getInt("mode") == 1 && !found) {
                        result.put(rule);
                    }
                    device.put("rules", result);
                    break;
                case 514:
                    if (session == null) {
                        code = 401;
                    } else {
                        data = new JSONObject().put("rule", device.getJSONArray("rules"));
                    }
                    break;
                case 204: // countdown: start is local wall-clock seconds, delay 0 cancels; port 0 = all ports
                    JSONObject timer = json.getInt("delay") == 0 ? new JSONObject() : new JSONObject()
                            .put("delay", json.getInt("delay")).put("start", json.getInt("start")).put("switch", json.getInt("switch"));
                    for (int p = 0; p < device.getInt("ports"); p++) {
                        if (json.getInt("port") == 0 || json.getInt("port") == p + 1) {
                            device.getJSONArray("timers").put(p, timer);
                        }
                    }
                    break;
                case 515:
                    data = new JSONObject().put("port", device.getJSONArray("timers"));
                    break;
                case 206: // reboot on network loss
                    device.put("reboot", new JSONObject().put("en", json.getInt("en")).put("port", json.getJSONArray("port")));
                    break;
                case 516:
                    data = device.getJSONObject("reboot");
                    break;
                case 510: // energy in mWh, newest first
                    JSONArray rows = new JSONArray();
                    for (int p = 0; p < device.getInt("ports"); p++) {
                        JSONArray row = new JSONArray();
                        for (int j = 0; j < size(json.getInt("type")); j++) {
                            row.put(energy(device, p, json.getInt("type"), back(json.getInt("type"), json.getLong("time"), j)));
                        }
                        rows.put(row);
                    }
                    data = new JSONObject().put("type", json.getInt("type")).put("watt", rows);
                    break;
                case 517: // live sensor readings
                    JSONArray sensors = new JSONArray();
                    JSONArray ids = device.optJSONArray("sensors");
                    long now = System.currentTimeMillis() / 1000;
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject reading = new JSONObject().put("id", ids.getInt(i)).put("data", sensor(ids.getInt(i), now));
                        // Sensors with id 20 or more carry a battery level, fixed at 65 except for
                        // id 21, which follows doorBattery rather than any reported level.
                        sensors.put(ids.getInt(i) >= 20 ? reading.put("batt", ids.getInt(i) == 21 ? doorBattery : 65) : reading);
                    }
                    data = new JSONObject().put("sn", device.getString("sn")).put("sensor", sensors);
                    break;
                case 521: // sensor history, newest first; air quality in tenths of a level, as the app's chart reads it
                    JSONArray content = new JSONArray();
                    int type = json.getInt("type");
                    for (int j = 0; j < size(type); j++) {
                        long start = back(type, json.getLong("time"), j);
                        long current = System.currentTimeMillis() / 1000;
                        content.put(start > current ? 0 : sensor(json.getInt("id"), Math.min((start + next(type, start)) / 2, current))
                                * (json.getInt("id") == 5 ? 10 : 1));
                    }
                    data = new JSONObject().put("type", type).put("content", content);
                    break;
                case 522: // door events, newest first, paged by index (from 1) and number
                    data = new JSONObject().put("event", doorEvents(json.getInt("id"),
                            (json.getInt("index") - 1) * json.getInt("number"), json.getInt("number")));
                    break;
                default:
                    code = 400;
            }
            reply.put("code", code);
            if (data != null) {
                reply.put("data", data);
            }
        } catch (JSONException e) {
            try {
                reply.put("code", 400).put("data", new JSONObject());
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        return reply;
    }

    private static void setSwitch(JSONObject device, int port, int state) throws JSONException {
        for (int p = 0; p < device.getInt("ports"); p++) {
            if (port == 0 || port == p + 1) {
                device.getJSONArray("switch").put(p, state);
            }
        }
    }

    /** Switches the ports whose countdown has ended (timer start is local wall-clock seconds). */
    private static void applyDueTimers() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        Iterator<String> sns = devices().keys();
        while (sns.hasNext()) {
            JSONObject device = devices.getJSONObject(sns.next());
            JSONArray timers = device.getJSONArray("timers");
            for (int p = 0; p < timers.length(); p++) {
                JSONObject timer = timers.getJSONObject(p);
                if (timer.length() > 0 && timer.getLong("start") - TimeZone.getDefault().getRawOffset() / 1000
                        + timer.getLong("delay") <= now) {
                    device.getJSONArray("switch").put(p, timer.getInt("switch"));
                    timers.put(p, new JSONObject());
                }
            }
        }
    }

    private static int size(int type) {
        return type == 0 ? 24 : type == 1 ? 30 : 12;
    }

    /** Start of the j-th period back from time: hours from the hour holding time, days and months from the one before. */
    private static long back(int type, long time, int j) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        calendar.add(type == 0 ? Calendar.HOUR_OF_DAY : type == 1 ? Calendar.DATE : Calendar.MONTH, type == 0 ? -j : -j - 1);
        return calendar.getTimeInMillis() / 1000;
    }

    private static long next(int type, long start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start * 1000);
        calendar.add(type == 0 ? Calendar.HOUR_OF_DAY : type == 1 ? Calendar.DATE : Calendar.MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /** mWh used by one port in the period starting at start: a daily curve scaled by the port's rated power (mW). */
    private static long energy(JSONObject device, int port, int type, long start) throws JSONException {
        long sum = 0;
        // Energy here comes from the port's rated watt and a daily sine curve, not from anything a
        // plug measured; hours after the current second add nothing.
        for (long hour = start; hour < next(type, start) && hour <= System.currentTimeMillis() / 1000; hour += 3600) {
            double local = ((hour + TimeZone.getDefault().getOffset(hour * 1000) / 1000) % 86400) / 3600.0;
            double share = (0.5 + 0.5 * Math.sin(2 * Math.PI * (local + 3 * port + (device.getString("sn").hashCode() & 7)) / 24))
                    * (0.8 + 0.2 * Math.sin(2 * Math.PI * hour / 86400 / 7));
            sum += Math.round(device.getJSONArray("watt").getInt(port) * share);
        }
        return sum;
    }

    /** A sensor's reading at second t in the app's encoding: (°C+100)·10, %·10, lux·10, dB·10, level 1-3, mbar·10, or the last event's time. */
    private static long sensor(int id, long t) throws JSONException {
        // Readings are computed from the clock alone, so every device with the same sensor id
        // gives the same value at the same second.
        double hour = ((t + TimeZone.getDefault().getOffset(t * 1000) / 1000) % 86400) / 3600.0;
        double day = Math.sin(2 * Math.PI * (hour - 9) / 24) + 0.5 * Math.sin(2 * Math.PI * t / 86400 / 7);
        switch (id) {
            case 1:
                return Math.round((temperature + temperatureSwing * day + 100) * 10);
            case 2:
                return Math.round((50 - 12 * day) * 10);
            case 3:
                return Math.round(Math.max(0, (500 + 150 * Math.sin(2 * Math.PI * t / 86400 / 7)) * Math.sin(Math.PI * (hour - 6) / 12)) * 10);
            case 4:
                return Math.round((40 + 8 * day) * 10);
            case 5:
                return day > 1 ? 3 : day > 0.3 ? 2 : 1;
            case 6:
                return Math.round((1013 + 6 * Math.sin(2 * Math.PI * t / 259200.0)) * 10);
            case 21:
                return doorEvents(21, 0, 1).getJSONObject(0).getLong("time");
            default:
                return t / 1200 * 1200;
        }
    }

    /** The door opens every half hour and closes two minutes later; events newest first. */
    private static JSONArray doorEvents(int id, int skip, int number) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONArray events = new JSONArray();
        int index = 0;
        for (long open = now / 1800 * 1800; events.length() < number; open -= 1800) {
            for (int state = 0; state < 2 && events.length() < number; state++) {
                long time = state == 0 ? open + 120 : open;
                if (time <= now && index++ >= skip) {
                    events.put(new JSONObject().put("state", state).put("time", time));
                }
            }
        }
        return events;
    }

    /** UDP network check: "V3"{"cmd":"1","regid"} is answered with two bytes and the URL-encoded {"code","url","port"}. */
    private static void networkCheck() {
        DatagramSocket socket = udp;
        byte[] buffer = new byte[1024];
        while (socket != null && !socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(text.substring(text.indexOf('{')));
                if (request.optInt("cmd", -1) == droppedCmd) {
                    continue;
                }
                boolean known = false;
                synchronized (CloudServer.class) {
                    Iterator<String> emails = accounts.keys();
                    while (emails.hasNext()) {
                        known |= accounts.getJSONObject(emails.next()).getString("regid").equals(request.optString("regid"));
                    }
                }
                String json = new JSONObject().put("code", known ? 200 : 401).put("url", "server.vendor.example")
                        .put("port", socket.getLocalPort()).toString();
                byte[] reply = ("V3" + URLEncoder.encode(json, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException | JSONException | StringIndexOutOfBoundsException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
