// Replacement of the app's backend server, which cannot be had: a small HTTP server on this
// machine that answers every path the app calls, in the shapes the app reads, from its own state
// in memory (seeded from stubs/backend-data.json). OTPs are printed to its log.
// Start it alone: see README.md. Tests start it in-process on a free port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    static final String OK = "1", REFUSED = "0", NO_SESSION = "25";
    static final String[] APPS = {"", "Hair Style", "Fashion Style"};

    static class User {
        int id;
        String name, mobile, password, referralCode, token, otp;
        User referrer;
        final List<JSONObject> recharges = new ArrayList<>(), wallet = new ArrayList<>(), transfers = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>(), chat = new ArrayList<>();
    }

    private final JSONObject data;
    private final File imageDir;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Integer> reports = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpServer server;
    /** The last OTP sent to each mobile number, as printed in the log. */
    public final Map<String, String> sentOtps = new HashMap<>();
    /** The picture sent with each wallet request, by the request's id. */
    public final Map<String, byte[]> walletPictures = new HashMap<>();

    public BackendServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        imageDir = new File(dataFile.getParentFile(), "images");
        JSONObject first = data.getJSONObject("first_user");
        User santa = newUser(first.getString("name"), first.getString("mobile_no"), first.getString("password"), null);
        santa.referralCode = first.getString("referral_code");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/backend-data.json";
        new BackendServer(new File(file)).start(port);
        System.out.println("Backend listening on http://localhost:" + port + "/");
    }

    public int start(int port) throws IOException {
        // Binds to the loopback address only, so only this machine can connect, unlike the remote
        // backend the app normally reaches.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("images/")) {
                File image = new File(imageDir, path.substring("images/".length()));
                if (!image.isFile() || !image.getParentFile().equals(imageDir)) {
                    send(exchange, 404, "image/png", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                }
                return;
            }
            Map<String, String> params = params(exchange);
            JSONObject reply = route(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders().getFirst("Authorization"));
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", reply(false, REFUSED, "Server error: " + e, "").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject route(String method, String path, Map<String, String> p, String auth) throws JSONException {
        switch (path) {
            case "user/register":
                return p.containsKey("user_name") ? register(p) : login(p);
            case "user/verify":
                return verify(p);
            case "user/forgot-password":
                return forgotPassword(p);
            case "user/set-password":
                return setPassword(p);
            case "ads/credit":
                return credit(p);
        }
        User user = null;
        for (User u : users) {
            if (u.token != null && auth != null && auth.equals("Bearer " + u.token)) {
                user = u;
            }
        }
        if (user == null) {
            return reply(false, NO_SESSION, "Your session has expired, please log in again", new JSONArray());
        }
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "ads":
                return taskReport();
            case "recharge":
                return parts.length > 1 ? recharge(user, p) : grouped(user.recharges, "No Recharge History Found");
            case "wallet":
                return parts.length > 1 && parts[1].equals("create") ? walletRequest(user, p) : walletHistory(user, parts.length > 1 ? parts[1] : "");
            case "transfer":
                if (parts.length == 1) {
                    return reply(true, OK, "Transfer history", new JSONArray(user.transfers));
                }
                return parts[1].equals("create") ? transfer(user, p) : transferDetail(user, parts[1]);
            case "downline":
                return downline(user);
            case "top-users":
                return topUsers();
            case "earnings":
                return reply(true, OK, "Earnings", new JSONObject().put("income", income(user))
                        .put("expense", expense(user)).put("balance", balance(user)));
            case "notifications":
                return notifications(parts.length > 1 ? parts[1] : "1");
            case "messages":
                return method.equals("DELETE") ? deleteMessage(user, parts.length > 1 ? parts[1] : "") : list("No personal messages", user.messages);
            case "how-to-earn":
                return howToEarn();
            case "chat":
                return parts.length > 1 ? chatReply(user, p) : chat(user);
        }
        return reply(false, REFUSED, "Unknown path " + path, "");
    }

    // ---- accounts

    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = p.getOrDefault("mobile_no", "");
        User existing = findByMobile(mobile);
        if (existing != null) {
            // OtpActivity's resend repeats the registration while its OTP is still unused.
            return existing.otp != null && existing.password.equals(p.get("password"))
                    ? sendOtp(existing) : reply(false, REFUSED, "This mobile number is already registered", "");
        }
        if (!p.getOrDefault("password", "").equals(p.get("confirm_password"))) {
            return reply(false, REFUSED, "Password do not match", "");
        }
        User referrer = null;
        for (User u : users) {
            if (u.referralCode.equalsIgnoreCase(p.getOrDefault("referrer_code", ""))) {
                referrer = u;
            }
        }
        if (referrer == null) {
            return reply(false, REFUSED, "Unknown referral code", "");
        }
        User user = newUser(p.get("user_name"), mobile, p.get("password"), referrer);
        return sendOtp(user);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        User user = findByMobile(p.getOrDefault("mobile_no", ""));
        if (user == null || !user.password.equals(p.get("password"))) {
            return reply(false, REFUSED, "Invalid mobile number or password", "");
        }
        return sendOtp(user);
    }

    private JSONObject verify(Map<String, String> p) throws JSONException {
        User user = findByMobile(p.getOrDefault("mobile_no", ""));
        if (user == null || user.otp == null || !user.otp.equals(p.get("otp")) || !user.password.equals(p.get("password"))) {
            return reply(false, REFUSED, "Invalid OTP", "");
        }
        user.otp = null;
        user.token = UUID.randomUUID().toString();
        JSONObject ads = data.getJSONObject("ads");
        JSONObject details = new JSONObject().put("id", String.valueOf(user.id)).put("balance", balance(user))
                .put("referral_code", user.referralCode).put("ad_type", ads.getString("ad_type"));
        for (String key : new String[]{"tab1", "tab2", "tab3", "tab4", "tab_other", "tab_other1"}) {
            details.put(key, ads.getJSONArray(key));
        }
        for (String key : new String[]{"current_click", "max_click", "min_ad_second", "max_ad_second"}) {
            details.put(key, ads.getInt(key));
        }
        return reply(true, OK, "Mobile number verified", new JSONObject().put("token", user.token).put("details", details));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        User user = findByMobile(p.getOrDefault("mobile_no", ""));
        return user == null ? reply(false, REFUSED, "This mobile number is not registered", "") : sendOtp(user);
    }

    private JSONObject setPassword(Map<String, String> p) throws JSONException {
        User user = findByMobile(p.getOrDefault("mobile_no", ""));
        if (user == null || user.otp == null || !user.otp.equals(p.get("otp"))) {
            return reply(false, REFUSED, "Invalid OTP", "");
        }
        user.otp = null;
        user.password = p.get("password");
        return reply(true, OK, "Your password has been changed", "");
    }

    private JSONObject sendOtp(User user) throws JSONException {
        user.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentOtps.put(user.mobile, user.otp);
        // The OTP reaches only this log and sentOtps; no SMS goes to the phone, though the reply
        // says it was sent.
        System.out.println("OTP for " + user.mobile + ": " + user.otp);
        return reply(true, OK, "OTP sent to " + user.mobile, new JSONObject().put("mobile_no", user.mobile));
    }

    private User newUser(String name, String mobile, String password, User referrer) throws JSONException {
        User user = new User();
        user.id = nextId++;
        user.name = name;
        user.mobile = mobile;
        user.password = password;
        user.referrer = referrer;
        user.referralCode = "XM" + (1000 + user.id) + (char) ('A' + random.nextInt(26));
        for (int i = 0; i < data.getJSONArray("personal_messages").length(); i++) {
            user.messages.add(dated(new JSONObject().put("id", String.valueOf(nextId++))
                    .put("message", data.getJSONArray("personal_messages").getString(i)).put("status", "0")));
        }
        for (int i = 0; i < data.getJSONArray("admin_chat").length(); i++) {
            user.chat.add(chatLine(data.getJSONArray("admin_chat").getString(i), "1"));
        }
        users.add(user);
        return user;
    }

    private User findByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    // ---- money: income is the referral bonus for each user who joined with this user's code,
    // expense what was accepted from the recharges, wallet requests and transfers.

    int income(User user) throws JSONException {
        int joined = 0;
        for (User u : users) {
            if (u.referrer == user) {
                joined++;
            }
        }
        return joined * data.getInt("referral_bonus");
    }

    int expense(User user) throws JSONException {
        int sum = 0;
        for (List<JSONObject> list : Arrays.asList(user.recharges, user.wallet)) {
            for (JSONObject o : list) {
                sum += o.getInt("amount");
            }
        }
        for (JSONObject o : user.transfers) {
            sum -= o.getInt("amount");
        }
        return sum;
    }

    int balance(User user) throws JSONException {
        return income(user) - expense(user);
    }

    /** The amount asked for, or a refusal when it is not a positive number within the balance. */
    private Object checkAmount(User user, String text) throws JSONException {
        int amount;
        try {
            amount = Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return reply(false, REFUSED, "Enter a valid amount", "");
        }
        if (amount <= 0) {
            return reply(false, REFUSED, "Enter a valid amount", "");
        }
        if (amount > balance(user)) {
            return reply(false, REFUSED, "Insufficient balance: you have Rs. " + balance(user), "");
        }
        return amount;
    }

    private JSONObject recharge(User user, Map<String, String> p) throws JSONException {
        Object amount = checkAmount(user, p.get("amount"));
        if (amount instanceof JSONObject) {
            return (JSONObject) amount;
        }
        String now = time("HH:mm:ss");
        user.recharges.add(dated(new JSONObject().put("id", String.valueOf(nextId++)).put("time", now)
                .put("user_id", String.valueOf(user.id)).put("mobile_no", p.getOrDefault("mobile", ""))
                .put("operator", p.getOrDefault("operator", "")).put("amount", amount).put("remarks", "Recharge")
                .put("response_id", "R" + nextId).put("status", "0").put("refund_date", "").put("refund_time", "")));
        return reply(true, OK, "Recharge of Rs. " + amount + " to " + p.get("mobile") + " is done", "");
    }

    private JSONObject walletRequest(User user, Map<String, String> p) throws JSONException {
        Object amount = checkAmount(user, p.get("amount"));
        if (amount instanceof JSONObject) {
            return (JSONObject) amount;
        }
        if (p.containsKey("image") && !p.get("image").isEmpty()) {
            walletPictures.put(String.valueOf(nextId), Base64.getMimeDecoder().decode(p.get("image")));
        }
        user.wallet.add(dated(new JSONObject().put("id", String.valueOf(nextId++)).put("wallet_name", p.getOrDefault("wallet_name", ""))
                .put("mobile_no", p.getOrDefault("mobile_no", "")).put("amount", amount).put("transaction_amount", "")
                .put("transaction_date", "").put("status", "0")));
        return reply(true, OK, "Your request of Rs. " + amount + " is accepted", "");
    }

    /** pending: requests not paid yet, which the admin pays once they are listed (the reply keeps copies as they stood); transfer: paid ones. */
    private JSONObject walletHistory(User user, String kind) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject o : user.wallet) {
            boolean paid = o.getString("status").equals("1");
            if (kind.isEmpty() || kind.equals("pending") != paid) {
                shown.add(o);
            }
        }
        JSONObject reply = grouped(shown, "No Wallet History Found");
        if (kind.equals("pending")) {
            for (JSONObject o : shown) {
                o.put("status", "1").put("transaction_amount", o.get("amount")).put("transaction_date", time("dd-MM-yyyy"));
            }
        }
        return reply;
    }

    private JSONObject transfer(User user, Map<String, String> p) throws JSONException {
        int app = p.getOrDefault("to_app_id", "").matches("[12]") ? Integer.parseInt(p.get("to_app_id")) : 0;
        if (app == 0) {
            return reply(false, REFUSED, "Select App For Transfer Amount", "");
        }
        Object amount = checkAmount(user, p.get("amount"));
        if (amount instanceof JSONObject) {
            return (JSONObject) amount;
        }
        int before = balance(user);
        String remarks = p.getOrDefault("remarks", "");
        user.transfers.add(dated(new JSONObject().put("id", String.valueOf(nextId++)).put("app", APPS[app]).put("app_name", APPS[app])
                .put("transfer_note", remarks).put("remarks", remarks.isEmpty() ? "null" : remarks)
                .put("before_balance", before).put("amount", "-" + amount).put("after_balance", before - (Integer) amount)
                .put("error_status", "1").put("error_msg", "null")));
        return reply(true, OK, "Rs. " + amount + " sent to " + APPS[app], "");
    }

    /** One transfer; a pending one settles when it is fetched. */
    private JSONObject transferDetail(User user, String id) throws JSONException {
        for (JSONObject o : user.transfers) {
            if (o.getString("id").equals(id)) {
                o.put("error_status", "0");
                return reply(true, OK, "Transfer done", o);
            }
        }
        return reply(false, REFUSED, "Transfer not found", "");
    }

    // ---- lists

    private JSONObject downline(User user) throws JSONException {
        JSONArray list = group(user);
        return reply(true, OK, list.length() == 0 ? "Nobody has joined with your code yet" : "Your group", list);
    }

    /** Who joined with the user's code, each with their own group under "data". */
    private JSONArray group(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (User u : users) {
            if (u.referrer == user) {
                JSONArray own = group(u);
                list.put(new JSONObject().put("name", u.name).put("count", String.valueOf(own.length())).put("data", own));
            }
        }
        return list;
    }

    private JSONObject topUsers() throws JSONException {
        List<User> sorted = new ArrayList<>(users);
        Map<User, Integer> incomes = new HashMap<>();
        for (User u : users) {
            incomes.put(u, income(u));
        }
        sorted.sort((a, b) -> incomes.get(b) - incomes.get(a));
        JSONArray list = new JSONArray();
        for (User u : sorted.subList(0, Math.min(10, sorted.size()))) {
            list.put(new JSONObject().put("name", u.name).put("count", String.valueOf(incomes.get(u))));
        }
        return reply(true, OK, "Top users", list);
    }

    private JSONObject notifications(String tab) throws JSONException {
        String type = tab.equals("2") ? "image" : tab.equals("3") ? "video" : "text";
        JSONArray all = data.getJSONArray("notifications");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getString("type").equals(type)) {
                list.add(dated(new JSONObject(n.toString()).put("id", String.valueOf(i + 1)).put("status", "0")));
            }
        }
        return list("No " + type + " notifications", list);
    }

    private JSONObject deleteMessage(User user, String id) throws JSONException {
        for (JSONObject o : user.messages) {
            if (o.getString("id").equals(id)) {
                user.messages.remove(o);
                return reply(true, OK, "Message deleted", "");
            }
        }
        return reply(false, REFUSED, "Message not found", "");
    }

    private JSONObject howToEarn() throws JSONException {
        JSONArray videos = data.getJSONArray("how_to_earn"), list = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("message", videos.getString(i)));
        }
        return reply(true, OK, "How to earn", list);
    }

    private JSONObject chat(User user) throws JSONException {
        return reply(true, OK, "Chat", new JSONObject().put("data", new JSONArray(user.chat)));
    }

    private JSONObject chatReply(User user, Map<String, String> p) throws JSONException {
        String msg = p.getOrDefault("msg", "").trim();
        if (msg.isEmpty()) {
            return reply(false, REFUSED, "Please type message", "");
        }
        user.chat.add(chatLine(msg, "2"));
        return reply(true, OK, "Message delivered", "");
    }

    // ---- ad reports: type 1 the time after a click, 2 a banner's seconds, 3 a config refresh.
    // They come without the user's token, so the counters are the app's, not a user's.

    private JSONObject credit(Map<String, String> p) throws JSONException {
        reports.merge(p.getOrDefault("type", ""), 1, Integer::sum);
        JSONObject ads = data.getJSONObject("ads"), out = new JSONObject();
        for (String key : new String[]{"tab1", "tab2", "tab3", "tab4", "tab5"}) {
            out.put(key, ads.getJSONArray(key));
        }
        return reply(true, OK, "Report received", out.put("max_click", ads.getInt("max_click")));
    }

    private JSONObject taskReport() throws JSONException {
        int target = data.getJSONObject("ads").getInt("max_click");
        JSONObject out = new JSONObject()
                .put("interstitial_click", String.valueOf(reports.getOrDefault("2", 0)))
                .put("total_interstitial_click", String.valueOf(target))
                .put("click", String.valueOf(reports.getOrDefault("1", 0)))
                .put("total_click", String.valueOf(target))
                .put("interstitial_download", String.valueOf(reports.getOrDefault("3", 0)))
                .put("total_interstitial_download", String.valueOf(target))
                .put("download", String.valueOf(reports.getOrDefault("3", 0)))
                .put("total_download", String.valueOf(target));
        return reply(true, OK, "Task report", out);
    }

    // ---- shapes

    private JSONObject list(String emptyMessage, List<JSONObject> items) throws JSONException {
        return reply(true, OK, items.isEmpty() ? emptyMessage : "List", new JSONArray(items));
    }

    /** Rows grouped by date, {"16-12-2026": [...]}, or [] when there are none. */
    private JSONObject grouped(List<JSONObject> items, String emptyMessage) throws JSONException {
        if (items.isEmpty()) {
            return reply(true, OK, emptyMessage, new JSONArray());
        }
        Map<String, JSONArray> byDate = new LinkedHashMap<>();
        for (JSONObject o : items) {
            byDate.computeIfAbsent(o.getString("date"), k -> new JSONArray()).put(new JSONObject(o.toString()));
        }
        return reply(true, OK, "History", new JSONObject(byDate));
    }

    private JSONObject chatLine(String msg, String userType) throws JSONException {
        return new JSONObject().put("msg", msg).put("user_type", userType).put("date", time("dd MMM yyyy HH:mm"))
                .put("datetime", String.valueOf(System.currentTimeMillis()));
    }

    private JSONObject dated(JSONObject o) throws JSONException {
        return o.put("date", time("dd-MM-yyyy")).put("day", time("dd")).put("month", time("MMM"));
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static JSONObject reply(boolean success, String code, String message, Object data) {
        try {
            return new JSONObject().put("success", String.valueOf(success)).put("code", code).put("message", message).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP

    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            body.write(chunk, 0, n);
        }
        String text = body.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.optString(key));
            }
        } else {
            parseForm(text, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
