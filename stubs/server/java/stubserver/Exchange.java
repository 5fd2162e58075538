package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's back end: merchants and the binding of their member accounts, token and
 * point balances with the token ledger, limit orders matched by price then time, and the market
 * data drawn from the trades. Money is kept in cents of a token, points as whole numbers.
 */
class Exchange {

    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ExchangeServer s;
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    /** Member accounts by exCode + "/" + member account. */
    private final Map<String, Member> members = new HashMap<>();
    /** Balances by user id, made on first use. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Book.Order> orders = new HashMap<>();
    /** Tokens credited to each new user (setting "newUserTokens"). */
    private final long newUserTokens;

    private Exchange(ExchangeServer s) {
        this.s = s;
        JsonObject data = s.data();
        for (JsonElement e : data.getAsJsonArray("merchants")) {
            Merchant m = new Merchant(e.getAsJsonObject());
            merchants.put(m.exCode, m);
        }
        for (JsonElement e : data.getAsJsonArray("memberAccounts")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.points = o.get("points").getAsLong();
            members.put(o.get("exCode").getAsString() + "/" + o.get("uid").getAsString(), m);
        }
        newUserTokens = cents(data.get("newUserTokens").getAsString());
    }

    static void install(ExchangeServer s) {
        Exchange x = new Exchange(s);
        s.route("/api/all_merchant_list", true, x::allMerchants);
        s.route("/api/bind_merchant_list", true, x::boundMerchants);
        s.route("/api/unbind_merchant_list", true, x::unboundMerchants);
        s.route("/api/asset_details", false, x::assetDetails);
        s.route("/api/bind_merchant_action", true, x::bind);
        s.route("/api/assets_daibi", true, x::tokens);
        s.route("/api/assets_daibi_detail", true, x::ledger);
        s.route("/api/asset_merchant_score_detail", true, x::points);
        s.route("/api/confirm_order", true, x::confirmOrder);
        s.route("/api/get_order_list", true, x::orderList);
        s.route("/api/get_order_detail", true, x::orderDetail);
        s.route("/api/order_cancel", true, x::cancel);
        s.route("/api/quotation_list", false, x::quotationList);
        s.route("/api/real_price", false, r -> x.quote(x.merchant(r), System.currentTimeMillis()));
        s.route("/api/top_five", false, x::topFive);
        s.route("/api/market_details", false, x::trend);
        s.route("/web/authorization", false, x::authorizationPage);
        s.route("/web/authorization_back", false,
                r -> Content.page("授权完成", "<p>会员账号授权已提交，正在返回积分交易所。</p>"));
    }

    // ---- merchants and binding ----

    private Object allMerchants(Req r) throws ApiError {
        Account a = account(s.user(r));
        List<Object> list = new ArrayList<>();
        for (Merchant m : merchants.values()) {
            list.add(m.info(a.holdings.containsKey(m.exCode)));
        }
        return page(list);
    }

    private Object boundMerchants(Req r) throws ApiError {
        return boundList(account(s.user(r)));
    }

    private Object unboundMerchants(Req r) throws ApiError {
        Account a = account(s.user(r));
        List<Object> list = new ArrayList<>();
        for (Merchant m : merchants.values()) {
            if (!a.holdings.containsKey(m.exCode)) {
                list.add(m.info(false));
            }
        }
        return page(list);
    }

    private Object assetDetails(Req r) throws ApiError {
        Merchant m = merchant(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("exCode", m.exCode);
        d.put("exName", m.name);
        d.put("exIntroduction", m.json.get("exIntroduction").getAsString());
        d.put("exPurpose", m.json.get("exPurpose").getAsString());
        d.put("increaseNum", m.json.get("increaseNum").getAsFloat());
        return d;
    }

    /** Binds the member account to the user and moves its points into the user's points of that merchant. */
    private Object bind(Req r) throws ApiError {
        Account a = account(s.user(r));
        Merchant m = merchant(r);
        String uid = r.need("externalUid");
        Member member = members.get(m.exCode + "/" + uid);
        if (member == null) {
            throw new ApiError(9, "商家会员账号不存在");
        }
        if (a.holdings.containsKey(m.exCode)) {
            throw new ApiError(10, "您已绑定该商家的会员账号");
        }
        if (member.boundTo != null) {
            throw new ApiError(10, "该会员账号已被其他用户绑定");
        }
        member.boundTo = a.user.id;
        Holding h = new Holding();
        h.points = member.points;
        member.points = 0;
        a.holdings.put(m.exCode, h);
        return boundList(a);
    }

    private Object boundList(Account a) {
        List<Object> list = new ArrayList<>();
        for (Merchant m : merchants.values()) {
            Holding h = a.holdings.get(m.exCode);
            if (h != null) {
                list.add(balance(String.valueOf(h.points), String.valueOf(h.reserved), m.info(true)));
            }
        }
        return page(list);
    }

    /** The merchant's authorisation page: the member account goes back to backUrl as uid. */
    private Object authorizationPage(Req r) throws ApiError {
        String backUrl = r.need("backUrl");
        Merchant m = merchants.get(r.need("excode"));
        if (m == null) {
            throw new ApiError(9, "商家不存在");
        }
        return Content.page(html(m.name) + "会员授权",
                "<p>请输入您在" + html(m.name) + "的会员账号，授权积分交易所绑定该账号，账号中的积分将转入积分交易所。</p>"
                + "<form method=\"get\" action=\"" + html(backUrl) + "\">"
                + "<p><label>会员账号 <input type=\"text\" name=\"uid\" id=\"uid\"></label></p>"
                + "<p><button type=\"submit\">确认授权</button></p></form>");
    }

    // ---- balances ----

    private Object tokens(Req r) throws ApiError {
        Account a = account(s.user(r));
        return balance(money(a.tokens), money(a.tokensReserved), null);
    }

    private Object points(Req r) throws ApiError {
        Account a = account(s.user(r));
        Merchant m = merchant(r);
        Holding h = a.holdings.get(m.exCode);
        if (h == null) {
            throw new ApiError(8, "您还没有绑定该商家的会员账号");
        }
        return balance(String.valueOf(h.points), String.valueOf(h.reserved), m.info(true));
    }

    /**
     * The token ledger, newest first, by 0-based page. startRow (the time of the last row the app
     * holds) is not needed: rows share a time to the second, and the app's page already counts the
     * rows it holds.
     */
    private Object ledger(Req r) throws ApiError {
        Account a = account(s.user(r));
        int page = number(r, "page", 0);
        int size = number(r, "pagesize", 20);
        List<Object> rows = new ArrayList<>();
        for (int i = a.ledger.size() - 1; i >= 0; i--) {
            rows.add(a.ledger.get(i));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total_count", String.valueOf(a.ledger.size()));
        d.put("data", slice(rows, page, size));
        return d;
    }

    // ---- orders ----

    private Object confirmOrder(Req r) throws ApiError {
        User u = s.user(r);
        Account a = account(u);
        if (!"limit".equals(r.need("order_type"))) {
            throw new ApiError(1, "仅支持限价委托");
        }
        String side = r.need("side");
        if (!side.equals("buy") && !side.equals("sell")) {
            throw new ApiError(1, "买卖方向有误");
        }
        boolean buy = side.equals("buy");
        Merchant m = merchant(r);
        long price;
        try {
            price = cents(r.need("price"));
        } catch (ArithmeticException | NumberFormatException e) {
            throw new ApiError(1, "价格最多两位小数");
        }
        if (price <= 0 || price >= 10000) {
            throw new ApiError(1, "价格须大于0且小于100");
        }
        long size;
        try {
            size = Long.parseLong(r.need("size"));
        } catch (NumberFormatException e) {
            throw new ApiError(1, "数量须为整数");
        }
        if (size <= 0 || size > 100000000L) {
            throw new ApiError(1, "数量有误");
        }
        if (!u.hasPayPassword()) {
            throw new ApiError(10, "请先设置交易密码");
        }
        if (!u.checkPayPassword(r.need("txPIN"))) {
            throw new ApiError(6, "交易密码错误");
        }
        Holding h = a.holdings.get(m.exCode);
        if (h == null) {
            throw new ApiError(8, "您还没有绑定该商家的会员账号");
        }
        if (buy) {
            if (a.tokens < price * size) {
                throw new ApiError(7, "可用代币余额不足");
            }
            a.tokens -= price * size;
            a.tokensReserved += price * size;
        } else {
            if (h.points < size) {
                throw new ApiError(7, "可用积分余额不足");
            }
            h.points -= size;
            h.reserved += size;
        }
        long now = System.currentTimeMillis();
        Book.Order o = new Book.Order(s.nextId(), u, m.exCode, buy, price, size, now);
        orders.put(o.id, o);
        a.orders.add(o);
        for (Book.Order maker = m.book.bestAgainst(o); maker != null; maker = m.book.bestAgainst(o)) {
            long qty = Math.min(o.remaining(), maker.remaining());
            fill(m, buy ? o : maker, buy ? maker : o, qty, maker.price, now);
            if (maker.remaining() == 0) {
                m.book.remove(maker);
            }
            if (o.remaining() == 0) {
                break;
            }
        }
        if (o.remaining() > 0) {
            m.book.add(o);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", o.id);
        return d;
    }

    /** One trade: points go to the buyer, tokens to the seller, at the resting order's price. */
    private void fill(Merchant m, Book.Order buy, Book.Order sell, long qty, long price, long now) {
        long value = price * qty;
        Account buyer = account(buy.user);
        Account seller = account(sell.user);
        buyer.tokensReserved -= buy.price * qty;
        buyer.tokens += (buy.price - price) * qty;
        buyer.holdings.get(m.exCode).points += qty;
        seller.holdings.get(m.exCode).reserved -= qty;
        seller.tokens += value;
        m.trades.add(new long[] {now, price, qty});
        String what = m.name + " " + qty + m.json.get("unit").getAsString();
        book(buyer, now, false, value, "买入" + what);
        book(seller, now, true, value, "卖出" + what);
        for (Book.Order o : new Book.Order[] {buy, sell}) {
            o.traded += qty;
            o.tradeValue += value;
            o.lastTradeTime = now;
            o.status = o.remaining() == 0 ? "2" : "1";
            s.message(o.user, 1, o.buy ? "积分买入成交" : "积分卖出成交",
                    "您的" + m.name + (o.buy ? "买入" : "卖出") + "委托(订单号" + o.id + ")成交" + qty + "分，成交价"
                            + money(price) + "代币/积分，成交金额" + money(value) + "代币。"
                            + (o.remaining() == 0 ? "委托已全部成交。" : "尚余" + o.remaining() + "分待成交。"),
                    o.id);
        }
    }

    /** orderKind 0 all, 1 pending (status 0/1), 2 all traded (2), 3 cancelled (3/4); newest first. */
    private Object orderList(Req r) throws ApiError {
        Account a = account(s.user(r));
        String kind = r.param("orderKind") == null ? "0" : r.param("orderKind");
        if (!kind.matches("[0-3]")) {
            throw new ApiError(1, "订单类型有误");
        }
        List<Object> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Book.Order o = a.orders.get(i);
            if (kind.equals("0") || kind.equals("1") && o.open() || kind.equals("2") && o.status.equals("2")
                    || kind.equals("3") && (o.status.equals("3") || o.status.equals("4"))) {
                list.add(order(o, false));
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("totalCount", String.valueOf(list.size()));
        d.put("data", slice(list, number(r, "page", 0), number(r, "pagesize", 20)));
        return d;
    }

    private Object orderDetail(Req r) throws ApiError {
        return order(ownOrder(r), true);
    }

    /** Cancels what is left of a pending order and releases what it reserved. */
    private Object cancel(Req r) throws ApiError {
        Book.Order o = ownOrder(r);
        if (!o.exCode.equals(r.need("exCode")) || !(o.buy ? "0" : "1").equals(r.need("orderSide"))) {
            throw new ApiError(1, "订单信息有误");
        }
        long amount;
        try {
            amount = Long.parseLong(r.need("amount"));
        } catch (NumberFormatException e) {
            throw new ApiError(1, "撤单数量有误");
        }
        if (!o.open()) {
            throw new ApiError(10, "该订单已成交或已撤销");
        }
        if (amount <= 0 || amount > o.remaining()) {
            throw new ApiError(1, "撤单数量有误");
        }
        Account a = account(o.user);
        long rest = o.remaining();
        if (o.buy) {
            a.tokensReserved -= o.price * rest;
            a.tokens += o.price * rest;
        } else {
            Holding h = a.holdings.get(o.exCode);
            h.reserved -= rest;
            h.points += rest;
        }
        merchants.get(o.exCode).book.remove(o);
        o.status = o.traded == 0 ? "3" : "4";
        o.cancelAmount = rest;
        o.cancelTime = System.currentTimeMillis();
        return new LinkedHashMap<String, Object>();
    }

    private Book.Order ownOrder(Req r) throws ApiError {
        User u = s.user(r);
        Book.Order o = orders.get(r.need("orderId"));
        if (o == null || o.user != u) {
            throw new ApiError(9, "订单不存在");
        }
        return o;
    }

    private Map<String, Object> order(Book.Order o, boolean detail) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderId", o.id);
        d.put("exCode", o.exCode);
        d.put("codeName", merchants.get(o.exCode).name);
        d.put("orderTime", ExchangeServer.time(o.time));
        d.put("orderSide", o.buy ? "0" : "1");
        d.put("orderStatus", o.status);
        d.put("price", money(o.price));
        d.put("quantity", String.valueOf(o.quantity));
        d.put("tradeSize", String.valueOf(o.traded));
        if (detail) {
            boolean cancelled = o.cancelTime != 0;
            d.put("tradeValue", money(o.tradeValue));
            d.put("orderValidity", "撤单前有效");
            d.put("orderDealAvgPrice", o.traded == 0 ? money(0)
                    : BigDecimal.valueOf(o.tradeValue).divide(BigDecimal.valueOf(o.traded * 100), 2, RoundingMode.HALF_UP)
                            .toPlainString());
            d.put("lastTradeTime", o.traded == 0 ? null : ExchangeServer.time(o.lastTradeTime));
            d.put("cancelAmount", cancelled ? String.valueOf(o.cancelAmount) : null);
            d.put("lastCancelReason", cancelled ? "1" : null);
            d.put("lastCancelTime", cancelled ? ExchangeServer.time(o.cancelTime) : null);
        }
        return d;
    }

    // ---- market data ----

    /** orderField 1 change %, 2 turnover, 3 volume; orderFlag 0 descending, 1 ascending. */
    private Object quotationList(Req r) throws ApiError {
        int field = number(r, "orderField", 1);
        int flag = number(r, "orderFlag", 0);
        if (field < 1 || field > 3 || flag > 1) {
            throw new ApiError(1, "排序参数有误");
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Merchant m : merchants.values()) {
            list.add(quote(m, now));
        }
        String key = field == 1 ? "amountIncrease" : field == 2 ? "transAmount" : "numberTrans";
        Comparator<Map<String, Object>> by = Comparator.comparingDouble(q -> (Double) q.get(key));
        list.sort(flag == 0 ? by.reversed() : by);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total_count", list.size());
        d.put("data", slice(new ArrayList<Object>(list), number(r, "page", 0), number(r, "pagesize", 50)));
        return d;
    }

    /** Last price and its change against the reference price; high, low, volume and turnover of the last 24 h. */
    private Map<String, Object> quote(Merchant m, long now) {
        long last = m.trades.isEmpty() ? m.reference : m.trades.get(m.trades.size() - 1)[1];
        long high = 0;
        long low = Long.MAX_VALUE;
        long volume = 0;
        long turnover = 0;
        for (long[] t : m.trades) {
            if (t[0] > now - DAY) {
                high = Math.max(high, t[1]);
                low = Math.min(low, t[1]);
                volume += t[2];
                turnover += t[1] * t[2];
            }
        }
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("exCode", m.exCode);
        q.put("exName", m.name);
        q.put("lastPrice", last / 100.0);
        q.put("minPrice", (volume == 0 ? last : low) / 100.0);
        q.put("maxPrice", (volume == 0 ? last : high) / 100.0);
        q.put("amountIncrease", percent(last - m.reference, m.reference));
        q.put("numberIncrease", (last - m.reference) / 100.0);
        q.put("numberTrans", (double) volume);
        q.put("transAmount", turnover / 100.0);
        return q;
    }

    /** Five best sell and buy levels and the last price. */
    private Object topFive(Req r) throws ApiError {
        Merchant m = merchant(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("buyOrder", levels(m.book.levels(true)));
        d.put("sellOrder", levels(m.book.levels(false)));
        d.put("lastPrice", money(m.trades.isEmpty() ? m.reference : m.trades.get(m.trades.size() - 1)[1]));
        return d;
    }

    private static List<Object> levels(List<long[]> levels) {
        List<Object> out = new ArrayList<>();
        for (long[] l : levels) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("price", l[0] / 100.0);
            e.put("amount", (double) l[1]);
            out.add(e);
        }
        return out;
    }

    /**
     * The trades of the last 24 h in five-minute buckets that hold trades, oldest first; timeSign is
     * the bucket's start in seconds, tradeTime its text. With offsetTime (the tradeTime of the last
     * bucket the app holds) only that bucket and later ones.
     */
    private Object trend(Req r) throws ApiError {
        Merchant m = merchant(r);
        long now = System.currentTimeMillis();
        long from = now - now % FIVE_MINUTES - DAY;
        String offset = r.param("offsetTime");
        if (offset != null && !offset.isEmpty()) {
            try {
                from = Math.max(from, LocalDateTime.parse(offset, TIME).atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
            } catch (DateTimeParseException e) {
                throw new ApiError(1, "offsetTime格式有误");
            }
        }
        TreeMap<Long, long[]> buckets = new TreeMap<>();
        for (long[] t : m.trades) {
            long start = t[0] - t[0] % FIVE_MINUTES;
            if (start >= from) {
                long[] b = buckets.computeIfAbsent(start, k -> new long[3]);
                b[0] += t[2];
                b[1] += t[1] * t[2];
                b[2] = Math.max(b[2], t[1]);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : buckets.entrySet()) {
            long[] b = e.getValue();
            double average = BigDecimal.valueOf(b[1]).divide(BigDecimal.valueOf(b[0] * 100), 2, RoundingMode.HALF_UP)
                    .doubleValue();
            double change = average - m.reference / 100.0;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("timeSign", e.getKey() / 1000);
            d.put("tradeTime", ExchangeServer.time(e.getKey()));
            d.put("numb", b[0]);
            d.put("amount", b[1] / 100.0);
            d.put("tradePrice", average);
            d.put("maxPrice", b[2] / 100.0);
            d.put("changeNumb", Math.round(change * 100) / 100.0);
            d.put("priceChg", Math.round(change * 10000.0 / m.reference * 100) / 100.0);
            list.add(d);
        }
        return list;
    }

    // ---- helpers ----

    /** The user's balances; a new user gets the "newUserTokens" setting with a ledger row. */
    private Account account(User u) {
        Account a = accounts.get(u.id);
        if (a == null) {
            a = new Account(u);
            accounts.put(u.id, a);
            if (newUserTokens > 0) {
                a.tokens = newUserTokens;
                book(a, System.currentTimeMillis(), true, newUserTokens, "新用户赠送代币");
            }
        }
        return a;
    }

    /** A token ledger row: changeType "0" debit, "1" credit. */
    private static void book(Account a, long time, boolean credit, long amount, String reason) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("changeTime", ExchangeServer.time(time));
        row.put("changeType", credit ? "1" : "0");
        row.put("changeAmount", money(amount));
        row.put("changeReason", reason);
        a.ledger.add(row);
    }

    private Merchant merchant(Req r) throws ApiError {
        Merchant m = merchants.get(r.need("exCode"));
        if (m == null) {
            throw new ApiError(9, "商家不存在");
        }
        return m;
    }

    private static Map<String, Object> balance(String available, String reserved, Object asset) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("availableBalance", available);
        d.put("reservedBalance", reserved);
        d.put("asset", asset);
        return d;
    }

    private static Map<String, Object> page(List<Object> list) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total_count", String.valueOf(list.size()));
        d.put("data", list);
        return d;
    }

    /** Rows of a 0-based page. */
    private static List<Object> slice(List<Object> list, int page, int size) {
        int from = (int) Math.min((long) page * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    /** A non-negative whole-number parameter, or the default when absent or empty. */
    private static int number(Req r, String name, int otherwise) throws ApiError {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            return otherwise;
        }
        try {
            int n = Integer.parseInt(v);
            if (n < 0 || name.equals("pagesize") && n == 0) {
                throw new NumberFormatException();
            }
            return n;
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数" + name + "有误");
        }
    }

    /** Tokens as cents; more than two decimals throws ArithmeticException. */
    private static long cents(String amount) {
        return new BigDecimal(amount).movePointRight(2).longValueExact();
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static double percent(long change, long reference) {
        return BigDecimal.valueOf(change * 100).divide(BigDecimal.valueOf(reference), 2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class Merchant {
        final JsonObject json;
        final String exCode;
        final String name;
        /** Reference price in cents, against which changes are told. */
        final long reference;
        final Book book = new Book();
        /** Trades in time order: {time, price in cents, amount}. */
        final List<long[]> trades = new ArrayList<>();

        Merchant(JsonObject json) {
            this.json = json;
            exCode = json.get("exCode").getAsString();
            name = json.get("chineseName").getAsString();
            reference = cents(json.get("referencePrice").getAsString());
        }

        /** The merchant's AssetsMerchantInfoModel. */
        Map<String, Object> info(boolean bound) {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[] {"exCode", "englishName", "chineseName", "unit", "accuracy", "symbol",
                    "tokenCoin"}) {
                d.put(k, json.get(k).getAsString());
            }
            d.put("isBound", String.valueOf(bound));
            d.put("increaseNum", json.get("increaseNum").getAsString());
            return d;
        }
    }

    private static final class Member {
        long points;
        /** Id of the user it is bound to, or null. */
        String boundTo;
    }

    /** The user's points of one merchant. */
    private static final class Holding {
        long points;
        long reserved;
    }

    private static final class Account {
        final User user;
        long tokens;
        long tokensReserved;
        /** Points by exCode of the merchants the user has bound. */
        final Map<String, Holding> holdings = new HashMap<>();
        /** Token ledger rows, oldest first. */
        final List<Map<String, Object>> ledger = new ArrayList<>();
        /** The user's orders, oldest first. */
        final List<Book.Order> orders = new ArrayList<>();

        Account(User u) {
            user = u;
        }
    }
}
