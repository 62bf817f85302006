// Stand-in for the app's server (not available here): serves the paths the app's *ApiImpl objects call, from in-memory state seeded by seed.json beside this file.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * Answers in the app's HttpResult form {"code","message","data"}: code 200 with data, or another code
 * with the message to show. Login, registration and WeChat login set the USERCOOK cookie; every other
 * call finds its account by the USERCOOK cookie it sends back.
 */
public class StandInServer {
    static final long DAY = 86_400_000L, CODE_LIFE = 10 * 60_000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    /** The last code made for each phone, kept for tests even after it is used. */
    static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static StandInServer running;

    // ---- state, as seed.json holds it ----
    static class Seed { int minWithdraw; List<Activity> activities = new ArrayList<>(); List<Account> accounts = new ArrayList<>(); Map<String, String> images = new HashMap<>(); }
    static class Activity { String title, image, href; }
    static class Account {
        int id, identifyStatus;
        String mobile = "", password = "", openId = "", nickName = "", idName = "", idCard = "";
        Shop shop = new Shop();
        List<Commodity> commodities = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Visit> views = new ArrayList<>();
        List<Withdrawal> withdrawals = new ArrayList<>();
        List<RedPacket> redPackets = new ArrayList<>();
        List<Way> ways = new ArrayList<>();
    }
    static class Shop { int id; String name = "", icon = "", weixin = ""; }
    static class Commodity { int id, status; String name, pic; List<Sku> skus = new ArrayList<>(); }
    static class Sku { int id, price, minProfit, maxProfit, profit, tax, stock; String props; }
    static class Order { String no, buyer; int auctionId, amount, profit; boolean afterSale; double payDaysAgo; Double endDaysAgo; transient long payTime, endTime; }
    static class Visit { int auctionId; String visitor; double daysAgo; transient long time; }
    static class Withdrawal { int id, wayId, amount, status; double daysAgo; transient long time; }
    static class RedPacket { String name; int amount, status; double daysAgo; transient long time; }
    static class Way { int id, status = 1; String type, bakName = "", accountNo = "", accountName = "", identityNo = ""; boolean isDefault; }

    /** A refusal: answered with its code and message. */
    static class Fail extends RuntimeException {
        final int code;
        private static final long serialVersionUID = 1L;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    interface Route { Object answer(Req r); }

    /** One request: its parameters (query and JSON body) and the account of its cookie. */
    class Req {
        final Map<String, String> params;
        final Account account;
        String newToken;
        Req(Map<String, String> params, Account account) { this.params = params; this.account = account; }
        String param(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = param(k); if (v.isEmpty()) throw fail("参数缺失: " + k); return v; }
        int intParam(String k) { try { return Integer.parseInt(need(k)); } catch (NumberFormatException e) { throw fail("参数错误: " + k); } }
        long longParam(String k) { try { return param(k).isEmpty() ? 0 : Long.parseLong(param(k)); } catch (NumberFormatException e) { throw fail("参数错误: " + k); } }
        Account user() { if (account == null) throw new Fail(401, "请先登录"); return account; }
        /** The period of a report: today and the N-1 days before it, N from the type parameter. */
        long since() {
            int days = intParam("type");
            if (days < 1 || days > 366) throw fail("参数错误: type");
            return startOfDay(now) - (days - 1) * DAY;
        }
        Object login(Account a) {
            newToken = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            sessions.put(newToken, a);
            return true;
        }
    }

    final HttpServer http;
    final String base;
    final Seed state;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();   // phone -> {code, time made}
    final Map<String, Long> verified = new HashMap<>();    // phone -> time its code was checked
    final Map<String, byte[]> images = new HashMap<>();
    long now;
    int nextId;

    StandInServer(int port, Reader seed) throws IOException {
        state = GSON.fromJson(seed, Seed.class);
        long t = System.currentTimeMillis();
        for (Account a : state.accounts) {
            nextId = Math.max(nextId, Math.max(a.id, a.shop.id));
            for (Order o : a.orders) {
                o.payTime = t - (long) (o.payDaysAgo * DAY);
                o.endTime = o.endDaysAgo == null ? 0 : t - (long) (o.endDaysAgo * DAY);
            }
            for (Visit v : a.views) v.time = t - (long) (v.daysAgo * DAY);
            for (Withdrawal w : a.withdrawals) { w.time = t - (long) (w.daysAgo * DAY); nextId = Math.max(nextId, w.id); }
            for (RedPacket h : a.redPackets) h.time = t - (long) (h.daysAgo * DAY);
            for (Way w : a.ways) nextId = Math.max(nextId, w.id);
            for (Commodity c : a.commodities) for (Sku s : c.skus) nextId = Math.max(nextId, Math.max(c.id, s.id));
        }
        for (Map.Entry<String, String> e : state.images.entrySet()) images.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- the paths ----
    void routes() {
        get("/config/info", r -> map("staticUrlPrefix", base + "/img/"));
        post("/login", r -> {
            Account a = find(x -> x.mobile, r.need("mobile"));
            if (a == null || !a.password.equals(r.param("password"))) throw fail("手机号或密码错误");
            return r.login(a);
        });
        post("/register", r -> {
            String m = phone(r.param("mobile"));
            if (find(x -> x.mobile, m) != null) throw fail("该手机号已注册");
            if (!"shopkeeper".equals(r.param("type"))) throw fail("参数错误: type");
            String pw = password(r.param("password"));
            useCode(m, r.param("code"));
            Account a = newAccount("小店" + m.substring(7));
            a.mobile = m;
            a.password = pw;
            return r.login(a);
        });
        post("/sendCode", r -> {
            String m = phone(r.param("mobile"));
            boolean known = find(x -> x.mobile, m) != null;
            if ("1".equals(r.param("type")) && known) throw fail("该手机号已注册");
            if ("2".equals(r.param("type")) && !known) throw fail("该手机号未注册");
            if (!"1".equals(r.param("type")) && !"2".equals(r.param("type"))) throw fail("参数错误: type");
            return sendCode(m);
        });
        post("/check/code", r -> {
            String m = phone(r.param("mobile"));
            useCode(m, r.param("code"));
            verified.put(m, now);
            return true;
        });
        post("/update/pwd", r -> {
            String m = phone(r.param("mobile"));
            Long checked = verified.get(m);
            if (checked == null || now - checked > CODE_LIFE) throw fail("请先完成短信验证");
            String pw = password(r.param("password"));
            Account a;
            if ("2".equals(r.param("type"))) {   // bind this phone to the signed-in account
                a = r.user();
                Account other = find(x -> x.mobile, m);
                if (other != null && other != a) throw fail("该手机号已绑定其他账号");
                a.mobile = m;
            } else if ("1".equals(r.param("type"))) {
                a = find(x -> x.mobile, m);
                if (a == null) throw fail("该手机号未注册");
            } else throw fail("参数错误: type");
            verified.remove(m);
            a.password = pw;
            return true;
        });
        post("/login/weixin", r -> {
            r.need("accessToken");
            String openId = r.need("openId");
            Account a = find(x -> x.openId, openId);
            if (a == null) {
                a = newAccount("微信用户的小店");
                a.openId = openId;
                a.nickName = "微信用户";
                weixinWay(a);
            }
            return r.login(a);
        });
        post("/bind/weixin", r -> {
            Account a = r.user();
            r.need("accessToken");
            String openId = r.need("openId");
            Account other = find(x -> x.openId, openId);
            if (other != null && other != a) throw fail("该微信已绑定其他账号");
            a.openId = openId;
            if (a.nickName.isEmpty()) a.nickName = "微信用户";
            weixinWay(a);
            return true;
        });
        get("/home/info", r -> {
            Account a = r.user();
            Set<String> visitors = new HashSet<>();
            for (Visit v : a.views) if (v.time >= startOfDay(now)) visitors.add(v.visitor);
            long week = now - 7 * DAY;
            return map("shopId", a.shop.id, "sellerId", a.id, "shopName", a.shop.name, "iconUrl", a.shop.icon,
                    "loginName", a.mobile, "mobile", a.mobile, "openId", a.openId, "nickName", a.nickName, "weixin", a.shop.weixin,
                    "idName", a.idName, "idCard", a.idCard, "identifyStatus", a.identifyStatus,
                    "totalIncome", sum(a.orders, o -> o.profit),
                    "weeklyIncome", sum(a.orders, o -> o.payTime >= week ? o.profit : 0),
                    "weeklyOrder", sum(a.orders, o -> o.payTime >= week ? 1 : 0),
                    "todayClient", visitors.size());
        });
        get("/home/activity", r -> {
            List<Object> list = new ArrayList<>();
            for (Activity x : state.activities) list.add(map("title", x.title, "url", x.image, "href", x.href.startsWith("/") ? base + x.href : x.href));
            return list;
        });
        get("/home/share", r -> {
            Account a = shopOwner(r.intParam("shopId"));
            if (a.id != r.intParam("sellerId")) throw fail("店铺不存在");
            return share(a.shop.name, "快来逛逛我的小店", base + "/page?sellerId=" + a.id + "&shopId=" + a.shop.id, a.shop.icon);
        });
        get("/auction/list", r -> {
            Account a = r.user();
            String keyword = r.param("keyword"), status = r.param("status");
            List<Object> hits = new ArrayList<>();
            for (Commodity c : a.commodities) {
                // The commodity tabs ask by the seller's id, the search by words of the name; invalid items sit with the off-shelf ones.
                boolean match = keyword.equals(String.valueOf(a.id)) || c.name.contains(keyword);
                boolean inTab = status.isEmpty() || ("1".equals(status) ? c.status == 1 : "0".equals(status) && c.status != 1);
                if (match && inTab) hits.add(c);
            }
            return page(hits, r, x -> listItem(a, (Commodity) x));
        });
        get("/auction/skus", r -> {
            Account a = r.user();
            Commodity c = commodity(a, r.intParam("auctionId"));
            int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;   // a profit for every SKU must suit each one's range
            List<Object> skus = new ArrayList<>();
            for (Sku s : c.skus) {
                min = Math.max(min, s.minProfit);
                max = Math.min(max, s.maxProfit);
                skus.add(map("skuId", s.id, "propertiesString", s.props, "price", s.price, "profit", s.profit, "minProfit", s.minProfit,
                        "maxProfit", s.maxProfit, "taxAmount", s.tax, "stock", String.valueOf(s.stock)));
            }
            return map("auctionName", c.name, "picUrl", c.pic, "purchasers", sum(a.orders, o -> o.auctionId == c.id ? 1 : 0),
                    "minProfit", c.skus.isEmpty() ? 0 : min, "maxProfit", c.skus.isEmpty() ? 0 : max, "skus", skus);
        });
        post("/auction/sku/profit", r -> {
            Account a = r.user();
            Map<Sku, Integer> profits = new LinkedHashMap<>();
            for (String pair : r.need("skus").split(",")) {
                String[] kv = pair.split(":");
                Sku s = null;
                int profit;
                try {
                    int id = Integer.parseInt(kv[0].trim());
                    profit = Integer.parseInt(kv[1].trim());
                    for (Commodity c : a.commodities) for (Sku x : c.skus) if (x.id == id && c.status != 2) s = x;
                } catch (RuntimeException e) { throw fail("参数错误: skus"); }
                if (s == null) throw fail("商品规格不存在");
                if (profit < s.minProfit || profit > s.maxProfit) throw fail(s.props + " 的利润须在" + yuan(s.minProfit) + "~" + yuan(s.maxProfit) + "元之间");
                profits.put(s, profit);
            }
            for (Map.Entry<Sku, Integer> e : profits.entrySet()) e.getKey().profit = e.getValue();
            return profits.size();
        });
        post("/auction/shelve/up", r -> shelve(r, 0, 1, "没有可上架的商品"));
        post("/auction/shelve/down", r -> shelve(r, 1, 0, "没有可下架的商品"));
        post("/auction/remove", r -> {
            List<Commodity> list = commodities(r);
            r.user().commodities.removeAll(list);
            return list.size();
        });
        post("/auction/top", r -> {
            List<Commodity> list = commodities(r);
            Collections.reverse(list);   // the first id named ends up first
            for (Commodity c : list) { r.user().commodities.remove(c); r.user().commodities.add(0, c); }
            return list.size();
        });
        get("/auction/share", r -> {
            Account a = shopOwner(r.intParam("shopId"));
            Commodity c = commodity(a, r.intParam("auctionId"));
            if (c.status == 2) throw fail("该商品已失效");
            Map<String, Object> item = listItem(a, c);
            return share(c.name, a.shop.name + " 售价￥" + yuan((Integer) item.get("minPrice")),
                    base + "/page/prodetailafterapp?pid=" + c.id + "&shopId=" + a.shop.id, c.pic);
        });
        get("/account/income", r -> {
            Account a = r.user();
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(startOfDay(now));
            month.set(Calendar.DAY_OF_MONTH, 1);
            long from = month.getTimeInMillis();
            return map("inDealIncome", sum(a.orders, o -> o.endTime == 0 ? o.profit : 0), "income", balance(a),
                    "monthlyIncome", sum(a.orders, o -> o.endTime >= from ? o.profit : 0), "totalIncome", sum(a.orders, o -> o.profit),
                    "withdrawedAmount", sum(a.withdrawals, w -> w.status == 1 ? w.amount : 0),
                    "withdrawingAmount", sum(a.withdrawals, w -> w.status == 0 ? w.amount : 0), "minAmount", state.minWithdraw);
        });
        get("/account/flows", r -> {
            Account a = r.user();
            long from = r.longParam("startTime"), to = r.longParam("endTime") <= 0 ? Long.MAX_VALUE : r.longParam("endTime");
            String status = r.param("status");
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("income".equals(r.param("type"))) {
                for (Order o : a.orders) {   // an order's profit is in deal (0) until the order ends, then settled (1)
                    int st = o.endTime > 0 ? 1 : 0;
                    rows.add(map("amount", o.profit, "orderNo", o.no, "gmtCreate", st == 1 ? o.endTime : o.payTime, "status", st));
                }
            } else if ("withdraw".equals(r.param("type"))) {
                for (Withdrawal w : a.withdrawals) rows.add(map("amount", w.amount, "orderNo", "", "gmtCreate", w.time, "status", w.status));
            } else throw fail("参数错误: type");
            rows.removeIf(m -> (Long) m.get("gmtCreate") < from || (Long) m.get("gmtCreate") > to || !status.isEmpty() && !status.equals(String.valueOf(m.get("status"))));
            rows.sort(Comparator.comparing(m -> -(Long) m.get("gmtCreate")));
            return page(rows, r, x -> x);
        });
        get("/account/withdraw", r -> {
            Account a = r.user();
            List<Object> list = new ArrayList<>();
            List<Way> ways = usableWays(a);
            boolean noDefault = ways.stream().noneMatch(w -> w.isDefault);   // then the first usable account is the default
            for (Way w : ways) list.add(map("id", w.id, "type", w.type, "bakName", w.bakName, "accountNo", w.accountNo, "isDefault", w.isDefault || noDefault && w == ways.get(0)));
            return map("balance", balance(a), "list", list);
        });
        post("/account/withdraw", r -> {
            Account a = r.user();
            if (a.mobile.isEmpty()) throw fail("请先绑定手机号");
            if (a.identifyStatus != 2) throw fail("店铺未成功实名认证");
            int amount = r.intParam("amount"), wayId = r.intParam("id");
            Way way = null;
            for (Way w : usableWays(a)) if (w.id == wayId) way = w;
            if (way == null) throw fail("提现账户不存在");
            if (amount <= state.minWithdraw) throw fail("提现金额必须大于" + yuan(state.minWithdraw) + "元");
            if (amount > balance(a)) throw fail("提现金额不能大于可提现余额");
            useCode(a.mobile, r.param("captcha"));
            Withdrawal w = new Withdrawal();
            w.id = ++nextId; w.wayId = way.id; w.amount = amount; w.status = 0; w.time = now;
            a.withdrawals.add(w);
            return map("flowId", w.id);
        });
        get("/withdrawal/ways", r -> {
            List<Object> list = new ArrayList<>();
            for (Way w : r.user().ways) if ("bak".equals(w.type)) list.add(map("id", w.id, "bakName", w.bakName, "accountNo", w.accountNo, "status", w.status));
            return list;
        });
        post("/withdrawal/ways", r -> {
            Account a = r.user();
            if (!"bak".equals(r.param("type"))) throw fail("参数错误: type");
            Way w = new Way();
            w.type = "bak"; w.accountName = r.need("accountName"); w.bakName = r.need("bakName");
            w.accountNo = r.need("accountNo").replace(" ", ""); w.identityNo = r.need("identityNo").toUpperCase();
            if (!w.accountNo.matches("\\d{12,19}")) throw fail("银行卡号有误");
            if (!idCardOk(w.identityNo)) throw fail("身份证号有误");
            for (Way x : a.ways) if (w.accountNo.equals(x.accountNo)) throw fail("该银行卡已绑定");
            // Checked against the shop's real-name verification: the same holder passes, another is refused, none yet waits.
            w.status = a.identifyStatus != 2 ? 0 : w.accountName.equals(a.idName) && w.identityNo.equals(a.idCard) ? 1 : 2;
            w.isDefault = Boolean.parseBoolean(r.param("isDefault"));
            w.id = ++nextId;
            a.ways.add(w);
            return map("id", w.id);
        });
        post("/captcha/sms", r -> {
            Account a = r.user();
            if (a.mobile.isEmpty() || !a.mobile.equals(r.param("mobile"))) throw fail("请使用账号绑定的手机号");
            return sendCode(a.mobile);
        });
        get("/hongbaos", r -> {
            List<RedPacket> list = new ArrayList<>(r.user().redPackets);
            list.sort(Comparator.comparing(h -> -h.time));
            return page(list, r, x -> { RedPacket h = (RedPacket) x; return map("name", h.name, "amount", h.amount, "startTime", h.time, "status", h.status); });
        });
        get("/report/pageView/shopStatistic", r -> {
            Account a = r.user();
            long from = r.since();
            Set<String> visitors = new HashSet<>();
            Map<Integer, Set<String>> byAuction = new LinkedHashMap<>();
            int views = 0;
            for (Visit v : a.views) {
                if (v.time < from) continue;
                views++;
                visitors.add(v.visitor);
                byAuction.computeIfAbsent(v.auctionId, k -> new HashSet<>()).add(v.visitor);
            }
            List<Map<String, Object>> ranking = new ArrayList<>();
            for (Commodity c : a.commodities) if (byAuction.containsKey(c.id)) ranking.add(map("auctionName", c.name, "count", byAuction.get(c.id).size()));
            ranking.sort(Comparator.comparing(m -> -(Integer) m.get("count")));
            return map("visitUserCount", visitors.size(), "viewTimes", views, "auctionVisitUserCountList", ranking);
        });
        get("/orders/count", r -> {
            Account a = r.user();
            long from = r.since();
            SimpleDateFormat day = new SimpleDateFormat("MM-dd");
            Map<String, Integer> paid = new LinkedHashMap<>(), ended = new LinkedHashMap<>();
            for (long t = from + DAY / 2; t < startOfDay(now) + DAY; t += DAY) { paid.put(day.format(t), 0); ended.put(day.format(t), 0); }
            int payCount = 0, endCount = 0;
            for (Order o : a.orders) {
                if (o.payTime >= from) { payCount++; paid.merge(day.format(o.payTime), 1, Integer::sum); }
                if (o.endTime >= from) { endCount++; ended.merge(day.format(o.endTime), 1, Integer::sum); }
            }
            List<Map<String, Object>> payDatas = days(paid), ranking = new ArrayList<>(payDatas);
            ranking.removeIf(m -> (Integer) m.get("dataCount") == 0);
            ranking.sort(Comparator.comparing(m -> -(Integer) m.get("dataCount")));
            return map("payCount", payCount, "endCount", endCount, "payDatas", payDatas, "endDatas", days(ended), "rankingList", ranking);
        });
        get("/account/income/chart", r -> {
            Account a = r.user();
            long from = r.since();
            return map("revenue", sum(a.orders, o -> o.payTime >= from ? o.amount : 0),
                    "income", sum(a.orders, o -> o.payTime >= from ? o.profit : 0), "minAmount", state.minWithdraw);
        });
        post("/shop/head/upload", r -> {
            Account a = r.user();
            String name = "shop/" + a.shop.id + "-" + (++nextId) + "." + (r.param("imgSuffix").isEmpty() ? "jpg" : r.param("imgSuffix"));
            images.put(name, image(r.need("base64ImgStr")));
            a.shop.icon = name;
            return true;
        });
        post("/shop/identify", r -> {
            Account a = r.user();
            if (a.identifyStatus == 2) throw fail("店铺已实名认证");
            String name = r.need("name"), card = r.need("cardNo").toUpperCase();
            if (name.length() < 2 || name.length() > 20) throw fail("请输入真实姓名");
            if (!idCardOk(card)) throw fail("身份证号有误");
            images.put("identify/" + a.id + "-1." + r.param("suffix1"), image(r.need("img1")));
            images.put("identify/" + a.id + "-2." + r.param("suffix2"), image(r.need("img2")));
            // The stand-in is its own reviewer: a well-formed ID number with both photos passes.
            a.idName = name; a.idCard = card; a.identifyStatus = 2;
            return true;
        });
        post("/shop/update", r -> { r.user().shop.name = text(r.need("name"), "店铺名称"); return true; });
        post("/user/update/nickname", r -> { r.user().nickName = text(r.need("nickname"), "昵称"); return true; });
        post("/shop/edit/weixin", r -> { r.user().shop.weixin = text(r.need("weixinAccount"), "微信号"); return true; });
    }

    void get(String path, Route r) { routes.put("GET " + path, r); }
    void post(String path, Route r) { routes.put("POST " + path, r); }

    // ---- helpers over the state ----
    static Fail fail(String message) { return new Fail(400, message); }

    static <T> int sum(List<T> list, ToIntFunction<T> f) { int s = 0; for (T x : list) s += f.applyAsInt(x); return s; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String yuan(int fen) { return String.format("%.2f", fen / 100.0); }

    static String phone(String m) { if (!m.matches("1\\d{10}")) throw fail("手机号有误"); return m; }

    static String password(String p) { if (p.length() < 6 || p.length() > 20) throw fail("密码长度须为6~20位"); return p; }

    static String text(String v, String what) { if (v.length() > 30) throw fail(what + "不能超过30个字"); return v; }

    static boolean idCardOk(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(s % 11) == id.charAt(17);
    }

    static byte[] image(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
            if (b.length > 0) return b;
        } catch (IllegalArgumentException ignored) { }
        throw fail("图片格式错误");
    }

    /** Share links as the app parses them: each value in URL-safe Base64 without padding. */
    static Object share(String title, String content, String link, String icon) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return map("url", "hilagou://app/action?name=shareToSNS&title=" + b.encodeToString(title.getBytes(StandardCharsets.UTF_8))
                + "&content=" + b.encodeToString(content.getBytes(StandardCharsets.UTF_8))
                + "&url=" + b.encodeToString(link.getBytes(StandardCharsets.UTF_8)), "auctionIcon", icon);
    }

    Account find(Function<Account, String> key, String value) {
        for (Account a : state.accounts) if (!value.isEmpty() && value.equals(key.apply(a))) return a;
        return null;
    }

    Account shopOwner(int shopId) {
        for (Account a : state.accounts) if (a.shop.id == shopId) return a;
        throw fail("店铺不存在");
    }

    Account newAccount(String shopName) {
        Account a = new Account();
        a.id = ++nextId;
        a.shop.id = ++nextId;
        a.shop.name = shopName;
        state.accounts.add(a);
        return a;
    }

    void weixinWay(Account a) {
        for (Way w : a.ways) if ("weixin".equals(w.type)) return;
        Way w = new Way();
        w.id = ++nextId; w.type = "weixin"; w.isDefault = true;
        a.ways.add(w);
    }

    List<Way> usableWays(Account a) {
        List<Way> list = new ArrayList<>();
        for (Way w : a.ways) if ("weixin".equals(w.type) ? !a.openId.isEmpty() : w.status == 1) list.add(w);
        return list;
    }

    /** Settled income less what is withdrawn or being withdrawn. */
    static int balance(Account a) {
        return sum(a.orders, o -> o.endTime > 0 ? o.profit : 0) - sum(a.withdrawals, w -> w.status == 2 ? 0 : w.amount);
    }

    Object sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(now)});
        LAST_CODES.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return true;
    }

    void useCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (code.isEmpty()) throw fail("请输入验证码");
        if (c == null || now - Long.parseLong(c[1]) > CODE_LIFE || !c[0].equals(code)) throw fail("验证码错误或已过期");
        codes.remove(phone);
    }

    static Commodity commodity(Account a, int id) {
        for (Commodity c : a.commodities) if (c.id == id) return c;
        throw fail("商品不存在");
    }

    List<Commodity> commodities(Req r) {
        List<Commodity> list = new ArrayList<>();
        for (String id : r.need("auctionIds").split(",")) {
            try { list.add(commodity(r.user(), Integer.parseInt(id.trim()))); } catch (NumberFormatException e) { throw fail("参数错误: auctionIds"); }
        }
        return list;
    }

    Object shelve(Req r, int from, int to, String none) {
        int changed = 0;
        for (Commodity c : commodities(r)) if (c.status == from) { c.status = to; changed++; }
        if (changed == 0) throw fail(none);
        return changed;
    }

    /** A list row: selling prices (cost + profit + tax) and profits over the SKUs; on shelf with no stock shows as sold out (4), off shelf as 3. */
    Map<String, Object> listItem(Account a, Commodity c) {
        int minPrice = Integer.MAX_VALUE, maxPrice = 0, minProfit = Integer.MAX_VALUE, maxProfit = 0, stock = 0;
        for (Sku s : c.skus) {
            minPrice = Math.min(minPrice, s.price + s.profit + s.tax);
            maxPrice = Math.max(maxPrice, s.price + s.profit + s.tax);
            minProfit = Math.min(minProfit, s.profit);
            maxProfit = Math.max(maxProfit, s.profit);
            stock += s.stock;
        }
        if (c.skus.isEmpty()) minPrice = minProfit = 0;
        return map("auctionId", c.id, "name", c.name, "pic", c.pic, "purchases", sum(a.orders, o -> o.auctionId == c.id ? 1 : 0),
                "minPrice", minPrice, "maxPrice", maxPrice, "minProfit", minProfit, "maxProfit", maxProfit,
                "status", c.status == 1 && stock == 0 ? 4 : c.status == 0 ? 3 : c.status);
    }

    static <T> Object page(List<T> all, Req r, Function<Object, Object> row) {
        int pageNo = r.intParam("pageNo"), pageSize = r.intParam("pageSize");
        if (pageNo < 1 || pageSize < 1) throw fail("参数错误: pageNo/pageSize");
        List<Object> result = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) result.add(row.apply(all.get(i)));
        return map("totalCount", all.size(), "result", result);
    }

    static List<Map<String, Object>> days(Map<String, Integer> counts) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) list.add(map("keyTime", e.getKey(), "dataCount", e.getValue()));
        return list;
    }

    // ---- HTTP ----
    void handle(HttpExchange ex) throws IOException {
        try {
            now = System.currentTimeMillis();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            query(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            } else query(body, params);
            Req req = new Req(params, sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie"))));
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path.substring(5)));
            } else if (path.equals("/page") || path.startsWith("/page/")) {
                try {
                    send(ex, 200, "text/html; charset=utf-8", page(path, req).getBytes(StandardCharsets.UTF_8));
                } catch (Fail f) {
                    send(ex, f.code == 401 ? 401 : 404, "text/html; charset=utf-8", html(f.getMessage(), "").getBytes(StandardCharsets.UTF_8));
                }
            } else if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> out;
                try {
                    out = map("code", 200, "message", "success", "data", route.answer(req));
                } catch (Fail f) {
                    out = map("code", f.code, "message", f.getMessage());
                }
                if (req.newToken != null) ex.getResponseHeaders().add("Set-Cookie", "USERCOOK=" + req.newToken + "; Path=/; HttpOnly");
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The shop's web pages that the app opens in its H5 screen, drawn from the same state. */
    String page(String path, Req r) {
        StringBuilder rows = new StringBuilder();
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        switch (path) {
            case "/page": {   // the shop as its buyers see it
                Account a = shopOwner(r.intParam("shopId"));
                for (Commodity c : a.commodities) if (c.status == 1)
                    row(rows, c.name, "￥" + yuan((Integer) listItem(a, c).get("minPrice")), "/page/prodetailafterapp?pid=" + c.id + "&shopId=" + a.shop.id);
                return html(a.shop.name, rows.toString());
            }
            case "/page/prodetailafterapp": {   // a commodity, with the app's actions on it
                Account a = r.params.containsKey("shopId") ? shopOwner(r.intParam("shopId")) : r.user();
                Commodity c = commodity(a, r.intParam("pid"));
                for (Sku s : c.skus) row(rows, s.props, "￥" + yuan(s.price + s.profit + s.tax) + " 库存 " + s.stock, null);
                if (a == r.account) for (String[] act : new String[][]{{"edit", "编辑"}, {"share", "分享"}, {"remove", "下架"}, {"income", "我的收益"}})
                    row(rows, act[1], "", "hilagou://app/webview?url=" + b.encodeToString(("app.shop.example/" + act[0]).getBytes(StandardCharsets.UTF_8)));
                return html(c.name, rows.toString());
            }
            case "/page/orderlistwapp":
            case "/page/asorderlistwapp": {   // orders, or those with an after-sale request
                List<Order> orders = new ArrayList<>(r.user().orders);
                orders.sort(Comparator.comparing(o -> -o.payTime));
                for (Order o : orders) if (!path.contains("as") || o.afterSale)
                    row(rows, o.no + " " + o.buyer, "￥" + yuan(o.amount) + (o.endTime > 0 ? " 已完成" : " 待收货"), null);
                return html(path.contains("as") ? "售后订单" : "订单管理", rows.toString());
            }
            case "/page/homepageapp": {   // goods on sale in every shop
                for (Account a : state.accounts) for (Commodity c : a.commodities) if (c.status == 1)
                    row(rows, c.name, a.shop.name + " ￥" + yuan((Integer) listItem(a, c).get("minPrice")), "/page/prodetailafterapp?pid=" + c.id + "&shopId=" + a.shop.id);
                return html("货源", rows.toString());
            }
            default: throw new Fail(404, "页面不存在");
        }
    }

    static void row(StringBuilder rows, String left, String right, String href) {
        String text = esc(left) + " <span>" + esc(right) + "</span>";
        rows.append("<li>").append(href == null ? text : "<a href=\"" + esc(href) + "\">" + text + "</a>").append("</li>\n");
    }

    static String html(String title, String rows) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3><ul>\n" + rows + "</ul></body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    static void query(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String cookie(String header) {
        if (header != null) for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith("USERCOOK=")) return p.substring(9);
        }
        return "";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---- start and stop ----
    /** Starts a fresh stand-in (state read again from the seed) on 127.0.0.1:port, 0 for any free port; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        Path file = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : StandInServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found: " + file.toAbsolutePath());
            running = new StandInServer(port, new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) { running.http.stop(0); running = null; }
    }

    public static synchronized String baseUrl() { return running == null ? null : running.base; }

    /** The last SMS or verification code made for the phone, or null. */
    public static String lastCode(String phone) { return LAST_CODES.get(phone); }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + url);
        for (Account a : running.state.accounts)
            System.out.println("Seeded login: phone " + a.mobile + " / password " + a.password + " / WeChat openId " + a.openId);
    }
}
