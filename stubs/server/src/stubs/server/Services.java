// Stands in for the app's backend services (not served anywhere): an in-memory store seeded from data.json and
// one handler per WebUtil service, each answering {"code","msg","info"} with the fields the app's callers read.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers every service from one JSON document parsed in memory at start, so nothing outlives the
 * process; where a real backend would call outside services, this one works locally instead:
 * captchas are printed rather than texted, WeChat and Alipay payments are never confirmed, and
 * courier fees and rider positions are computed here rather than reported by Dada.
 */
class Services {
    interface Handler {
        JSONObject handle(Map<String, String> p);
    }

    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private final JSONObject db;
    private final JSONObject settings;
    private final String base;

    Services(String data, String base) {
        this.base = base;
        db = JSON.parseObject(data.replace("{base}", base));
        settings = db.getJSONObject("settings");
        JSONObject seedImages = (JSONObject) db.remove("images");
        for (String name : seedImages.keySet()) {
            images.put(name, Base64.getDecoder().decode(seedImages.getString(name)));
        }

        on("System.GetUpdate", this::getUpdate);
        on("System.GetTime", p -> ok(obj("time", String.valueOf(now()))));
        on("System.UploadImg", this::uploadImg);
        on("System.ZhuanFa", this::zhuanFa);
        on("GetCity", p -> ok(db.getJSONArray("city")));
        on("Data.Banner", this::banner);

        on("User.SendCaptcha", this::sendCaptcha);
        on("User.SendLogin", this::sendLogin);
        on("User.Login", this::login);
        on("User.Regist", this::regist);
        on("User.GetUserInfo", this::getUserInfo);
        on("User.Area", this::area);
        on("User.SaveArea", this::saveArea);
        on("User.GetInfo", this::getInfo);
        on("User.EditUserInfo", this::editUserInfo);
        on("User.UpdateAvatar", this::updateAvatar);
        on("User.GetMoneyInfo", this::moneyInfo);
        on("User.GetMoney", this::withdraw);
        on("User.GetMoneyDetailed", this::moneyDetailed);
        on("User.GetMyAccount", this::myAccount);
        on("User.RechargeAccount", this::recharge);
        on("User.GetUserRed", this::userRed);
        on("User.GetUserRedOut", this::userRedOut);
        on("User.GetOrderCount", this::orderCount);
        on("User.GetOrder", this::orderList);
        on("User.GetOrderInfo", this::orderInfo);
        on("User.AddPingLun", this::addPingLun);
        on("User.GetCollectionInformationList", this::collectedTalks);
        on("User.GetCollectionShopList", this::collectedShops);
        on("User.GetCollectionGoodsList", this::collectedProducts);
        on("User.GetMyShop", this::myShops);
        on("User.GetMyShopDetail", this::myShopDetail);
        on("User.GetMyProduct", this::myProducts);
        on("User.GetShopOrder", this::shopOrders);

        on("Shop.HangYe", this::hangYe);
        on("Shop.HangYeAll", p -> ok(db.getJSONArray("hangye")));
        on("Shop.NoticeShop", this::noticeShop);
        on("Shop.AreaShop", p -> ok(nearShops(p, user(p), "")));
        on("Shop.Shop", p -> ok(nearShops(p, user(p), "")));
        on("Shop.SearchShop", p -> ok(page(nearShops(p, user(p), s(p.get("keyword")).trim()), p)));
        on("Shop.Collect", p -> collect(p, "shop", "shops", "shop_id"));
        on("Shop.CheckShopOrder", this::checkShopOrder);
        on("Shop.AddShopMoney", p -> ok(obj("shop_add_money", settings.get("shop_add_money"))));
        on("Shop.MakeShopOrder", this::makeShopOrder);
        on("Shop.AddShop", this::addShop);
        on("Shop.GetShopInfo", this::shopInfo);
        on("Shop.GetShopPinglun", p -> ok(page(comments("shop_id", p.get("shop_id")), p)));
        on("Shop.GetShopProduct", this::shopProducts);
        on("Shop.GetRedRecord", this::redRecords);
        on("Shop.GetRedResult", this::redResult);

        on("Product.ProductList", this::productList);
        on("Product.SearchProduct", this::searchProduct);
        on("Product.Collect", p -> collect(p, "product", "products", "product_id"));
        on("Product.GetInfo", this::productInfo);
        on("Product.GetproductPinglun", p -> ok(page(comments("product_id", p.get("product_id")), p)));
        on("Product.GetMore", this::productMore);
        on("Product.AddProduct", this::addProduct);
        on("Product.AddShopCart", this::addCart);
        on("Product.GetShopCart", this::cart);
        on("Product.GetShopCartCount", this::cartCount);
        on("Product.DelShopCartWithId", this::delCart);
        on("Product.Buy", this::buy);
        on("Product.Buy_many", this::buyMany);
        on("Product.GetGongxiang", this::gongxiangList);
        on("Product.SetGongxiang", this::claimGongxiang);
        on("Product.MakeGongxiang", this::makeGongxiang);

        on("Order.GetAddress", this::addresses);
        on("Order.AddAddress", p -> saveAddress(p, false));
        on("Order.EditAddress", p -> saveAddress(p, true));
        on("Order.DelAddress", this::delAddress);
        on("Order.DefaultAddress", this::defaultAddress);
        on("Order.GetDiscountInfo", this::discountInfo);
        on("Order.CommitOrder", p -> commit(p, false));
        on("Order.CommitOrderMany", p -> commit(p, true));
        on("Order.OrderCollect", this::receive);
        on("Pay.Index", this::pay);
        on("Pay.Refund", this::refund);
        on("Dada.QueryDeliverFee", this::deliverFee);
        on("Dada.Query", this::dadaQuery);

        on("Red.InsertRed", this::insertRed);
        on("Red.GetRedInfo", this::redInfo);
        on("Talk.GetList", this::talkList);
        on("Talk.GetInfo", this::talkInfo);
        on("Talk.PingLun", this::talkComment);
        on("Talk.PingLunList", this::talkComments);
        on("Talk.Zan", this::talkZan);
        on("Talk.Collect", p -> collect(p, "talk", "talks", "talk_id"));
    }

    private void on(String service, Handler handler) {
        handlers.put(service, handler);
    }

    /** null when no such service. One request at a time: the store is plain collections. */
    synchronized JSONObject call(String service, Map<String, String> p) {
        Handler handler = handlers.get(service);
        return handler == null ? null : handler.handle(p);
    }

    synchronized String sentCaptcha(String tel) {
        return captchas.get(tel);
    }

    // ---- system ----

    private JSONObject getUpdate(Map<String, String> p) {
        return ok(obj("is_release", 1, "version", settings.get("version"), "download_url", settings.get("download_url"),
                "debug_version", settings.get("debug_version"), "debug_download_url", settings.get("debug_download_url")));
    }

    private JSONObject uploadImg(Map<String, String> p) {
        String name = saveImage(p.get("file"));
        return name == null ? answer(1, "上传失败", null) : ok(obj("url", addr(name), "file", name), "上传成功");
    }

    /** An uploaded image's address from its name (as System.UploadImg answers it in "file"); other values as they are. */
    private String addr(String value) {
        return images.containsKey(value) ? base + "/img/" + value : value;
    }

    /** Stores a "data:image/..;base64," (or bare base64) text; answers its name, null when empty or not base64. */
    private String saveImage(String file) {
        String data = s(file);
        int at = data.indexOf("base64,");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(at < 0 ? data : data.substring(at + 7));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String name = "upload" + (images.size() + 1) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(name, bytes);
        return name;
    }

    private JSONObject zhuanFa(Map<String, String> p) {
        JSONObject r = "talk".equals(p.get("zhuanfa_type")) ? row("talks", "talk_id", p.get("data_id"))
                : row("shops", "shop_id", p.get("data_id"));
        if (r == null) return answer(1, "内容不存在", null);
        r.put("zhuanfa_count", (int) d(r.get("zhuanfa_count")) + 1);
        return ok(null, "转发成功");
    }

    private JSONObject banner(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject b : rows("banners", "type", p.get("type"))) list.add(pick(b, "banner_id", "ads_pic", "ads_url"));
        return ok(list);
    }

    // ---- users: sign-in (the server stands in for the SMS gateway), profile, areas ----

    private JSONObject sendCaptcha(Map<String, String> p) {
        String tel = s(p.get("reg_tel")).trim();
        if (tel.isEmpty()) return answer(1, "手机号不能为空", null);
        // No SMS is sent: the six-digit code (100000 to 999999) is only printed and kept in
        // captchas, so a tester reads it from the console or through BackendServer.sentCaptcha
        // instead of from a phone.
        String code = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(tel, code);
        System.out.println("captcha for " + tel + ": " + code);
        return ok(null, "验证码已发送");
    }

    private JSONObject sendLogin(Map<String, String> p) {
        String tel = s(p.get("reg_tel")).trim();
        JSONObject u = row("users", "tel", tel);
        if (u == null) return answer(1, "用户不存在", null);
        String code = captchas.get(tel);
        if (code == null || !code.equals(s(p.get("captcha")).trim())) return answer(2, "验证码错误", null);
        captchas.remove(tel);
        return ok(obj("user_id", u.getString("user_id"), "open_id", u.getString("open_id")), "登录成功");
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject u = row("users", "tel", s(p.get("reg_tel")).trim());
        if (u == null) return answer(1, "用户不存在", null);
        if (!md5(s(p.get("password"))).equals(u.getString("password"))) return answer(2, "密码错误", null);
        return ok(obj("user_id", u.getString("user_id"), "open_id", u.getString("open_id")), "登录成功");
    }

    private JSONObject regist(Map<String, String> p) {
        String tel = s(p.get("reg_tel")).trim();
        if (tel.isEmpty() || s(p.get("password")).isEmpty()) return answer(2, "手机号和密码不能为空", null);
        if (row("users", "tel", tel) != null) return answer(1, "该手机号已注册", null);
        JSONObject u = insert("users", "user_id", obj("open_id", "o" + md5(tel + System.nanoTime()).substring(0, 16), "tel", tel,
                "password", md5(p.get("password")), "nickname", s(p.get("nickname")), "name", "", "sex", "", "birthday", "",
                "avatar", settings.get("default_avatar"), "level", settings.get("level"), "money_recharge", 0.0,
                "money_reward", 0.0, "money_system", 0.0, "time", now()));
        return ok(obj("user_id", u.get("user_id"), "open_id", u.get("open_id")), "注册成功");
    }

    private JSONObject getUserInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return answer(1, "用户不存在", null);
        return ok(list(pick(u, "avatar", "nickname", "name", "tel", "sex", "birthday")));
    }

    private JSONObject area(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject a : rows("areas", "user_id", id(u))) list.add(pick(a, "area_id", "area_name", "center_jingwei", "length"));
        return ok(list);
    }

    /** MD5.saveArea sends area_name, center_jingwei and length: a missing name or radius falls back to a numbered name and 1000 m. */
    private JSONObject saveArea(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        if (latLng(p.get("center_jingwei")) == null) return answer(2, "位置有误", null);
        int n = rows("areas", "user_id", id(u)).size() + 1;
        JSONObject a = insert("areas", "area_id", obj("user_id", id(u), "area_name", or(p.get("area_name"), "区域" + n),
                "center_jingwei", p.get("center_jingwei").replace(" ", ""), "length", or(p.get("length"), "1000")));
        return ok(pick(a, "area_id", "area_name", "center_jingwei", "length"), "保存成功");
    }

    private JSONObject getInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        return ok(list(obj("user_avatar", u.get("avatar"), "user_level", u.get("level"), "user_balance", money(surplus(u)),
                "user_area_count", rows("areas", "user_id", id(u)).size(), "user_order_count", shopping(id(u)).size())));
    }

    private JSONObject editUserInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        for (String k : new String[]{"nickname", "name", "sex"}) {
            if (p.containsKey(k)) u.put(k, p.get(k));
        }
        if (!s(p.get("avatar")).isEmpty()) u.put("avatar", addr(p.get("avatar")));
        return ok(null, "更新成功");
    }

    /** MD5.updateAvatar sends user_id without open_id. */
    private JSONObject updateAvatar(Map<String, String> p) {
        JSONObject u = row("users", "user_id", p.get("user_id"));
        if (u == null) return needLogin();
        String name = saveImage(p.get("file"));
        if (name == null) return answer(1, "上传失败", null);
        u.put("avatar", addr(name));
        return ok(obj("url", addr(name), "file", name), "上传成功");
    }

    // ---- wallet: balance = recharge + reward (red packets won) + system (shop income, withdrawable) ----

    private JSONObject moneyInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        return ok(obj("moen_surplus", surplus(u), "moen_system", d(u.get("money_system")),
                "moen_reward", d(u.get("money_reward")), "moen_recharge", d(u.get("money_recharge"))));
    }

    /** PutForwardActivity toasts info whatever the code, so info is the message. */
    private JSONObject withdraw(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return answer(1, "请先登录", "请先登录");
        double amount = m(d(p.get("money")));
        if (amount <= 0) return answer(2, "提现金额有误", "提现金额有误");
        if (amount > d(u.get("money_system"))) return answer(3, "可提现余额不足", "可提现余额不足");
        u.put("money_system", m(d(u.get("money_system")) - amount));
        log(u, -amount, "提现");
        insert("withdraws", "withdraw_id", obj("user_id", id(u), "money", amount, "user_name", p.get("user_name"),
                "user_tel", p.get("user_tel"), "user_sex", p.get("user_sex"), "user_age", p.get("user_age"), "time", now()));
        return answer(0, "提现申请已提交", "提现申请已提交");
    }

    private JSONObject moneyDetailed(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject r : newestFirst(rows("money_log", "user_id", id(u)), "log_id")) {
            list.add(obj("money", r.get("money"), "content", r.get("content"), "time", date(r.get("time"))));
        }
        return ok(page(list, p));
    }

    private JSONObject myAccount(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        return ok(list(obj("account", surplus(u))));
    }

    private JSONObject recharge(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        double amount = m(d(p.get("money")));
        if (amount <= 0) return answer(2, "充值金额有误", null);
        JSONObject o = newOrder(id(u), "recharge", "0", 0);
        o.put("order_price", amount);
        o.put("total_price", amount);
        return ok(list(obj("order_id", o.get("order_id"), "order_num", o.get("order_num"))));
    }

    // ---- red packets ----

    /** Both MD5.getInsertRed and MD5.getSaveRed. A packet with money waits for its order to be paid. */
    private JSONObject insertRed(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return redFail("请先登录");
        String sid = or(p.get("shop_id"), "0");
        if (!"0".equals(sid) && row("shops", "shop_id", sid, "user_id", id(u)) == null) return redFail("店铺不存在");
        double amount = m(d(p.get("quan_money")));
        int num = (int) d(p.get("quan_num"));
        String lipin = or(p.get("lipin_id"), "0");
        int freeNum = (int) d(p.get("product_num"));
        if (amount < 0 || num < 0) return redFail("红包金额有误");
        if (amount > 0 && (num <= 0 || amount / num < 0.01)) return redFail("红包数量有误");
        if (!"0".equals(lipin) && (row("products", "product_id", lipin, "shop_id", sid) == null || freeNum <= 0)) {
            return redFail("免费产品有误");
        }
        JSONObject red = insert("reds", "red_id", obj("user_id", id(u), "shop_id", sid, "product_id", or(p.get("product_id"), "0"),
                "type", p.get("type"), "quan_money", amount, "quan_num", num, "quan_area", or(p.get("quan_area"), "0"),
                "quan_sex", or(p.get("quan_sex"), "0"), "quan_age", or(p.get("quan_age"), "0"), "quan_content", p.get("quan_content"),
                "quan_img", imageList(p.get("quan_img")), "jingwei", s(p.get("jingwei")).replace(" ", ""),
                "address", p.get("address"), "city_city", p.get("city_city"), "city_name", p.get("city_name"),
                "lipin_id", lipin, "product_num", freeNum, "status", 0, "left_money", amount,
                "left_num", amount > 0 ? num : ("0".equals(lipin) ? 0 : freeNum), "time", now()));
        JSONObject o = newOrder(id(u), "red", sid, 0);
        o.put("order_price", amount);
        o.put("total_price", amount);
        red.put("order_id", o.get("order_id"));
        if (amount == 0) paid(o, u, "free");
        return ok(obj("order_id", o.get("order_id"), "order_num", o.get("order_num"), "red_id", red.get("red_id")));
    }

    /** PublishPacketsActivity reads a failure's message from info.message. */
    private static JSONObject redFail(String msg) {
        return answer(1, msg, obj("message", msg));
    }

    /** A paid packet goes live: it becomes a post of the 探索 tab, grab-able when it holds money or a free product. */
    private void activateRed(JSONObject red) {
        red.put("status", 1);
        boolean grab = d(red.get("quan_money")) > 0 || !"0".equals(s(red.get("lipin_id")));
        insert("talks", "talk_id", obj("user_id", red.get("user_id"), "shop_id", red.get("shop_id"),
                "red_id", grab ? red.getString("red_id") : "0", "talk_content", red.get("quan_content"),
                "talk_pic", red.get("quan_img"), "jingwei", red.get("jingwei"), "time", now(), "zhuanfa_count", 0));
    }

    /** "3" a packet of money (grabbed after a countdown), "2" a free product, "1" a post without either. */
    private static String redPid(JSONObject red) {
        return d(red.get("quan_money")) > 0 ? "3" : "0".equals(s(red.get("lipin_id"))) ? "1" : "2";
    }

    /** The newest packet still to be grabbed, one with money before one with a free product. */
    private JSONObject liveRed(String key, String value) {
        JSONObject found = null;
        for (JSONObject red : newestFirst(rows("reds", key, value, "status", "1"), "red_id")) {
            if (d(red.get("left_num")) > 0 && (found == null || d(found.get("quan_money")) <= 0 && d(red.get("quan_money")) > 0)) {
                found = red;
            }
        }
        return found;
    }

    private JSONObject redResult(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject red = row("reds", "red_id", p.get("red_id"), "status", "1");
        if (red == null) return answer(2, "红包不存在", null);
        String rid = red.getString("red_id");
        if (row("red_records", "red_id", rid, "user_id", id(u)) != null) return ok(noRed("您已经领过这个红包了"));
        if (d(red.get("left_num")) <= 0) return ok(noRed("红包已经被抢完了"));
        String area = s(red.get("quan_area"));
        double[] at = latLng(red.get("jingwei"));
        double[] me = latLng(p.get("lat") + "," + p.get("lng"));
        boolean inArea = "0".equals(area) || area.isEmpty()
                || ("1".equals(area) ? s(red.get("city_name")).equals(s(p.get("user_city")))
                : "2".equals(area) ? s(red.get("city_city")).equals(s(p.get("user_city_city")))
                : at != null && me != null && distance(at, me) <= d(area));
        if (!inArea) return ok(noRed("您不在红包的范围内"));
        String sex = s(red.get("quan_sex"));
        String age = s(red.get("quan_age"));
        int userAge = age(s(u.get("birthday")));
        if ((!sex.isEmpty() && !"0".equals(sex) && !sex.equals(s(u.get("sex"))))
                || (age.contains("-") && (userAge < d(age.split("-")[0]) || userAge > d(age.split("-")[1])))) {
            return ok(noRed("您不符合红包的领取条件"));
        }
        int left = (int) d(red.get("left_num"));
        double amount = 0;
        String message;
        if (d(red.get("quan_money")) > 0) {
            double leftMoney = d(red.get("left_money"));
            double max = Math.min(leftMoney / left * 2, leftMoney - 0.01 * (left - 1));
            amount = left == 1 ? leftMoney : Math.max(0.01, Math.floor(random.nextDouble() * max * 100) / 100);
            red.put("left_money", m(leftMoney - amount));
            credit(u, "money_reward", amount, "领取红包");
            message = "恭喜您获得" + money(amount) + "元";
        } else {
            JSONObject product = row("products", "product_id", red.get("lipin_id"));
            JSONObject o = newOrder(id(u), "lipin", red.getString("shop_id"), 1);
            o.getJSONArray("items").add(item(product, 1));
            o.put("goumai_num", 1);
            o.put("pay_time", now());
            message = "恭喜您获得免费产品：" + product.get("product_name");
        }
        red.put("left_num", left - 1);
        insert("red_records", "record_id", obj("red_id", rid, "user_id", id(u), "qiang_money", m(amount), "time", now()));
        return ok(obj("type", 2, "qiang_money", money(amount), "message", message));
    }

    private static JSONObject noRed(String message) {
        return obj("type", 1, "qiang_money", "0.00", "message", message);
    }

    private JSONObject redRecords(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject r : newestFirst(rows("red_records", "red_id", p.get("red_id")), "record_id")) {
            JSONObject who = row("users", "user_id", r.get("user_id"));
            list.add(obj("user_id", r.get("user_id"), "avatar", who.get("avatar"), "nickname", who.get("nickname"),
                    "qiang_money", r.get("qiang_money"), "time", date(r.get("time"))));
        }
        return ok(page(list, p));
    }

    private JSONObject redInfo(Map<String, String> p) {
        JSONObject red = row("reds", "red_id", p.get("red_id"));
        if (red == null) return answer(1, "红包不存在", null);
        JSONObject v = copy(red);
        JSONObject shop = row("shops", "shop_id", red.get("shop_id"));
        v.put("shop_name", shop == null ? "" : shop.get("shop_name"));
        v.put("quan_pid", redPid(red));
        v.put("quan_time", date(red.get("time")));
        return ok(v);
    }

    private JSONObject userRed(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject r : newestFirst(rows("red_records", "user_id", id(u)), "record_id")) {
            JSONObject red = row("reds", "red_id", r.get("red_id"));
            JSONObject shop = row("shops", "shop_id", red.get("shop_id"));
            JSONObject owner = row("users", "user_id", red.get("user_id"));
            list.add(obj("red_id", red.get("red_id"), "total_money", red.get("quan_money"),
                    "shop_name", shop != null ? shop.get("shop_name") : owner.get("nickname"), "qiang_money", r.get("qiang_money"),
                    "content", red.get("quan_content"), "time", date(r.get("time"))));
        }
        return ok(page(list, p));
    }

    private JSONObject userRedOut(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject red : newestFirst(rows("reds", "user_id", id(u), "status", "1"), "red_id")) {
            list.add(obj("red_id", red.get("red_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                    "quan_money", red.get("quan_money"), "quan_num", red.get("quan_num"), "left_money", red.get("left_money"),
                    "left_num", red.get("left_num"), "quan_time", date(red.get("time"))));
        }
        return ok(page(list, p));
    }

    // ---- talks (探索) ----

    private JSONObject talkView(JSONObject t, JSONObject u) {
        String tid = t.getString("talk_id");
        JSONObject owner = row("users", "user_id", t.get("user_id"));
        JSONObject shop = row("shops", "shop_id", t.get("shop_id"));
        JSONObject red = row("reds", "red_id", t.get("red_id"));
        Object avatar = shop != null ? shop.get("shop_pic_small") : owner.get("avatar");
        return obj("talk_id", tid, "talk_name", shop != null ? shop.get("shop_name") : owner.get("nickname"),
                "talk_img", avatar, "avatar", avatar, "nickname", owner.get("nickname"), "talk_time", date(t.get("time")),
                "talk_content", t.get("talk_content"), "talk_pic", t.get("talk_pic"),
                "talk_zan_count", rows("zans", "talk_id", tid).size(),
                "talk_pinglun_count", rows("talk_comments", "talk_id", tid).size(),
                "talk_zhuanfa_count", t.get("zhuanfa_count"), "talk_red_id", t.get("red_id"),
                "quan_pid", red == null ? "0" : redPid(red), "talk_shop_id", t.get("shop_id"),
                "is_zan", u != null && row("zans", "talk_id", tid, "user_id", id(u)) != null ? "1" : "0",
                "is_collect", collected(u, "talk", tid), "share_url", base + "/share/talk?talk_id=" + tid,
                "fen", shop == null ? 0 : fen(shop.getString("shop_id")), "shop_special", shop == null ? "" : shop.get("shop_special"),
                "jingwei", t.get("jingwei"));
    }

    /** Posts within length metres of center_jingwei (all when no centre), newest first. */
    private JSONObject talkList(Map<String, String> p) {
        JSONObject u = user(p);
        double[] centre = latLng(p.get("center_jingwei"));
        double length = d(p.get("length"));
        JSONArray list = new JSONArray();
        for (JSONObject t : newestFirst(rows("talks"), "talk_id")) {
            double[] at = latLng(t.get("jingwei"));
            if (centre == null || length <= 0 || (at != null && distance(centre, at) <= length)) list.add(talkView(t, u));
        }
        return ok(page(list, p));
    }

    private JSONObject talkInfo(Map<String, String> p) {
        JSONObject t = row("talks", "talk_id", p.get("talk_id"));
        return t == null ? answer(1, "内容不存在", null) : ok(talkView(t, user(p)));
    }

    private JSONObject talkComment(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        if (row("talks", "talk_id", p.get("talk_id")) == null) return answer(2, "内容不存在", null);
        if (s(p.get("content")).trim().isEmpty()) return answer(3, "评论内容不能为空", null);
        insert("talk_comments", "comment_id", obj("talk_id", p.get("talk_id"), "user_id", id(u), "content", p.get("content"), "time", now()));
        return ok(null, "评论成功");
    }

    /** Oldest first: ProductDetailActivity takes the last one as the newest. */
    private JSONObject talkComments(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject c : rows("talk_comments", "talk_id", p.get("talk_id"))) {
            JSONObject who = row("users", "user_id", c.get("user_id"));
            list.add(obj("comment_id", c.get("comment_id"), "avatar", who.get("avatar"), "nickname", who.get("nickname"),
                    "time", date(c.get("time")), "content", c.get("content")));
        }
        return ok(list);
    }

    private JSONObject talkZan(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        String tid = s(p.get("talk_id"));
        if (row("talks", "talk_id", tid) == null) return answer(2, "内容不存在", null);
        JSONObject zan = row("zans", "talk_id", tid, "user_id", id(u));
        if ("1".equals(p.get("collect"))) {
            if (zan == null) table("zans").add(obj("user_id", id(u), "talk_id", tid));
            return ok(null, "点赞成功");
        }
        if (zan != null) table("zans").remove(zan);
        return ok(null, "取消成功");
    }

    // ---- follows (shop, product, talk) ----

    private JSONObject collect(Map<String, String> p, String type, String table, String key) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        String dataId = s(p.get(key));
        if (row(table, key, dataId) == null) return answer(2, "内容不存在", null);
        JSONObject c = row("collects", "user_id", id(u), "type", type, "data_id", dataId);
        if ("1".equals(p.get("collect"))) {
            if (c == null) table("collects").add(obj("user_id", id(u), "type", type, "data_id", dataId));
            return ok(null, "关注成功");
        }
        if (c != null) table("collects").remove(c);
        return ok(null, "取消成功");
    }

    private String collected(JSONObject u, String type, String dataId) {
        return u != null && row("collects", "user_id", id(u), "type", type, "data_id", dataId) != null ? "1" : "0";
    }

    private List<JSONObject> collectedRows(JSONObject u, String type, String table, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : rows("collects", "user_id", id(u), "type", type)) {
            JSONObject r = row(table, key, c.get("data_id"));
            if (r != null) out.add(r);
        }
        return out;
    }

    private JSONObject collectedTalks(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject t : collectedRows(u, "talk", "talks", "talk_id")) list.add(talkView(t, u));
        return ok(list);
    }

    private JSONObject collectedShops(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject shop : collectedRows(u, "shop", "shops", "shop_id")) list.add(shopView(shop, u));
        return ok(list);
    }

    private JSONObject collectedProducts(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject pr : collectedRows(u, "product", "products", "product_id")) list.add(productView(pr, u));
        return ok(list);
    }

    // ---- shops ----

    private JSONObject shopView(JSONObject shop, JSONObject u) {
        String sid = shop.getString("shop_id");
        JSONObject v = copy(shop);
        JSONObject hy = row("hangye", "hangye_id", shop.get("hangye_id"));
        JSONObject red = liveRed("shop_id", sid);
        v.put("shop_address_jingwei", shop.get("shop_jingwei"));
        v.put("shop_time", day(shop.get("shop_time")));
        v.put("is_guanzhu", collected(u, "shop", sid));
        v.put("shop_hangye", hy == null ? new JSONObject() : pick(hy, "hangye_id", "hangye_name", "hangye_ico"));
        v.put("dada_city_code", cityOf(shop.getString("city_id")).get("city_code"));
        // The map keeps only items whose shop_red is not positive: these are shops, not red packets.
        v.put("shop_red", "0");
        v.put("shop_red_id", red == null ? "0" : red.get("red_id"));
        v.put("shop_red_pid", red == null ? "0" : redPid(red));
        if (red != null) v.put("shop_red_money", red.get("quan_money"));
        // A shop with a live packet for one of its products opens that product from the map.
        v.put("product_id", red == null ? "0" : red.get("product_id"));
        JSONArray products = new JSONArray();
        for (JSONObject pr : rows("products", "shop_id", sid)) products.add(productView(pr, u));
        v.put("shop_product", products);
        v.put("shop_fen", String.valueOf(fen(sid)));
        v.put("share_url", base + "/share/shop?shop_id=" + sid);
        return v;
    }

    private int fen(String sid) {
        List<JSONObject> cs = rows("comments", "shop_id", sid);
        double sum = 0;
        for (JSONObject c : cs) sum += d(c.get("xingji"));
        return cs.isEmpty() ? 0 : (int) Math.round(sum / cs.size());
    }

    /** Shops of hangye_id ("0": all) within length metres of center_jingwei, nearest first, matching keyword. */
    private JSONArray nearShops(Map<String, String> p, JSONObject u, String keyword) {
        double[] centre = latLng(p.get("center_jingwei"));
        double length = d(p.get("length"));
        String hy = s(p.get("hangye_id"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : rows("shops")) {
            if (!hy.isEmpty() && !"0".equals(hy) && !hy.equals(shop.getString("hangye_id"))) continue;
            if (!keyword.isEmpty() && !(s(shop.get("shop_name")) + s(shop.get("shop_fu_name")) + s(shop.get("shop_special"))
                    + s(shop.get("shop_address"))).contains(keyword)) continue;
            double[] at = latLng(shop.get("shop_jingwei"));
            double dist = centre == null || at == null ? -1 : distance(centre, at);
            if (centre != null && length > 0 && (dist < 0 || dist > length)) continue;
            JSONObject v = shopView(shop, u);
            v.put("distance", dist < 0 ? "" : String.valueOf(Math.round(dist)));
            found.add(v);
        }
        found.sort((a, b) -> Double.compare(d(a.get("distance")), d(b.get("distance"))));
        return new JSONArray(new ArrayList<Object>(found));
    }

    private JSONObject hangYe(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject hy : rows("hangye")) list.add(pick(hy, "hangye_id", "hangye_name", "hangye_pic", "hangye_small_pic", "hangye_ico"));
        return ok(list);
    }

    /** The newest shops, for the 入住 ticker. */
    private JSONObject noticeShop(Map<String, String> p) {
        List<JSONObject> shops = rows("shops");
        shops.sort((a, b) -> Long.compare((long) d(b.get("shop_time")), (long) d(a.get("shop_time"))));
        JSONArray list = new JSONArray();
        for (JSONObject shop : shops.subList(0, Math.min(5, shops.size()))) {
            list.add(obj("shop_id", shop.get("shop_id"), "shop_name", shop.get("shop_name"), "shop_time", day(shop.get("shop_time"))));
        }
        return ok(list);
    }

    private JSONObject shopInfo(Map<String, String> p) {
        JSONObject shop = row("shops", "shop_id", p.get("shop_id"));
        return shop == null ? answer(1, "店铺不存在", null) : ok(shopView(shop, user(p)));
    }

    /** status "1": the shop's free products (回头客 gifts), "2": the others (新品). */
    private JSONObject shopProducts(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject pr : rows("products", "shop_id", p.get("shop_id"))) {
            JSONObject v = productView(pr, null);
            if (s(p.get("status")).isEmpty() || s(p.get("status")).equals(v.getString("product_pid"))) list.add(v);
        }
        return ok(list);
    }

    private JSONObject checkShopOrder(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        List<JSONObject> paid = newestFirst(rows("orders", "user_id", id(u), "kind", "shop", "status", "1"), "order_id");
        if (paid.isEmpty()) return ok(new JSONObject());
        JSONObject o = paid.get(0);
        JSONObject v = copy(o.getJSONObject("entry"));
        v.put("order_id", o.get("order_id"));
        v.put("order_num", o.get("order_num"));
        return ok(v);
    }

    /** The entry-fee order of a shop sign-up; paid, it lets Shop.AddShop create the shop. */
    private JSONObject makeShopOrder(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        if (s(p.get("shop_name")).trim().isEmpty()) return answer(2, "请填写店铺名称", null);
        JSONObject o = newOrder(id(u), "shop", "0", 0);
        o.put("order_price", d(settings.get("shop_add_money")));
        o.put("total_price", d(settings.get("shop_add_money")));
        o.put("entry", pick(new JSONObject(new LinkedHashMap<String, Object>(p)), "shop_name", "shop_user_name", "shop_tel",
                "shop_address", "shop_address_jingwei"));
        return ok(obj("order_id", o.get("order_id"), "order_num", o.get("order_num"), "order_price", o.get("order_price")));
    }

    private JSONObject addShop(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        String oid = s(p.get("order_id"));
        JSONObject order = null;
        if (!oid.isEmpty() && !"0".equals(oid)) {
            order = row("orders", "order_id", oid, "user_id", id(u), "kind", "shop", "status", "1");
            if (order == null) return answer(1, "入驻订单未支付", null);
        }
        if (s(p.get("shop_name")).trim().isEmpty()) return answer(2, "请填写店铺名称", null);
        String hid = s(p.get("shop_hangye"));
        JSONObject top = row("hangye", "hangye_id", hid);
        String child = "";
        for (JSONObject hy : rows("hangye")) {
            for (Object c : hy.getJSONArray("hangye_child")) {
                if (top == null && hid.equals(((JSONObject) c).getString("hangye_child_id"))) {
                    top = hy;
                    child = hid;
                }
            }
        }
        if (top == null) return answer(3, "请选择行业", null);
        JSONObject shop = insert("shops", "shop_id", obj("user_id", id(u), "shop_name", p.get("shop_name"),
                "shop_fu_name", p.get("shop_fu_name"), "hangye_id", top.get("hangye_id"), "hangye_child_id", child,
                "city_id", p.get("city_id"), "shop_pic_small", addr(p.get("shop_pic_small")), "shop_address", p.get("shop_address"),
                "shop_jingwei", s(p.get("shop_address_jingwei")).replace(" ", ""), "shop_special", p.get("shop_special"),
                "shop_content", p.get("shop_content"), "shop_worktime", p.get("shop_worktime"), "shop_wechat", p.get("shop_wechat"),
                "shop_wechat_qrcode", addr(p.get("shop_wechat_qrcode")), "shop_cert_img", addr(p.get("shop_cert_img")),
                "shop_tel", p.get("shop_tel"), "shop_tel1", p.get("shop_tel1"), "shop_consume", p.get("consume"),
                "picture", imageList(p.get("picture")), "is_delive", "0", "is_dada", "0", "delive_fee", settings.get("delive_fee"),
                "m_id", p.get("m_id"), "shop_time", now(), "zhuanfa_count", 0));
        if (order != null) {
            order.put("status", 4);
            order.put("shop_id", shop.get("shop_id"));
        }
        return ok(obj("shop_id", shop.get("shop_id")), "申请成功");
    }

    private JSONObject cityOf(String districtId) {
        for (JSONObject province : rows("city")) {
            for (Object city : province.getJSONArray("city")) {
                for (Object district : ((JSONObject) city).getJSONArray("district")) {
                    if (s(districtId).equals(((JSONObject) district).getString("district_id"))) return (JSONObject) city;
                }
            }
        }
        return new JSONObject();
    }

    private JSONObject myShops(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject shop : rows("shops", "user_id", id(u))) list.add(shopView(shop, u));
        return ok(list);
    }

    private JSONObject ownShop(Map<String, String> p, JSONObject u) {
        return u == null ? null : row("shops", "shop_id", p.get("shop_id"), "user_id", id(u));
    }

    private JSONObject myShopDetail(Map<String, String> p) {
        JSONObject u = user(p);
        JSONObject shop = ownShop(p, u);
        return shop == null ? answer(1, "店铺不存在", null) : ok(shopView(shop, u));
    }

    private JSONObject myProducts(Map<String, String> p) {
        JSONObject u = user(p);
        JSONObject shop = ownShop(p, u);
        if (shop == null) return answer(1, "店铺不存在", null);
        JSONArray list = new JSONArray();
        for (JSONObject pr : newestFirst(rows("products", "shop_id", shop.get("shop_id")), "product_id")) list.add(productView(pr, u));
        return ok(page(list, p));
    }

    /** order_type "2": paid, to be used or delivered; "3": done. order_time in epoch seconds (ShopOrderActivity). */
    private JSONObject shopOrders(Map<String, String> p) {
        JSONObject u = user(p);
        JSONObject shop = ownShop(p, u);
        if (shop == null) return answer(1, "店铺不存在", null);
        JSONArray list = new JSONArray();
        for (JSONObject o : newestFirst(rows("orders", "shop_id", shop.get("shop_id")), "order_id")) {
            int st = (int) d(o.get("status"));
            boolean match = "2".equals(p.get("order_type")) ? st == 1 || st == 3 : "3".equals(p.get("order_type")) && st == 4;
            if (match && isShopping(o)) {
                JSONObject v = orderView(o);
                v.put("order_time", String.valueOf(o.get("time")));
                list.add(v);
            }
        }
        return ok(list);
    }

    // ---- products ----

    private JSONObject productView(JSONObject pr, JSONObject u) {
        String pid = pr.getString("product_id");
        JSONObject v = copy(pr);
        JSONObject shop = row("shops", "shop_id", pr.get("shop_id"));
        JSONObject red = liveRed("product_id", pid);
        if (red == null) red = liveRed("lipin_id", pid);
        boolean free = "1".equals(s(pr.get("is_mianfei")));
        boolean shared = !s(pr.get("gongxiang_tidian")).isEmpty();
        // Activity tags 1-4: refundable, red packet, free, shared.
        List<String> tags = new ArrayList<>();
        if ("1".equals(s(pr.get("is_tuikuan")))) tags.add("1");
        if (red != null) tags.add("2");
        if (free) tags.add("3");
        if (shared) tags.add("4");
        v.put("product_activity", String.join(",", tags));
        v.put("product_pic", pr.get("product_picture"));
        v.put("tedian", pr.get("product_tedian"));
        v.put("product_special", pr.get("product_tedian"));
        v.put("sell_count", pr.get("sale_count"));
        v.put("product_pid", free ? "1" : "2");
        v.put("collect_count", rows("collects", "type", "product", "data_id", pid).size());
        v.put("is_guanzhu", collected(u, "product", pid));
        v.put("red_id", red == null ? "0" : red.get("red_id"));
        v.put("red_pid", red == null ? "0" : redPid(red));
        v.put("shop_name", shop.get("shop_name"));
        v.put("shop_address", shop.get("shop_address"));
        v.put("shop_address_jingwei", shop.get("shop_jingwei"));
        v.put("product_tidian", pr.get("gongxiang_tidian"));
        v.put("is_lingqu", u != null && row("claims", "user_id", id(u), "product_id", pid) != null ? "1" : "0");
        v.put("share_url", base + "/share/product?product_id=" + pid);
        return v;
    }

    /** The 聚惠 list: products marked is_juhui, newest first. The caller works out distances from shop_address_jingwei. */
    private JSONObject productList(Map<String, String> p) {
        JSONObject u = user(p);
        JSONArray list = new JSONArray();
        for (JSONObject pr : newestFirst(rows("products", "is_juhui", "1"), "product_id")) list.add(productView(pr, u));
        return ok(page(list, p));
    }

    private JSONObject searchProduct(Map<String, String> p) {
        JSONObject u = user(p);
        String keyword = s(p.get("keyword")).trim();
        JSONArray list = new JSONArray();
        for (JSONObject pr : newestFirst(rows("products"), "product_id")) {
            JSONObject v = productView(pr, u);
            if ((s(v.get("product_name")) + s(v.get("product_tedian")) + s(v.get("shop_name"))).contains(keyword)) list.add(v);
        }
        return ok(list);
    }

    private JSONObject productInfo(Map<String, String> p) {
        JSONObject pr = row("products", "product_id", p.get("product_id"));
        if (pr == null) return answer(1, "产品不存在", null);
        JSONObject v = productView(pr, user(p));
        JSONObject red = row("reds", "red_id", v.get("red_id"));
        if (red == null) red = liveRed("shop_id", pr.getString("shop_id"));
        v.put("shop_red_id", red == null ? "0" : red.get("red_id"));
        v.put("shop_red_pid", red == null ? "0" : redPid(red));
        JSONArray grabbed = new JSONArray();
        if (red != null) {
            for (JSONObject r : rows("red_records", "red_id", red.get("red_id"))) {
                grabbed.add(row("users", "user_id", r.get("user_id")).get("avatar"));
            }
        }
        v.put("shop_qiang", grabbed);
        return ok(v);
    }

    private JSONObject productMore(Map<String, String> p) {
        JSONObject pr = row("products", "product_id", p.get("product_id"));
        if (pr == null) return answer(1, "产品不存在", null);
        JSONObject u = user(p);
        JSONArray list = new JSONArray();
        for (JSONObject other : rows("products", "shop_id", pr.get("shop_id"))) {
            if (other != pr) list.add(productView(other, u));
        }
        return ok(list);
    }

    private JSONObject addProduct(Map<String, String> p) {
        JSONObject u = user(p);
        JSONObject shop = ownShop(p, u);
        if (shop == null) return answer(1, "店铺不存在", null);
        if (s(p.get("product_name")).trim().isEmpty()) return answer(2, "请填写产品名称", null);
        JSONObject pr = insert("products", "product_id", obj("shop_id", shop.get("shop_id"), "product_name", p.get("product_name"),
                "product_money", m(d(p.get("product_money"))), "product_price", m(d(p.get("product_price"))),
                "product_tedian", p.get("tedian"), "product_content", p.get("product_content"),
                "product_picture", addr(p.get("product_picture")), "picture", imageList(p.get("picture")),
                "product_youxiao", p.get("product_youxiao"), "product_shiyong_guize", p.get("product_shiyong_guize"),
                "product_shiyong_date", p.get("product_shiyong_date"), "is_tuikuan", or(p.get("is_tuikuan"), "0"),
                "is_juhui", or(p.get("is_juhui"), "0"), "is_mianfei", or(p.get("is_mianfei"), "0"), "sale_count", 0,
                "gongxiang_tidian", "", "time", now()));
        return ok(obj("product_id", pr.get("product_id")), "申请成功");
    }

    /** Buyers' comments on a shop or a product, newest first. */
    private JSONArray comments(String key, String value) {
        JSONArray list = new JSONArray();
        for (JSONObject c : newestFirst(rows("comments", key, value), "pinglun_id")) {
            JSONObject who = row("users", "user_id", c.get("user_id"));
            JSONArray pictures = new JSONArray();
            for (Object url : c.getJSONArray("picture")) pictures.add(obj("imgurl", url));
            boolean anonymous = "1".equals(s(c.get("is_niming")));
            list.add(obj("pinglun_id", c.get("pinglun_id"), "user_name", anonymous ? "匿名用户" : who.get("nickname"),
                    "user_pic", who.get("avatar"), "xingji", c.get("xingji"), "pinglun_content", c.get("content"),
                    "pinglun_picture", pictures, "time", date(c.get("time"))));
        }
        return list;
    }

    // ---- 共享 products: a shop offers a product with a commission, other merchants claim it ----

    private JSONObject gongxiangList(Map<String, String> p) {
        JSONObject u = user(p);
        JSONArray list = new JSONArray();
        for (JSONObject pr : newestFirst(rows("products"), "product_id")) {
            JSONObject shop = row("shops", "shop_id", pr.get("shop_id"));
            if (!s(pr.get("gongxiang_tidian")).isEmpty() && (u == null || !id(u).equals(shop.getString("user_id")))) {
                list.add(productView(pr, u));
            }
        }
        return ok(page(list, p));
    }

    private JSONObject claimGongxiang(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject pr = row("products", "product_id", p.get("product_id"), "shop_id", p.get("shop_id"));
        if (pr == null || s(pr.get("gongxiang_tidian")).isEmpty()) return answer(2, "产品不存在", null);
        if (row("claims", "user_id", id(u), "product_id", pr.get("product_id")) != null) return answer(3, "已经领取过了", null);
        insert("claims", "claim_id", obj("user_id", id(u), "product_id", pr.get("product_id"), "shop_id", pr.get("shop_id"), "time", now()));
        return ok(null, "领取成功");
    }

    private JSONObject makeGongxiang(Map<String, String> p) {
        JSONObject u = user(p);
        JSONObject shop = ownShop(p, u);
        if (shop == null) return answer(1, "店铺不存在", null);
        JSONObject pr = row("products", "product_id", p.get("product_id"), "shop_id", shop.get("shop_id"));
        if (pr == null) return answer(2, "产品不存在", null);
        double tidian = d(p.get("gongxiang_tidian"));
        if (tidian <= 0 || tidian >= 100) return answer(3, "提点应在0到100之间", null);
        pr.put("gongxiang_tidian", s(p.get("gongxiang_tidian")).trim());
        return ok(null, "发布成功");
    }

    // ---- cart ----

    private JSONObject addCart(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject pr = row("products", "product_id", p.get("product_id"));
        if (pr == null) return answer(2, "产品不存在", null);
        int n = Math.max(1, (int) d(p.get("product_num")));
        JSONObject line = row("carts", "user_id", id(u), "product_id", pr.get("product_id"));
        if (line == null) {
            table("carts").add(obj("user_id", id(u), "shop_id", pr.get("shop_id"), "product_id", pr.get("product_id"), "product_num", n));
        } else {
            line.put("product_num", (int) d(line.get("product_num")) + n);
        }
        return ok(null, "加入购物车成功");
    }

    /** The cart grouped by shop. */
    private JSONObject cart(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        for (JSONObject line : rows("carts", "user_id", id(u))) {
            String sid = line.getString("shop_id");
            if (!shops.containsKey(sid)) {
                shops.put(sid, obj("shop_id", sid, "shop_name", row("shops", "shop_id", sid).get("shop_name"), "product", new JSONArray()));
            }
            shops.get(sid).getJSONArray("product").add(item(row("products", "product_id", line.get("product_id")), (int) d(line.get("product_num"))));
        }
        return ok(new JSONArray(new ArrayList<Object>(shops.values())));
    }

    private JSONObject cartCount(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        int n = 0;
        for (JSONObject line : rows("carts", "user_id", id(u))) n += (int) d(line.get("product_num"));
        return ok(n);
    }

    private JSONObject delCart(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject line = row("carts", "user_id", id(u), "shop_id", p.get("shop_id"), "product_id", p.get("product_id"));
        if (line == null) return answer(2, "购物车中没有该产品", null);
        table("carts").remove(line);
        return ok(null, "删除成功");
    }

    // ---- orders: status -1 draft (Product.Buy), 0 to pay, 1 paid, 3 paid and out for delivery, 4 received, 5 refunded ----

    private JSONObject newOrder(String uid, String kind, String shopId, int status) {
        JSONObject o = insert("orders", "order_id", obj("user_id", uid, "kind", kind, "shop_id", shopId, "items", new JSONArray(),
                "goumai_num", 0, "total_price", 0.0, "order_price", 0.0, "discount", 0.0, "cost", "0", "delive_type", "1",
                "peisong_money", 0.0, "delive_address", "", "delive_jingwei", "", "deliveryNo", "", "note", "", "user_tel", "",
                "status", status, "pinglun", 0, "time", now(), "pay_time", 0, "pay_type", ""));
        o.put("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", Integer.parseInt(o.getString("order_id")) % 10000));
        return o;
    }

    private static JSONObject item(JSONObject pr, int n) {
        return obj("product_id", pr.get("product_id"), "product_name", pr.get("product_name"),
                "product_picture", pr.get("product_picture"), "product_money", pr.get("product_money"), "product_num", n);
    }

    private static boolean isShopping(JSONObject o) {
        String kind = s(o.get("kind"));
        return kind.equals("product") || kind.equals("many") || kind.equals("lipin");
    }

    /** The user's committed purchase orders. */
    private List<JSONObject> shopping(String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : newestFirst(rows("orders", "user_id", uid), "order_id")) {
            if (isShopping(o) && d(o.get("status")) >= 0) out.add(o);
        }
        return out;
    }

    /** The four tabs of MyOrderActivtiy: 1 to pay, 2 to use or be delivered, 3 to comment, 4 done. */
    private static boolean inTab(JSONObject o, String tab) {
        int st = (int) d(o.get("status"));
        int commented = (int) d(o.get("pinglun"));
        switch (tab) {
            case "1": return st == 0;
            case "2": return st == 1 || st == 3;
            case "3": return st == 4 && commented == 0;
            case "4": return (st == 4 && commented == 1) || st == 5;
            default: return false;
        }
    }

    private JSONObject orderView(JSONObject o) {
        JSONArray items = o.getJSONArray("items");
        JSONObject first = items.isEmpty() ? new JSONObject() : items.getJSONObject(0);
        JSONObject shop = row("shops", "shop_id", o.get("shop_id"));
        if (shop == null) shop = new JSONObject();
        JSONObject buyer = row("users", "user_id", o.get("user_id"));
        return obj("order_id", o.get("order_id"), "order_num", o.get("order_num"), "shop_id", o.get("shop_id"),
                "order_shop_name", shop.get("shop_name"), "order_shop_tel", shop.get("shop_tel"),
                "shop_address", shop.get("shop_address"), "shop_address_jingwei", shop.get("shop_jingwei"),
                "order_product_name", s(first.get("product_name")) + (items.size() > 1 ? "等" + items.size() + "件商品" : ""),
                "product_id", first.get("product_id"), "product_picture", first.get("product_picture"), "product", items,
                "goumai_num", o.get("goumai_num"), "order_price", o.get("order_price"), "order_price_mone", o.get("total_price"),
                "discount", o.get("discount"), "peisong_money", o.get("peisong_money"), "order_time", date(o.get("time")),
                "status", o.get("status"), "pinglun", o.get("pinglun"), "delive_type", o.get("delive_type"),
                "delive_address", o.get("delive_address"), "delive_jingwei", o.get("delive_jingwei"),
                "deliveryNo", o.get("deliveryNo"), "note", o.get("note"), "user_tel", o.get("user_tel"),
                "hexiao_url", base + "/hexiao?order_num=" + o.get("order_num"), "avatar", buyer.get("avatar"),
                "nickname", buyer.get("nickname"));
    }

    private JSONObject orderCount(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        int[] n = new int[5];
        for (JSONObject o : shopping(id(u))) {
            for (int tab = 1; tab <= 4; tab++) if (inTab(o, String.valueOf(tab))) n[tab]++;
        }
        return ok(list(obj("one", n[1], "tow", n[2], "three", n[3], "fore", n[4])));
    }

    private JSONObject orderList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject o : shopping(id(u))) {
            if (inTab(o, s(p.get("order_type")))) list.add(orderView(o));
        }
        return ok(list);
    }

    private JSONObject orderInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = row("orders", "order_id", p.get("order_id"), "user_id", id(u));
        return o == null ? answer(2, "订单不存在", null) : ok(list(orderView(o)));
    }

    private JSONObject buyInfo(JSONObject o, JSONObject shop, JSONObject u) {
        JSONArray items = o.getJSONArray("items");
        JSONObject first = items.getJSONObject(0);
        return obj("order_id", o.get("order_id"), "order_num", o.get("order_num"), "order_price", o.get("order_price"),
                "shop_id", shop.get("shop_id"), "shop_name", shop.get("shop_name"), "shop_address", shop.get("shop_address"),
                "shop_worktime", shop.get("shop_worktime"), "delive_fee", shop.get("delive_fee"), "is_delive", shop.get("is_delive"),
                "is_dada", shop.get("is_dada"), "dada_city_code", cityOf(shop.getString("city_id")).get("city_code"),
                "user_tel", u.get("tel"), "product_id", first.get("product_id"), "product_name", first.get("product_name"),
                "product_picture", first.get("product_picture"), "product_money", first.get("product_money"), "product", items);
    }

    /** Opens a draft order for one product; Order.CommitOrder fills it in. */
    private JSONObject buy(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject pr = row("products", "product_id", p.get("product_id"));
        if (pr == null) return answer(2, "产品不存在", null);
        JSONObject shop = row("shops", "shop_id", pr.get("shop_id"));
        JSONObject o = newOrder(id(u), "product", shop.getString("shop_id"), -1);
        o.getJSONArray("items").add(item(pr, 1));
        o.put("goumai_num", 1);
        o.put("order_price", pr.get("product_money"));
        return ok(buyInfo(o, shop, u));
    }

    /** Opens a draft order for several products of one shop: product_arr "id,id", num_arr "n,n". */
    private JSONObject buyMany(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject shop = row("shops", "shop_id", p.get("shop_id"));
        String[] ids = s(p.get("product_arr")).split(",");
        String[] nums = s(p.get("num_arr")).split(",");
        if (shop == null || ids.length != nums.length || s(p.get("product_arr")).isEmpty()) return answer(2, "订单有误", null);
        JSONObject o = newOrder(id(u), "many", shop.getString("shop_id"), -1);
        double total = 0;
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            JSONObject pr = row("products", "product_id", ids[i].trim(), "shop_id", shop.get("shop_id"));
            int n = (int) d(nums[i]);
            if (pr == null || n <= 0) {
                table("orders").remove(o);
                return answer(2, "订单有误", null);
            }
            o.getJSONArray("items").add(item(pr, n));
            total += d(pr.get("product_money")) * n;
            count += n;
        }
        o.put("goumai_num", count);
        o.put("order_price", m(total));
        return ok(buyInfo(o, shop, u));
    }

    /** The balance the buyer may deduct. */
    private JSONObject discountInfo(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        return ok(obj("discount", surplus(u), "cost", money(surplus(u))));
    }

    /** Prices a draft order: goods + delivery fee - balance deduction (kept below the goods' price). */
    private JSONObject commit(Map<String, String> p, boolean many) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = row("orders", "order_id", p.get("order_id"), "order_num", p.get("order_num"), "user_id", id(u));
        if (o == null) return answer(2, "订单不存在", null);
        if (d(o.get("status")) != -1) return answer(3, "订单已提交", null);
        JSONObject shop = row("shops", "shop_id", o.get("shop_id"));
        JSONArray items = o.getJSONArray("items");
        if (!many) items.getJSONObject(0).put("product_num", Math.max(1, (int) d(p.get("goumai_num"))));
        double goods = 0;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            goods += d(items.getJSONObject(i).get("product_money")) * d(items.getJSONObject(i).get("product_num"));
            count += (int) d(items.getJSONObject(i).get("product_num"));
        }
        boolean delivery = "2".equals(p.get("delive_type"));
        if (delivery && !"1".equals(s(shop.get("is_delive")))) return answer(4, "该店铺不支持配送", null);
        double fee = 0;
        String deliveryNo = "";
        if (delivery) {
            boolean quoted = !s(p.get("deliveryNo")).isEmpty() && s(p.get("deliveryNo")).equals(s(o.get("dada_no")));
            fee = quoted ? d(o.get("dada_fee")) : d(shop.get("delive_fee"));
            deliveryNo = quoted ? p.get("deliveryNo") : "";
        }
        double discount = m(Math.max(0, Math.min(d(p.get("discount")), Math.min(surplus(u), goods - 0.01))));
        o.put("goumai_num", count);
        o.put("total_price", m(goods + fee));
        o.put("discount", discount);
        o.put("order_price", m(goods + fee - discount));
        o.put("cost", s(p.get("cost")));
        o.put("delive_type", delivery ? "2" : "1");
        o.put("peisong_money", fee);
        o.put("deliveryNo", deliveryNo);
        for (String k : new String[]{"delive_address", "delive_jingwei", "note", "user_tel"}) o.put(k, s(p.get(k)));
        o.put("status", 0);
        o.put("time", now());
        if (many) {
            for (int i = 0; i < items.size(); i++) {
                JSONObject line = row("carts", "user_id", id(u), "product_id", items.getJSONObject(i).get("product_id"));
                if (line != null) table("carts").remove(line);
            }
        }
        if (d(o.get("order_price")) <= 0) paid(o, u, "free");
        return ok(obj("order_id", o.get("order_id"), "order_num", o.get("order_num"), "order_price", o.get("order_price")));
    }

    /** credit pays from the balance; WeChat and Alipay only prepare a payment that stays unpaid here. */
    private JSONObject pay(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = row("orders", "order_id", p.get("order_id"), "order_num", p.get("order_num"), "user_id", id(u));
        if (o == null) return answer(2, "订单不存在", null);
        if (d(o.get("status")) != 0) return answer(3, "订单已支付或已关闭", null);
        switch (s(p.get("type"))) {
            case "credit":
                if ("recharge".equals(o.get("kind"))) return answer(4, "充值不能使用余额支付", null);
                if (surplus(u) < m(d(o.get("order_price")) + d(o.get("discount")))) return answer(5, "余额不足", null);
                paid(o, u, "credit");
                return ok(null, "支付成功");
            case "wechat":
                // No request reaches WeChat Pay: the prepay_id is built from the order number
                // rather than returned by WeChat Pay's unified order API, and no payment notice
                // ever arrives, so an order paid this way stays at status 0.
                String nonce = md5(o.get("order_num") + "" + System.nanoTime());
                o.put("prepay_id", "wx" + o.get("order_num"));
                return ok(obj("appid", System.getProperty("mylife.wxappid", ""), "mch_id", System.getProperty("mylife.wxmchid", ""),
                        "nonce_str", nonce, "prepay_id", o.get("prepay_id")));
            case "alipay":
                // The order string carries no sign, sign_type, timestamp or version, which
                // Alipay's app payment requires alongside app_id, method, charset and biz_content,
                // and nothing here ever marks the order paid.
                String biz = JSON.toJSONString(obj("out_trade_no", o.get("order_num"), "total_amount", money(d(o.get("order_price"))),
                        "subject", "订单" + o.get("order_num")));
                return ok("app_id=" + System.getProperty("mylife.alipayappid", "") + "&method=alipay.trade.app.pay&charset=utf-8"
                        + "&biz_content=" + urlEncode(biz));
            default:
                return answer(6, "不支持的支付方式", null);
        }
    }

    /** The order's money (deduction included) leaves the buyer's balance; then what the order was for happens. */
    private void paid(JSONObject o, JSONObject u, String payType) {
        double amount = m(d(o.get("order_price")) + d(o.get("discount")));
        if (amount > 0) o.put("paid_from", spend(u, amount, "支付订单" + o.get("order_num")));
        o.put("pay_type", payType);
        o.put("pay_time", now());
        String kind = s(o.get("kind"));
        if (kind.equals("red")) {
            o.put("status", 4);
            activateRed(row("reds", "order_id", o.get("order_id")));
        } else if (kind.equals("shop")) {
            o.put("status", 1);
        } else {
            o.put("status", "2".equals(s(o.get("delive_type"))) ? 3 : 1);
            moveSales(o, 1);
            if (amount > 0) credit(owner(o), "money_system", amount, "订单收入" + o.get("order_num"));
        }
    }

    private void moveSales(JSONObject o, int sign) {
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject pr = row("products", "product_id", items.getJSONObject(i).get("product_id"));
            if (pr != null) pr.put("sale_count", (int) d(pr.get("sale_count")) + sign * (int) d(items.getJSONObject(i).get("product_num")));
        }
    }

    private JSONObject owner(JSONObject o) {
        return row("users", "user_id", row("shops", "shop_id", o.get("shop_id")).get("user_id"));
    }

    private JSONObject refund(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = row("orders", "order_id", p.get("order_id"), "order_num", p.get("order_num"), "user_id", id(u));
        int st = o == null ? -1 : (int) d(o.get("status"));
        if (o == null || !isShopping(o) || (st != 1 && st != 3)) return answer(2, "该订单不能退款", null);
        double amount = m(d(o.get("order_price")) + d(o.get("discount")));
        if (amount > 0) {
            JSONObject owner = owner(o);
            owner.put("money_system", m(d(owner.get("money_system")) - amount));
            log(owner, -amount, "订单退款" + o.get("order_num"));
            JSONObject from = o.getJSONObject("paid_from");
            for (String bucket : from.keySet()) u.put(bucket, m(d(u.get(bucket)) + d(from.get(bucket))));
            log(u, amount, "订单退款" + o.get("order_num"));
        }
        moveSales(o, -1);
        o.put("status", 5);
        return ok(null, "退款成功");
    }

    /** Confirms receipt. */
    private JSONObject receive(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = row("orders", "order_id", p.get("order_id"), "user_id", id(u));
        int st = o == null ? -1 : (int) d(o.get("status"));
        if (st != 1 && st != 3) return answer(2, "订单状态有误", null);
        o.put("status", 4);
        return ok(null, "确认收货成功");
    }

    /** pinglun_vid is the product id (an order's first product): the user's latest order of it not yet commented. */
    private JSONObject addPingLun(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject o = null;
        for (JSONObject x : shopping(id(u))) {
            int st = (int) d(x.get("status"));
            JSONArray items = x.getJSONArray("items");
            if (o == null && d(x.get("pinglun")) == 0 && st >= 1 && st <= 4 && !items.isEmpty()
                    && s(items.getJSONObject(0).get("product_id")).equals(s(p.get("pinglun_vid")))) o = x;
        }
        if (o == null) {
            return answer(2, "没有可评价的订单", null);
        }
        JSONArray items = o.getJSONArray("items");
        insert("comments", "pinglun_id", obj("user_id", id(u), "order_id", o.get("order_id"), "shop_id", o.get("shop_id"),
                "product_id", items.isEmpty() ? "0" : items.getJSONObject(0).get("product_id"), "content", p.get("pinglun_content"),
                "xingji", (int) d(p.get("xing_ji")), "is_niming", or(p.get("is_niming"), "0"),
                "picture", imageList(p.get("picture")), "time", now()));
        o.put("pinglun", 1);
        return ok(null, "评论成功");
    }

    // ---- addresses ----

    private static final String[] ADDRESS = {"contact_name", "contact_sex", "contact_tel", "contact_address",
            "contact_address_jingwei", "contact_menpai", "is_moren"};

    private JSONObject addresses(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONArray list = new JSONArray();
        for (JSONObject a : rows("addresses", "user_id", id(u))) list.add(copy(a));
        return ok(list);
    }

    private JSONObject saveAddress(Map<String, String> p, boolean edit) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject a = edit ? row("addresses", "address_id", p.get("address_id"), "user_id", id(u)) : new JSONObject(true);
        if (a == null) return answer(2, "地址不存在", null);
        for (String k : ADDRESS) a.put(k, s(p.get(k)));
        a.put("contact_address_jingwei", s(p.get("contact_address_jingwei")).replace(" ", ""));
        if (!edit) {
            a.put("user_id", id(u));
            insert("addresses", "address_id", a);
        }
        if ("1".equals(a.get("is_moren"))) makeDefault(u, a);
        return ok(obj("address_id", a.get("address_id")), "保存成功");
    }

    private void makeDefault(JSONObject u, JSONObject a) {
        for (JSONObject other : rows("addresses", "user_id", id(u))) other.put("is_moren", other == a ? "1" : "0");
    }

    private JSONObject delAddress(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject a = row("addresses", "address_id", p.get("address_id"), "user_id", id(u));
        if (a == null) return answer(2, "地址不存在", null);
        table("addresses").remove(a);
        return ok(null, "删除成功");
    }

    private JSONObject defaultAddress(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) return needLogin();
        JSONObject a = row("addresses", "address_id", p.get("address_id"), "user_id", id(u));
        if (a == null) return answer(2, "地址不存在", null);
        makeDefault(u, a);
        return ok(null, "修改成功");
    }

    // ---- delivery (stands in for the Dada courier service) ----

    /** Fee from the shop-to-receiver distance: a base fee up to dada_base_km, then dada_km_fee per km. */
    private JSONObject deliverFee(Map<String, String> p) {
        JSONObject shop = row("shops", "shop_id", p.get("shop_no"));
        if (shop == null) return answer(1, "店铺不存在", null);
        double[] from = latLng(shop.get("shop_jingwei"));
        double[] to = latLng(p.get("receiver_lat") + "," + p.get("receiver_lng"));
        if (from == null || to == null) return answer(2, "收货地址有误", null);
        double km = distance(from, to) / 1000;
        // The fee is worked out locally from the straight-line distance and the settings instead
        // of being quoted by Dada; e.g. with dada_base_fee 5, dada_base_km 3 and dada_km_fee 2, a
        // 4.5 km trip costs 5 + 1.5 × 2 = 8.
        double fee = m(d(settings.get("dada_base_fee")) + Math.max(0, km - d(settings.get("dada_base_km"))) * d(settings.get("dada_km_fee")));
        // The delivery number is built from origin_id rather than issued by Dada, so commit only
        // accepts it when it equals the dada_no stored on the order here.
        String deliveryNo = "DD" + p.get("origin_id");
        JSONObject o = row("orders", "order_num", p.get("origin_id"));
        if (o != null) {
            o.put("dada_no", deliveryNo);
            o.put("dada_fee", fee);
        }
        return ok(obj("deliveryNo", deliveryNo, "fee", fee, "distance", Math.round(km * 1000)));
    }

    /** order_id is the order number. The rider rides from the shop to the receiver at rider_speed m/s from payment on. */
    private JSONObject dadaQuery(Map<String, String> p) {
        JSONObject o = row("orders", "order_num", p.get("order_id"));
        if (o == null) return answer(1, "订单不存在", null);
        double[] from = latLng(row("shops", "shop_id", o.get("shop_id")).get("shop_jingwei"));
        double[] to = latLng(o.get("delive_jingwei"));
        if (s(o.get("deliveryNo")).isEmpty() || d(o.get("status")) != 3 || from == null || to == null) return ok(null, "暂无骑手");
        double dist = distance(from, to);
        // The rider's position is interpolated along the straight line from shop to receiver by
        // time since payment, not reported by Dada; e.g. 300 s after payment at rider_speed 5 m/s
        // over 3000 m, f = 0.5, so the rider sits halfway with 1500 m left.
        double f = dist == 0 ? 1 : Math.min(1, (now() - d(o.get("pay_time"))) * d(settings.get("rider_speed")) / dist);
        return ok(obj("deliveryNo", o.get("deliveryNo"), "transporterPhone", settings.get("rider_phone"),
                "transporterLat", String.valueOf(from[0] + (to[0] - from[0]) * f),
                "transporterLng", String.valueOf(from[1] + (to[1] - from[1]) * f),
                "distance", Math.round(dist * (1 - f))));
    }

    // ---- store helpers ----

    private JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** Rows whose fields equal the given key/value pairs, compared as text. */
    private List<JSONObject> rows(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            JSONObject r = t.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k < kv.length && match; k += 2) match = s(r.get((String) kv[k])).equals(s(kv[k + 1]));
            if (match) out.add(r);
        }
        return out;
    }

    private JSONObject row(String table, Object... kv) {
        List<JSONObject> r = rows(table, kv);
        return r.isEmpty() ? null : r.get(0);
    }

    private JSONObject insert(String table, String idKey, JSONObject r) {
        int max = 0;
        for (JSONObject x : rows(table)) max = Math.max(max, (int) d(x.get(idKey)));
        r.put(idKey, String.valueOf(max + 1));
        table(table).add(r);
        return r;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, String idKey) {
        list.sort((a, b) -> Double.compare(d(b.get(idKey)), d(a.get(idKey))));
        return list;
    }

    private static JSONArray page(JSONArray all, Map<String, String> p) {
        int size = (int) d(p.get("page_count"));
        int page = Math.max(1, (int) d(p.get("page")));
        if (size <= 0) return all;
        int from = Math.min(all.size(), (page - 1) * size);
        return new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private JSONObject user(Map<String, String> p) {
        String openId = p.containsKey("open_id") ? p.get("open_id") : p.get("openid");
        JSONObject u = row("users", "user_id", p.get("user_id"));
        return u != null && u.getString("open_id").equals(openId) ? u : null;
    }

    private static String id(JSONObject u) {
        return u.getString("user_id");
    }

    private static JSONObject needLogin() {
        return answer(1, "请先登录", null);
    }

    private double surplus(JSONObject u) {
        return m(d(u.get("money_recharge")) + d(u.get("money_reward")) + d(u.get("money_system")));
    }

    private void credit(JSONObject u, String bucket, double amount, String content) {
        u.put(bucket, m(d(u.get(bucket)) + amount));
        log(u, amount, content);
    }

    /** Takes from recharge money first, then rewards, then the withdrawable part; answers what came from each. */
    private JSONObject spend(JSONObject u, double amount, String content) {
        JSONObject taken = new JSONObject(true);
        double left = amount;
        for (String bucket : new String[]{"money_recharge", "money_reward", "money_system"}) {
            double take = Math.min(left, d(u.get(bucket)));
            u.put(bucket, m(d(u.get(bucket)) - take));
            taken.put(bucket, m(take));
            left = m(left - take);
        }
        log(u, -amount, content);
        return taken;
    }

    private void log(JSONObject u, double amount, String content) {
        insert("money_log", "log_id", obj("user_id", id(u), "money", m(amount), "content", content, "time", now()));
    }

    /** Image URLs from a {"img_1":..,"img_2":..} text (or a JSON list, or one image); none for "" or "{}". */
    private JSONArray imageList(String text) {
        JSONArray out = new JSONArray();
        String t = s(text).trim();
        if (t.startsWith("{")) {
            JSONObject map = JSON.parseObject(t);
            List<String> keys = new ArrayList<>(map.keySet());
            keys.sort((a, b) -> Double.compare(d(a.replaceAll("\\D", "")), d(b.replaceAll("\\D", ""))));
            for (String k : keys) out.add(addr(map.getString(k)));
        } else if (t.startsWith("[")) {
            for (Object image : JSON.parseArray(t)) out.add(addr(String.valueOf(image)));
        } else if (!t.isEmpty()) {
            out.add(addr(t));
        }
        return out;
    }

    // ---- values ----

    static JSONObject answer(int code, String msg, Object info) {
        JSONObject data = new JSONObject(true);
        data.put("code", code);
        data.put("msg", msg);
        data.put("info", info);
        return data;
    }

    private static JSONObject ok(Object info) {
        return answer(0, "成功", info);
    }

    private static JSONObject ok(Object info, String msg) {
        return answer(0, msg, info);
    }

    /** An ordered record; null values become "" since several callers read fields with toString(). */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, src.get(k) == null ? "" : src.get(k));
        return o;
    }

    private static JSONObject copy(JSONObject src) {
        JSONObject o = new JSONObject(true);
        o.putAll(src);
        return o;
    }

    private static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.add(x);
        return a;
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static double d(Object o) {
        try {
            return Double.parseDouble(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double m(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(Object seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) d(seconds) * 1000));
    }

    private static String day(Object seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) d(seconds) * 1000));
    }

    private static int age(String birthday) {
        return birthday.length() < 4 ? -1 : Calendar.getInstance().get(Calendar.YEAR) - (int) d(birthday.substring(0, 4));
    }

    /** "lat,lng" (spaces allowed), null when not two numbers. */
    private static double[] latLng(Object text) {
        String[] a = s(text).replace(" ", "").split(",");
        if (a.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(a[0]), Double.parseDouble(a[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two "lat,lng" points (haversine). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
