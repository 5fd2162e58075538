package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's back end: SMS codes, registration, login and sessions, passwords, profile,
 * feedback, message rows and the push queue.
 */
class Accounts {

    private static final Pattern PHONE = Pattern.compile("[1][3578]\\d{9}");
    private static final Pattern PASSWORD = Pattern.compile("[^\\f\\n\\r\\t\\u4E00-\\u9FA5]{6,16}");
    private static final Pattern PIN = Pattern.compile("\\d{6}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ExchangeServer s;
    /** SMS codes by phone + "/" + purpose (0 register, 1 SMS login, 2 login password, 3 transaction password). */
    private final Map<String, String> codes = new HashMap<>();
    /** Feedback kept as {phone or "", time, text}. */
    private final List<String[]> feedback = new ArrayList<>();

    private Accounts(ExchangeServer s) {
        this.s = s;
    }

    static void install(ExchangeServer s) {
        Accounts a = new Accounts(s);
        for (JsonElement e : s.data().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            s.messages.add(new ExchangeServer.Msg(s.nextId(), null, m.get("type").getAsInt(),
                    m.get("title").getAsString(), m.get("text").getAsString(), m.get("createTime").getAsString(),
                    null, m.has("linkUrl") ? m.get("linkUrl").getAsString() : ""));
        }
        s.route("/api/verify_code", true, a::verifyCode);
        s.route("/api/register", true, a::register);
        s.route("/api/mobile_login", true, a::login);
        s.route("/api/mobile_logout", true, a::logout);
        s.route("/api/upload_push_id", true, a::uploadPushId);
        s.route("/api/check_phonenumber_for_check", true, a::checkPhone);
        s.route("/api/reset_password", true, a::resetPassword);
        s.route("/api/check_password", true, a::checkPassword);
        s.route("/api/change_password", true, a::changePassword);
        s.route("/api/set_transaction_password", true, a::setTransactionPassword);
        s.route("/api/personal_info", true, a::personalInfo);
        s.route("/api/change_personal_info", true, a::changePersonalInfo);
        s.route("/api/feedback", true, a::feedback);
        s.route("/api/get_unread_msg_amount", false, a::unread);
        s.route("/api/get_message_list", true, a::messageList);
        s.route("/api/set_read_msg", false, a::setRead);
        s.route("/push/poll", false, r -> s.takePushes(r.need("pushId")));
    }

    // ---- SMS codes, registration, login ----

    /** type 0 register, 1 SMS login, 2 reset login password, 3 reset transaction password. */
    private Object verifyCode(Req r) throws ApiError {
        String phone = phone(r);
        String type = r.need("type");
        if (!type.matches("[0-3]")) {
            throw new ApiError(1, "验证码类型有误");
        }
        boolean registered = s.users.containsKey(phone);
        if (type.equals("0") && registered) {
            throw new ApiError(4, "该手机号已注册");
        }
        if ((type.equals("2") || type.equals("3")) && !registered) {
            throw new ApiError(11, "该手机号尚未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        s.sendSms(phone, code);
        return new JsonObject();
    }

    /** Takes a code asked for by register or by SMS login (fast registration). */
    private Object register(Req r) throws ApiError {
        String phone = phone(r);
        if (s.users.containsKey(phone)) {
            throw new ApiError(4, "该手机号已注册");
        }
        String key = codeKey(phone, r.need("telVerifyCode"), "0", "1");
        User u = new User(s.nextId(), phone, loginPassword(r.need("loginPassword")));
        s.users.put(phone, u);
        codes.remove(key);
        return session(u, r);
    }

    /** By loginPassword or by telVerifyCode; code 11 for a phone not registered. */
    private Object login(Req r) throws ApiError {
        String phone = phone(r);
        User u = s.users.get(phone);
        String password = r.param("loginPassword");
        if (password != null && !password.isEmpty()) {
            if (u == null) {
                throw new ApiError(11, "该手机号尚未注册");
            }
            if (!u.checkLoginPassword(password)) {
                throw new ApiError(6, "密码错误");
            }
        } else {
            String key = codeKey(phone, r.need("telVerifyCode"), "1");
            if (u == null) {
                // the code stays valid for the fast registration that follows
                throw new ApiError(11, "该手机号尚未注册");
            }
            codes.remove(key);
        }
        return session(u, r);
    }

    private Object logout(Req r) {
        User u = s.currentUser(r);
        String pushId = r.param("token");
        if (u != null && (pushId == null || pushId.equals(u.pushId))) {
            u.pushId = null;
        }
        s.closeSession(r.sessionToken);
        return new JsonObject();
    }

    private Object uploadPushId(Req r) throws ApiError {
        bindPush(s.user(r), r.need("token"));
        return new JsonObject();
    }

    // ---- passwords ----

    /** type 1 login password reset, 2 transaction password reset: checks the SMS code only. */
    private Object checkPhone(Req r) throws ApiError {
        String phone = phone(r);
        String purpose = resetPurpose(r);
        registered(phone);
        codeKey(phone, r.need("telVerifyCode"), purpose);
        return new JsonObject();
    }

    /** type 1 login password (replies a new session token), 2 transaction password; both by SMS code. */
    private Object resetPassword(Req r) throws ApiError {
        String phone = phone(r);
        String purpose = resetPurpose(r);
        User u = registered(phone);
        String key = codeKey(phone, r.need("telVerifyCode"), purpose);
        if (purpose.equals("2")) {
            u.setLoginPassword(loginPassword(r.need("password")));
            codes.remove(key);
            return session(u, r);
        }
        u.setPayPassword(pin(r.need("password")));
        codes.remove(key);
        return new JsonObject();
    }

    /** type 1 login password, 2 transaction password. */
    private Object checkPassword(Req r) throws ApiError {
        User u = s.user(r);
        checkOld(u, r.need("type"), r.need("password"));
        return new JsonObject();
    }

    private Object changePassword(Req r) throws ApiError {
        User u = s.user(r);
        String type = r.need("type");
        checkOld(u, type, r.need("oldPassword"));
        if (type.equals("1")) {
            u.setLoginPassword(loginPassword(r.need("newPassword")));
        } else {
            u.setPayPassword(pin(r.need("newPassword")));
        }
        return new JsonObject();
    }

    /** First transaction password (6 digits) in {@code password}. */
    private Object setTransactionPassword(Req r) throws ApiError {
        User u = s.user(r);
        if (u.hasPayPassword()) {
            throw new ApiError(10, "交易密码已设置");
        }
        u.setPayPassword(pin(r.need("password")));
        return new JsonObject();
    }

    private void checkOld(User u, String type, String password) throws ApiError {
        if (type.equals("1")) {
            if (!u.checkLoginPassword(password)) {
                throw new ApiError(6, "密码错误");
            }
        } else if (type.equals("2")) {
            if (!u.hasPayPassword()) {
                throw new ApiError(10, "尚未设置交易密码");
            }
            if (!u.checkPayPassword(password)) {
                throw new ApiError(6, "交易密码错误");
            }
        } else {
            throw new ApiError(1, "密码类型有误");
        }
    }

    // ---- profile, feedback ----

    private Object personalInfo(Req r) throws ApiError {
        User u = s.user(r);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("nickName", u.nickName);
        info.put("gender", u.gender);
        info.put("avatar", u.avatar);
        info.put("isPaymentPwdSeted", u.hasPayPassword() ? "1" : "0");
        return info;
    }

    /** {@code nickname} (2-12 characters, no spaces) or {@code gender} ("0"/"1"/"2"). */
    private Object changePersonalInfo(Req r) throws ApiError {
        User u = s.user(r);
        String nickname = r.param("nickname");
        String gender = r.param("gender");
        if (nickname == null && gender == null) {
            throw new ApiError(1, "缺少参数nickname");
        }
        if (nickname != null) {
            int n = nickname.codePointCount(0, nickname.length());
            if (n < 2 || n > 12 || nickname.matches(".*\\s.*")) {
                throw new ApiError(1, "请输入正确的昵称");
            }
        }
        if (gender != null && !gender.matches("[012]")) {
            throw new ApiError(1, "性别有误");
        }
        if (nickname != null) {
            u.nickName = nickname;
        }
        if (gender != null) {
            u.gender = gender;
        }
        return new JsonObject();
    }

    private Object feedback(Req r) throws ApiError {
        String text = r.need("suggestion");
        if (text.trim().isEmpty()) {
            throw new ApiError(1, "请填写意见信息");
        }
        if (text.length() > 300) {
            throw new ApiError(1, "意见内容不能超过300字");
        }
        User u = s.currentUser(r);
        feedback.add(new String[] {u == null ? "" : u.phone, ExchangeServer.time(System.currentTimeMillis()), text});
        return new JsonObject();
    }

    // ---- messages ----

    /** Unread rows per type; nothing is unread for a caller not logged in. */
    private Object unread(Req r) {
        User u = s.currentUser(r);
        int[] count = new int[4];
        if (u != null) {
            for (ExchangeServer.Msg m : s.messages) {
                if (visible(m, u) && !m.isReadBy(u) && m.type >= 1 && m.type <= 3) {
                    count[m.type]++;
                }
            }
        }
        Map<String, Integer> amounts = new LinkedHashMap<>();
        amounts.put("tradeMsg", count[1]);
        amounts.put("activityMsg", count[2]);
        amounts.put("systemMsg", count[3]);
        return amounts;
    }

    /** Newest first; {@code startRow} = createTime of the last row seen. Trade messages need a login. */
    private Object messageList(Req r) throws ApiError {
        int type = number(r.need("type"));
        if (type < 1 || type > 3) {
            throw new ApiError(1, "消息类型有误");
        }
        User u = type == 1 ? s.user(r) : s.currentUser(r);
        int pageSize = r.param("pagesize") == null ? 20 : number(r.param("pagesize"));
        String startRow = r.param("startRow");
        List<ExchangeServer.Msg> rows = new ArrayList<>();
        for (ExchangeServer.Msg m : s.messages) {
            if (m.type == type && visible(m, u)) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((ExchangeServer.Msg m) -> m.createTime)
                .thenComparing(m -> Long.parseLong(m.rowId)).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (ExchangeServer.Msg m : rows) {
            if (page.size() >= pageSize) {
                break;
            }
            if (startRow != null && !startRow.isEmpty() && m.createTime.compareTo(startRow) >= 0) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("rowId", m.rowId);
            item.put("msgType", m.type);
            item.put("title", m.title);
            item.put("msg", m.text);
            item.put("createTime", m.createTime);
            item.put("orderId", m.orderId);
            item.put("linkUrl", m.linkUrl);
            item.put("readState", u != null && !m.isReadBy(u) ? "1" : "0");
            page.add(item);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("data", page);
        list.put("totalCount", rows.size());
        return list;
    }

    private Object setRead(Req r) throws ApiError {
        User u = s.user(r);
        String rowId = r.need("rowId");
        for (ExchangeServer.Msg m : s.messages) {
            if (m.rowId.equals(rowId) && visible(m, u)) {
                if (m.user == null) {
                    m.readBy.add(u.id);
                } else {
                    m.read = true;
                }
                return new JsonObject();
            }
        }
        throw new ApiError(9, "消息不存在");
    }

    private static boolean visible(ExchangeServer.Msg m, User u) {
        return m.user == null || m.user == u;
    }

    // ---- helpers ----

    /** Opens a session, ties the push id sent as {@code token} to the user, replies {"token": session}. */
    private Object session(User u, Req r) {
        bindPush(u, r.param("token"));
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("token", s.openSession(u));
        return reply;
    }

    /** A push id belongs to one user at a time. */
    private void bindPush(User u, String pushId) {
        if (pushId == null || pushId.isEmpty()) {
            return;
        }
        for (User other : s.users.values()) {
            if (pushId.equals(other.pushId)) {
                other.pushId = null;
            }
        }
        u.pushId = pushId;
    }

    private String codeKey(String phone, String code, String... purposes) throws ApiError {
        for (String purpose : purposes) {
            String key = phone + "/" + purpose;
            if (code.equals(codes.get(key))) {
                return key;
            }
        }
        throw new ApiError(5, "短信验证码错误");
    }

    /** Reset type 1 (login) and 2 (transaction) map to the SMS purposes 2 and 3. */
    private static String resetPurpose(Req r) throws ApiError {
        String type = r.need("type");
        if (type.equals("1")) {
            return "2";
        }
        if (type.equals("2")) {
            return "3";
        }
        throw new ApiError(1, "密码类型有误");
    }

    private User registered(String phone) throws ApiError {
        User u = s.users.get(phone);
        if (u == null) {
            throw new ApiError(11, "该手机号尚未注册");
        }
        return u;
    }

    private static String phone(Req r) throws ApiError {
        String phone = r.need("telephone");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(1, "手机号码格式有误");
        }
        return phone;
    }

    private static String loginPassword(String password) throws ApiError {
        if (!PASSWORD.matcher(password).matches()) {
            throw new ApiError(1, "密码不符合要求,请重新设置");
        }
        return password;
    }

    private static String pin(String pin) throws ApiError {
        if (!PIN.matcher(pin).matches()) {
            throw new ApiError(1, "交易密码须为6位数字");
        }
        return pin;
    }

    private static int number(String text) throws ApiError {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数格式有误");
        }
    }
}
