// Stands in for the watermark and jigsaw server (HttpConfig.pintu_url, RetrofitFactory_pintu, WatermarkAPI, the waterframe RetrofitHelper on ConstantConfig.GENERAL_HOST) under /LR_WaterMark/AppData/.
package com.solverio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replies {code, info, msg, data}, code 200 on success (the BaseModel the watermark clients read;
 * for an upload, info is the stored file's path). Lists are WaterModel records with the F_ field
 * names; F_MarkFileUrl and F_DemoFileUrl are paths the app appends to its base URL.
 */
final class WaterApi {
    static final String PREFIX = "/LR_WaterMark/AppData/";
    private static final String DESTROY_KEY = "YOUR_AES_KEY_16B";
    private final Store s;

    WaterApi(Store s) {
        this.s = s;
    }

    void handle(Req r) throws IOException {
        String op = r.path.substring(PREFIX.length());
        String userId = r.param("userId", "F_CreateUserId");
        switch (op) {
            case "GetDetailListByItemIdAll":
            case "GetDetailListByItemIdAllApp":
                reply(r, 200, "success", marks(listOf("list"), r, ""));
                return;
            case "GetDeleteDetailListByItemId":
            case "GetDeleteDetailListByItemIdApp":
                List<JsonObject> deleted = listOf("deleted");
                deleted.addAll(s.deletedMarks);
                reply(r, 200, "success", marks(deleted, r, ""));
                return;
            case "GetWM_CategoryList":
            case "GetWM_CategoryListByApp":
                reply(r, 200, "success", s.water.get("categories"));
                return;
            case "GetMyDetailListByItemId":
                reply(r, 200, "success", marks(new ArrayList<>(s.userMarks), r, userId.isEmpty() ? "-" : userId));
                return;
            case "GetPintuDetailList":
                reply(r, 200, "success", s.water.get("pintu"));
                return;
            case "GetTuyaDetailList":
                reply(r, 200, "success", s.water.get("tuya"));
                return;
            case "GetWenZiDetailList":
                reply(r, 200, "success", s.water.get("wenzi"));
                return;
            case "DeleteUserTemplet":
                deleteMark(r, r.param("templetId", "F_TempletId"), userId);
                return;
            case "uploadFile":
            case "UploadFile":
                upload(r);
                return;
            case "SaveUserTemplet":
                saveMark(r, jsonParam(r));
                return;
            case "InfoView":
                JsonObject click = jsonParam(r);
                click.addProperty("time", Store.now());
                s.clicks.add(click);
                reply(r, 200, "success", null);
                return;
            case "GetAppUpdate":
                reply(r, 200, "success", version());
                return;
            case "destroyUser":
            case "DestroyUser":
                destroyUser(r);
                return;
            case "GetAllAdList":
                JsonArray ads = new JsonArray();
                for (JsonObject a : s.adverts) ads.add(a);
                reply(r, 200, "success", ads);
                return;
            default:
                reply(r, 404, "接口不存在", null);
        }
    }

    private static void reply(Req r, int code, String info, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("info", info);
        out.addProperty("msg", info);
        if (data != null) out.add("data", data);
        r.json(out);
    }

    private List<JsonObject> listOf(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.water.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    /**
     * Records changed after lastTime, of the category itemId and the version range of versionCode
     * when given, and made by creator when that is not empty.
     */
    private static JsonArray marks(List<JsonObject> all, Req r, String creator) {
        String lastTime = r.param("lastTime");
        String itemId = r.param("itemId");
        int version = r.intParam("versionCode", -1);
        JsonArray out = new JsonArray();
        for (JsonObject m : all) {
            if (!lastTime.isEmpty() && m.get("F_ModifyDate").getAsString().compareTo(lastTime) <= 0) continue;
            if (!itemId.isEmpty() && m.has("F_ItemId") && !itemId.equals(m.get("F_ItemId").getAsString())) continue;
            if (!creator.isEmpty() && !creator.equals(m.get("F_CreateUserId").getAsString())) continue;
            if (version >= 0 && m.has("F_VersionCodeMin")
                    && (version < m.get("F_VersionCodeMin").getAsInt() || version > m.get("F_VersionCodeMax").getAsInt())) continue;
            out.add(m);
        }
        return out;
    }

    /** The JSON a client sends as its one parameter (json / data / value) or as the body. */
    private static JsonObject jsonParam(Req r) {
        String text = r.param("strEntity", "json", "data", "value");
        if (text.isEmpty() && r.params.size() == 1) text = r.params.values().iterator().next();
        if (text.isEmpty()) return r.jsonBody();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private void upload(Req r) throws IOException {
        Object[] part = r.files.get("uploadFile");
        if (part == null || ((byte[]) part[1]).length == 0) {
            reply(r, 400, "上传文件为空", null);
            return;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + "_" + new File((String) part[0]).getName();
        s.uploads.put(name, (byte[]) part[1]);
        reply(r, 200, "/stub/upload/" + name, null);
    }

    private void saveMark(Req r, JsonObject post) throws IOException {
        String file = post.has("F_MarkFile") ? post.get("F_MarkFile").getAsString() : "";
        if (!file.startsWith("/stub/upload/") || !s.uploads.containsKey(file.substring(13))) {
            reply(r, 400, "水印文件不存在", null);
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("F_TempletId", UUID.randomUUID().toString());
        m.addProperty("F_ItemId", post.has("F_ItemId") ? post.get("F_ItemId").getAsString() : "");
        m.addProperty("F_TempletName", "我的水印");
        m.addProperty("F_CreateUserId", post.has("F_CreateUserId") ? post.get("F_CreateUserId").getAsString() : "");
        m.addProperty("F_MarkFileUrl", file);
        m.addProperty("F_DemoFileUrl", file);
        m.addProperty("F_Origin", 1);
        m.addProperty("F_EnabledMark", 1);
        m.addProperty("F_DeleteMark", 0);
        m.addProperty("F_NeedPay", 0);
        m.addProperty("F_SortCode", 0);
        m.addProperty("F_IsDefault", 0);
        m.addProperty("F_CreateDate", Store.now());
        m.addProperty("F_ModifyDate", Store.now());
        s.userMarks.add(m);
        reply(r, 200, "保存成功", m);
    }

    private void deleteMark(Req r, String templetId, String userId) throws IOException {
        for (Iterator<JsonObject> it = s.userMarks.iterator(); it.hasNext(); ) {
            JsonObject m = it.next();
            if (m.get("F_TempletId").getAsString().equals(templetId) && m.get("F_CreateUserId").getAsString().equals(userId)) {
                it.remove();
                m.addProperty("F_DeleteMark", 1);
                m.addProperty("F_ModifyDate", Store.now());
                s.deletedMarks.add(m);
                reply(r, 200, "删除成功", null);
                return;
            }
        }
        reply(r, 400, "模板不存在", null);
    }

    /** The waterframe VersionModel built from the business update record. */
    private JsonObject version() {
        JsonObject up = s.business.getAsJsonObject("update");
        File apk = s.file(up.get("appFile").getAsString());
        JsonObject v = new JsonObject();
        v.addProperty("AppUrl", apk == null ? "" : "{base}/stub/files/" + apk.getName());
        v.addProperty("Description", up.get("description").getAsString());
        v.addProperty("Version", up.get("versionName").getAsString());
        v.addProperty("VersionCode", up.get("versionSn").getAsInt());
        v.addProperty("IsUpdate", 1);
        v.addProperty("IsOut", up.get("isOut").getAsInt());
        v.addProperty("MarketPackages", up.get("marketNames").getAsString());
        try {
            v.addProperty("Md5", apk == null ? "" : Store.md5(java.nio.file.Files.readAllBytes(apk.toPath())));
        } catch (IOException e) {
            v.addProperty("Md5", "");
        }
        return v;
    }

    /** Takes {F_UserId, F_AppName} sealed with AES/ECB and Base64, and drops that user's watermarks. */
    private void destroyUser(Req r) throws IOException {
        String sealed = r.param("strEntity", "data", "key", "json", "value");
        if (sealed.isEmpty() && r.params.size() == 1) sealed = r.params.values().iterator().next();
        String userId;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DESTROY_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(sealed));
            userId = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject().get("F_UserId").getAsString();
        } catch (Exception e) {
            reply(r, 400, "注销参数错误", null);
            return;
        }
        s.userMarks.removeIf(m -> userId.equals(m.get("F_CreateUserId").getAsString()));
        reply(r, 200, "注销成功", null);
    }
}
