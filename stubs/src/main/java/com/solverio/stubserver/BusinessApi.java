// Stands in for the business API (RetrofitFactory_Buss, every endpoint of net/APIFunctions under videoedit/).
package com.solverio.stubserver;

import com.fh.amap.api.base.FhAmapBuildConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the ContentRequestBean envelope ({content, cipher, noAes, packageName}); when noAes is 0
 * the content is the request bean's JSON encrypted as MyUtils.encryptString does (below), and the reply's
 * data is then sent as the encrypted JSON text of the data value. Replies are {code, msg, data},
 * code 200 on success, 401 for an unknown user, 500 for any other refusal.
 */
final class BusinessApi {
    static final int OK = 200;
    static final int INVALID = 401;
    static final int FAIL = 500;

    private final Store s;

    BusinessApi(Store s) {
        this.s = s;
    }

    /**
     * The FH_CipherUtilWithPHP format MyUtils uses: Base64url of {"iv","value"}, both Base64, the
     * value AES/CBC/PKCS5 with the key FhAmapBuildConfig.AES_KEY. Null when the text is not one.
     */
    static byte[] decrypt(String text) {
        try {
            JsonObject msg = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
            return aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(msg.get("iv").getAsString()), Base64.getDecoder().decode(msg.get("value").getAsString()));
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(byte[] data) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        JsonObject msg = new JsonObject();
        msg.addProperty("iv", Base64.getEncoder().encodeToString(iv));
        try {
            msg.addProperty("value", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, iv, data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Base64.getUrlEncoder().encodeToString(msg.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(FhAmapBuildConfig.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    void handle(Req r) throws IOException {
        JsonObject env = r.jsonBody();
        JsonElement content = env.get("content");
        boolean encrypted = content != null && content.isJsonPrimitive() && (!env.has("noAes") || env.get("noAes").getAsInt() == 0);
        JsonObject in = new JsonObject();
        if (encrypted) {
            byte[] plain = decrypt(content.getAsString());
            JsonElement bean = plain == null ? null : parse(new String(plain, StandardCharsets.UTF_8));
            if (bean == null || !bean.isJsonObject()) {
                reply(r, false, FAIL, "请求解密失败", null);
                return;
            }
            in = bean.getAsJsonObject();
        } else if (content != null && content.isJsonObject()) {
            in = content.getAsJsonObject();
        }
        Object[] res = call(r.path.substring("/videoedit/".length()), in, env);
        reply(r, encrypted, (Integer) res[0], (String) res[1], (JsonElement) res[2]);
    }

    private void reply(Req r, boolean encrypt, int code, String msg, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null && !data.isJsonNull()) {
            String text = Req.GSON.toJson(data).replace("{base}", r.base());
            out.add("data", encrypt ? new JsonPrimitive(encrypt(text.getBytes(StandardCharsets.UTF_8))) : JsonParser.parseString(text));
        }
        r.json(out);
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object[] ok(JsonElement data) {
        return new Object[]{OK, "success", data};
    }

    private static Object[] fail(int code, String msg) {
        return new Object[]{code, msg, JsonNull.INSTANCE};
    }

    private static long num(JsonObject in, String key) {
        JsonElement e = in.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Object[] call(String op, JsonObject in, JsonObject env) throws IOException {
        long userId = num(in, "userId");
        JsonObject user = s.user(userId);
        switch (op) {
            case "common/appStart":
                return ok(user != null ? user : s.newUser(1));
            case "personal/getUserInfo":
                return user != null ? ok(user) : fail(INVALID, "用户不存在");
            case "personal/login":
                return login(in);
            case "personal/bind":
                return bind(user, in);
            case "personal/quit":
                return ok(s.newUser(1));
            case "personal/cancel":
                JsonArray ids = in.has("ids") ? in.getAsJsonArray("ids") : new JsonArray();
                for (JsonElement id : ids) s.removeUser(id.getAsLong());
                return ok(s.newUser(1));
            case "leavingMessage/addLeavingMessage":
                return suggest(userId, in);
            case "common/getCsdInfog":
                return ok(s.business.get("csd"));
            case "common/getShare":
                return ok(s.business.get("share"));
            case "common/packageStatus":
                return ok(s.business.get("packageStatus"));
            case "common/packageUpdateStatus":
                return ok(update());
            case "common/getVipInfo":
                return ok(s.business.get("goods"));
            case "personal/createOrder":
                return createOrder(user, in);
            case "common/checkRemoveWatermarkAvailable":
                return ok(new JsonPrimitive(s.links.size() > 0));
            case "process/filter":
                return linkFilter(str(in, "url"));
            case "process/checkfilter":
                String file = s.linkJobs.get(str(in, "orderId"));
                return file == null ? fail(FAIL, "订单不存在") : ok(new JsonPrimitive("{base}/stub/files/" + file));
            case "videoTemplate/templateTypeList":
                return ok(s.templates.get("types"));
            case "videoTemplate/templateList":
                return ok(page(select(user, "typeId", num(in, "templateTypeId")), in));
            case "videoTemplate/hotTemplateList":
                return ok(page(select(user, "hot", 1), in));
            case "videoTemplate/collect":
            case "videoTemplate/collectionDelete":
                return collect(op.endsWith("collect"), user, num(in, "templateId"));
            case "videoTemplate/userCollections":
                return ok(page(collections(user), in));
            case "achievement/getBackgroundImageType":
                return ok(s.business.get("backgroundImageTypes"));
            default:
                return fail(FAIL, "接口不存在");
        }
    }

    /** Finds the user by the id the sign-in gave (openid per user type), or makes one. */
    private Object[] login(JsonObject in) {
        String openid = str(in, "openid");
        int type = (int) num(in, "userType");
        if (openid.isEmpty()) return fail(FAIL, "缺少openid");
        JsonObject u = s.userByOpenid(openid, type);
        if (u == null) {
            u = s.newUser(type);
            u.addProperty("openid", openid);
        }
        u.addProperty("nickname", str(in, "nickname"));
        u.addProperty("avatar", str(in, "avatar"));
        return ok(u);
    }

    private Object[] bind(JsonObject user, JsonObject in) {
        if (user == null) return fail(INVALID, "用户不存在");
        String openid = str(in, "openid");
        if (openid.isEmpty()) return fail(FAIL, "缺少openid");
        JsonObject other = s.userByOpenid(openid, (int) num(in, "userType"));
        if (other != null && other != user) return fail(FAIL, "该账号已绑定其他用户");
        user.addProperty("openid", openid);
        user.addProperty("userType", num(in, "userType"));
        user.addProperty("nickname", str(in, "nickname"));
        user.addProperty("avatar", str(in, "avatar"));
        return ok(null);
    }

    private Object[] suggest(long userId, JsonObject in) {
        String message = str(in, "message").trim();
        if (message.isEmpty()) return fail(FAIL, "反馈内容不能为空");
        JsonObject sug = new JsonObject();
        sug.addProperty("id", s.suggestions.size() + 1);
        sug.addProperty("userId", userId);
        sug.addProperty("message", message);
        sug.addProperty("mobile", str(in, "mobile"));
        sug.addProperty("createTime", Store.now());
        s.suggestions.add(sug);
        return ok(sug);
    }

    /** The update record with the download link and the MD5 of the file it points at. */
    private JsonObject update() throws IOException {
        JsonObject up = s.business.getAsJsonObject("update").deepCopy();
        File apk = s.file(up.remove("appFile").getAsString());
        up.addProperty("appUrl", apk == null ? null : "{base}/stub/files/" + apk.getName());
        up.addProperty("md5", apk == null ? "" : Store.md5(Files.readAllBytes(apk.toPath())));
        return up;
    }

    /** Makes an unpaid order; only StubServer.markOrderPaid (a test's call) or a pay stand-in's notification marks it paid. */
    private Object[] createOrder(JsonObject user, JsonObject in) throws IOException {
        if (user == null) return fail(INVALID, "请先登录");
        JsonObject goods = s.goods(str(in, "goodsId"));
        long payType = num(in, "payType");
        if (goods == null) return fail(FAIL, "商品不存在");
        if (payType != 1 && payType != 2) return fail(FAIL, "不支持的支付方式");
        String orderId = s.nextId("SO");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.get("id").getAsLong());
        order.addProperty("goodsId", goods.get("id").getAsString());
        order.addProperty("payType", payType);
        order.addProperty("amount", goods.get("disPrice").getAsString());
        order.addProperty("paid", false);
        order.addProperty("createTime", Store.now());
        s.orders.put(orderId, order);
        String nonce = Store.md5((orderId + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        if (payType == 2) {
            String text = "out_trade_no=" + orderId + "&total_amount=" + order.get("amount").getAsString()
                    + "&subject=" + URLEncoder.encode(goods.get("title").getAsString(), "UTF-8");
            // The text holds only the trade number, amount and subject, and its sign is a plain
            // MD5 of that text. A real app-pay order string from a payment service also names the
            // app and the method and is signed with the merchant's RSA key.
            return ok(new JsonPrimitive(text + "&sign=" + Store.md5(text.getBytes(StandardCharsets.UTF_8))));
        }
        JsonObject wx = new JsonObject();
        wx.addProperty("orderId", orderId);
        wx.addProperty("appid", "wx_stub_app");
        wx.addProperty("mch_id", "stub_mch");
        // The prepay id is just the order id, and appid and mch_id are fixed. A real WeChat Pay
        // prepay id is issued by WeChat Pay's order service for the merchant's own app id.
        wx.addProperty("prepay_id", orderId);
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("nonce_str", nonce);
        wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the upper-cased MD5 of this JSON text, taken before the sign field is added.
        // WeChat Pay instead signs the key=value pairs sorted by key, with the merchant's API key
        // appended.
        wx.addProperty("sign", Store.md5(Req.GSON.toJson(wx).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.US));
        return ok(wx);
    }

    /** Marks an order paid and gives its goods to the user: VIP days (9999-12-31 for the permanent goods, type 4), or one more free save for a one-time unlock. */
    boolean markPaid(String orderId) {
        JsonObject order = s.orders.get(orderId);
        if (order == null || order.get("paid").getAsBoolean()) return false;
        order.addProperty("paid", true);
        JsonObject user = s.user(order.get("userId").getAsLong());
        JsonObject goods = s.goods(order.get("goodsId").getAsString());
        if (user == null || goods == null) return true;
        if (goods.get("goodsType").getAsInt() == 6) {
            user.addProperty("videoFreeSaveTimes", user.get("videoFreeSaveTimes").getAsInt() + 1);
            return true;
        }
        if (goods.get("goodsType").getAsInt() == 4 || "9999-12-31".equals(user.get("vipExpireDate").getAsString())) {
            user.addProperty("vip", 1);
            user.addProperty("vipExpireDate", "9999-12-31");
            return true;
        }
        Calendar c = Calendar.getInstance();
        String expire = user.get("vipExpireDate").getAsString();
        if (user.get("vip").getAsInt() > 0 && !expire.isEmpty()) {
            try {
                c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expire));
            } catch (java.text.ParseException ignored) {
            }
        }
        c.add(Calendar.DAY_OF_YEAR, goods.get("days").getAsInt());
        user.addProperty("vip", 1);
        user.addProperty("vipExpireDate", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        return true;
    }

    /** Accepts a link the data folder holds (contained in the pasted text) and answers its order id. */
    private Object[] linkFilter(String url) {
        if (url.trim().isEmpty()) return fail(FAIL, "链接不能为空");
        for (JsonElement e : s.links) {
            JsonObject link = e.getAsJsonObject();
            if (url.contains(link.get("link").getAsString())) {
                String orderId = s.nextId("LK");
                s.linkJobs.put(orderId, link.get("file").getAsString());
                return ok(new JsonPrimitive(orderId));
            }
        }
        return fail(FAIL, "暂不支持该链接，请换一个试试");
    }

    private Object[] collect(boolean add, JsonObject user, long templateId) {
        if (user == null) return fail(INVALID, "请先登录");
        if (s.template(templateId) == null) return fail(FAIL, "模板不存在");
        boolean changed = add ? s.favouritesOf(user.get("id").getAsLong()).add(templateId)
                : s.favouritesOf(user.get("id").getAsLong()).remove(templateId);
        return ok(new JsonPrimitive(changed || add));
    }

    /** Templates whose field equals the value, as the VideoBean the app reads. */
    private List<JsonObject> select(JsonObject user, String field, long value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.templates.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get(field).getAsLong() == value) list.add(videoBean(user, t));
        }
        return list;
    }

    private List<JsonObject> collections(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user == null) return list;
        for (long id : s.favouritesOf(user.get("id").getAsLong())) {
            JsonObject t = s.template(id);
            if (t != null) list.add(videoBean(user, t));
        }
        return list;
    }

    /** A free template counts as purchased; a VIP one only for a user whose VIP is in force. */
    private JsonObject videoBean(JsonObject user, JsonObject t) {
        JsonObject b = t.deepCopy();
        b.remove("typeId");
        b.remove("hot");
        boolean vipUser = user != null && user.get("vip").getAsInt() > 0;
        b.addProperty("collected", user != null && s.favouritesOf(user.get("id").getAsLong()).contains(t.get("id").getAsLong()));
        b.addProperty("purchased", !"VIP".equalsIgnoreCase(t.get("templateAuthority").getAsString()) || vipUser);
        return b;
    }

    /** VideoModelVo {data, total, pageNum, pageSize}; page 0 and 1 are both the first page. */
    private static JsonObject page(List<JsonObject> all, JsonObject in) {
        int size = (int) num(in, "pageSize");
        if (size <= 0) size = 20;
        int pageNum = (int) Math.max(1, num(in, "pageNum"));
        JsonArray data = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(all.size(), pageNum * size); i++) data.add(all.get(i));
        JsonObject vo = new JsonObject();
        vo.add("data", data);
        vo.addProperty("total", all.size());
        vo.addProperty("pageNum", pageNum);
        vo.addProperty("pageSize", size);
        return vo;
    }
}
