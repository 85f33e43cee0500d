/*
 * The stand-in backend's state and answers: the data file's tree, changed in place by what the app sends,
 * and one answer per endpoint the app calls, in the shapes of the beans that read them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Backend {
    private static final Gson GSON = new Gson();
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String STATIC_HOST = "http://static.app.sitehost.example/zip/";
    private static final int FAIL = 1, NO_LOGIN = 1001;
    private static final int MAX_PHRASES = 15, MAX_PHRASE_LENGTH = 200;
    /** requestUri operations that answer 1001 without a known session header. */
    private static final Set<String> NEED_LOGIN = Set.of(
            "/projectapi/checkFocus", "/projectapi/addDynamicComments", "/projectapi/setDynamicPraise",
            "/vshopapi/addShopFoucson", "/projectapi/delMyDynamic", "/shopapi/getCommonlyTips",
            "/shopapi/addCommonlyTips", "/shopapi/delCommonlyTips", "/shopapi/getShopSolitaireList",
            "/videoapi/addVideoForward", "/videoapi/addVideoReport", "/videoapi/addVideoCollection",
            "/videoapi/addNoInterest", "/userapi/info", "/tximapi/getMyFriends", "/tximapi/forbidUser");

    private final Path dir;
    private final JsonObject state;
    private final Qiniu qiniu;
    private int sequence = 10000;

    Backend(Path dataFile) {
        dir = dataFile.getParent();
        try {
            state = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        qiniu = new Qiniu(o(state, "qiniuUpload"));
    }

    Reply answer(Request r) {
        if (r.host().equals(Qiniu.UC_HOST) || r.host().equals(Qiniu.UP_HOST)) return qiniu.answer(r);
        switch (r.path()) {
            case "/oauth/getAccessToken":
                return ok(obj("access_token", UUID.randomUUID().toString().replace("-", ""),
                        "expire", num(state, "accessTokenExpire", 7200)));
            case "/appPack/getAppAllInfo":
                return ok(new JsonPrimitive(state.get("app").toString()));
            case "/site/getAllPageAppSettings":
                return ok(new JsonPrimitive(state.get("pageSettings").toString()));
            case "/version/getXiangjianVersion":
                return json(obj("code", "0", "errorMessage", "", "data", obj("version", str(o(state, "manifest"), "version"),
                        "url", STATIC_HOST + str(o(state, "manifest"), "folder") + ".zip")));
            case "/version/getAppVersionByWebsiteId":
                return appSources();
            case "/apppack/getAppSdk":
                return ok(state.get("sdk"));
            case "/uploadapi/getUploadToken":
                return ok(new JsonPrimitive(qiniu.token()));
            case "/upload/index":
                return registerUpload(r);
            case "/modulerpc/getUnRead":
                return counter(r, u -> num(u, "unread", 0));
            case "/apirpc/getCartNum":
                return counter(r, u -> objects(arr(u, "cart")).mapToLong(c -> num(c, "num", 1)).sum());
            case "/userapi/ckProjectAgent":
                JsonObject agent = sessionUser(r);
                return ok(obj("isagent", agent == null ? 0 : num(agent, "isagent", 0)));
            case "/api/operateChannel":
                return operateChannel(r);
            case "/ajax/getResult":
                return ajax(r);
            default:
                break;
        }
        if (r.method().equals("POST") && field(r, "data").has("orderNum")) return payOrder(r);
        if (r.method().equals("POST")) return page(r.path());
        if (r.path().startsWith("/zip/")) return zip(r.path().substring(5).replaceFirst("\\.zip$", ""));
        return file(r.path());
    }

    // ---- start path and services ----

    private Reply appSources() {
        JsonObject sources = o(state, "appSources");
        JsonArray app = new JsonArray(), skin = new JsonArray();
        objects(arr(sources, "app")).forEach(a -> app.add(obj("module", str(a, "module"), "version", str(a, "version"),
                "url", STATIC_HOST + str(a, "folder") + ".zip")));
        objects(arr(sources, "skin")).forEach(s -> skin.add(obj("id", str(s, "id"), "version", str(s, "version"),
                "url", STATIC_HOST + str(s, "folder") + ".zip")));
        return ok(obj("app", app, "skin", skin));
    }

    /** Registers a file the app put into storage; its address is the configured CDN prefix plus the key. */
    private Reply registerUpload(Request r) {
        JsonObject d = field(r, "data");
        String key = str(d, "key");
        if (key.isEmpty()) return fail("缺少文件 key");
        String src = str(o(state, "app"), "qiniu") + key;
        JsonObject file = obj("fileId", nextId("f"), "userid", r.field("userid").isEmpty() ? str(d, "userid") : r.field("userid"),
                "type", str(d, "type"), "name", str(d, "name"), "size", str(d, "size"), "file", key, "src", src,
                "thumb", str(d, "type").startsWith("im") ? src + "?imageView2/1/w/200/h/200" : "");
        arr(state, "files").add(file);
        return json(obj("code", "0", "errorMessage", "", "data", file));
    }

    private Reply counter(Request r, ToLongFunction<JsonObject> count) {
        String uid = r.field("loginUid").isEmpty() ? r.field("login_website_uid") : r.field("loginUid");
        JsonObject u = uid.isEmpty() ? sessionUser(r) : user(uid);
        return u == null ? needLogin() : ok(new JsonPrimitive(count.applyAsLong(u)));
    }

    /** The page's userLogin (type 1) records the device channel on the session's user; userLogout clears it. */
    private Reply operateChannel(Request r) {
        JsonObject u = sessionUser(r);
        if (u == null) return needLogin();
        boolean login = r.field("type").equals("1");
        u.addProperty("channel", login ? r.field("channel") : "");
        if (login) u.addProperty("lasttime", now());
        return ok(obj("uid", str(u, "_id"), "channel", str(u, "channel")));
    }

    /** An order to pay, in the form the chosen way of paying reads; it stays unpaid. */
    private Reply payOrder(Request r) {
        JsonObject d = field(r, "data");
        String orderNum = str(d, "orderNum"), payType = str(d, "paytypes");
        if (orderNum.isEmpty()) return fail("缺少订单号");
        if (!Set.of("alipay", "weixin", "unionpay").contains(payType)) return fail("不支持的支付方式：" + payType);
        JsonObject order = find(arr(state, "orders"), "orderNum", orderNum);
        if (order != null && str(order, "status").equals("paid")) return fail("订单已支付");
        if (order == null) {
            order = obj("orderNum", orderNum, "status", "unpaid");
            arr(state, "orders").add(order);
        }
        order.addProperty("userid", r.field("userid"));
        order.addProperty("paytype", payType);
        order.addProperty("reamount", str(d, "reamount"));
        order.addProperty("resources", str(d, "resources"));
        JsonObject sdk = o(state, "sdk");
        switch (payType) {
            case "alipay":
                String bizContent = obj("out_trade_no", orderNum, "total_amount", str(d, "reamount"), "subject", orderNum,
                        "product_code", "QUICK_MSECURITY_PAY").toString();
                // sign_type names RSA2, yet sign here is an MD5 hex of the order number and
                // amount. Alipay expects an RSA2 signature made with the merchant's private key,
                // so this string does not pass Alipay's signature check.
                return ok(new JsonPrimitive("app_id=" + str(sdk, "alipayAppId") + "&biz_content=" + bizContent
                        + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no=" + orderNum + "&total_amount=" + str(d, "reamount")
                        + "&version=1.0&sign_type=RSA2&sign=" + md5(orderNum + str(d, "reamount"))));
            case "weixin":
                JsonObject pay = o(sdk, "wxpayApp");
                TreeMap<String, String> p = new TreeMap<>();
                p.put("appid", str(pay, "APPID"));
                p.put("partnerid", str(pay, "MCHID"));
                p.put("prepayid", "wx" + nextId(""));
                p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                p.put("package", "Sign=WXPay");
                p.put("timestamp", String.valueOf(now()));
                String signed = p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
                JsonObject answer = GSON.toJsonTree(p).getAsJsonObject();
                answer.addProperty("sign", md5(signed + "&key=" + str(pay, "KEY")).toUpperCase());
                order.addProperty("prepayid", p.get("prepayid"));
                return ok(answer);
            default: // unionpay: a transaction number
                return ok(new JsonPrimitive(now() + nextId("")));
        }
    }

    // ---- ajax/getResult ----

    private Reply ajax(Request r) {
        String uri = r.field("requestUri");
        JsonObject rd = field(r, "requestData");
        JsonObject me = sessionUser(r);
        if (me == null && NEED_LOGIN.contains(uri)) return needLogin();
        switch (uri) {
            case "/admin/getHomeTips":
                return ok(state.get("homeTip"));
            case "/set/getBelrimexSetup": {
                JsonElement set = o(state, "setup").get(str(rd, "result"));
                return set == null ? fail("没有这项设置") : ok(obj(str(rd, "result"), set));
            }
            case "/projectapi/getTopProject": {
                JsonObject top = objects(arr(state, "projects")).filter(p -> num(p, "top", 0) != 0 || bool(p, "top")).findFirst()
                        .orElse(objects(arr(state, "projects")).findFirst().orElse(null));
                if (top == null) return fail("暂无项目");
                JsonObject activity = find(arr(state, "activities"), "_id", str(top, "activityid"));
                return ok(obj("_id", str(top, "_id"), "title", str(top, "title"), "abstract", str(top, "abstract"),
                        "headpic", str(top, "headpic"), "mastername", str(top, "mastername"), "masterpic", str(top, "masterpic"),
                        "tags", arr(top, "tags"), "joinnum", num(top, "joinnum", 0), "version", num(top, "version", 1),
                        "activity", activity == null ? null : obj("_id", str(activity, "_id"), "title", str(activity, "title"),
                                "beginDate", str(activity, "beginDate"))));
            }
            case "/projectapi/getProjectList":
                return ok(page(objects(arr(state, "projects")).map(p -> obj("_id", str(p, "_id"), "title", str(p, "title"),
                        "content", str(p, "content"), "headpic", str(p, "headpic"), "mastername", str(p, "mastername"),
                        "masterpic", str(p, "masterpic"), "tags", arr(p, "tags"), "joinnum", num(p, "joinnum", 0),
                        "version", num(p, "version", 1))), rd));
            case "/projectapi/checkFocus":
                return ok(new JsonPrimitive(objects(arr(state, "posts")).filter(p -> follows(me, str(p, "shopid"))).count()));
            case "/projectapi/getDynamicList":
                return dynamicList(rd, me);
            case "/projectapi/getFocusShops":
                return ok(page(objects(arr(state, "shops")).map(s -> obj("_id", str(s, "_id"), "shopid", str(s, "_id"),
                        "shopname", str(s, "name"), "shoplogo", str(s, "logo"), "shopshortid", num(s, "shortid", 0),
                        "title", str(s, "title"), "num", arr(s, "followers").size(), "isfocus", follows(me, str(s, "_id")) ? 1 : 0)), rd));
            case "/projectapi/addDynamicComments": {
                JsonObject post = find(arr(state, "posts"), "_id", str(rd, "id"));
                if (post == null) return fail("动态不存在");
                String content = str(rd, "content").trim();
                if (content.isEmpty()) return fail("评论内容不能为空");
                JsonObject comment = obj("userid", str(me, "_id"), "content", content, "addtime", LocalDateTime.now(ZONE).format(TIME));
                arr(post, "comments").add(comment);
                return ok(commentView(comment, me));
            }
            case "/projectapi/setDynamicPraise": {
                JsonObject post = find(arr(state, "posts"), "_id", str(rd, "id"));
                if (post == null) return fail("动态不存在");
                boolean praised = toggle(arr(post, "praises"), str(me, "_id"));
                return ok(obj("ispraise", praised ? 1 : 0, "praisenum", arr(post, "praises").size()));
            }
            case "/vshopapi/addShopFoucson": {
                JsonObject shop = find(arr(state, "shops"), "_id", str(rd, "id"));
                if (shop == null) return fail("店铺不存在");
                boolean focused = toggle(arr(shop, "followers"), str(me, "_id"));
                return ok(obj("isfocus", focused ? 1 : 0, "num", arr(shop, "followers").size()));
            }
            case "/projectapi/delMyDynamic": {
                JsonObject post = find(arr(state, "posts"), "_id", str(rd, "id"));
                if (post == null) return fail("动态不存在");
                if (!str(post, "userid").equals(str(me, "_id"))) return fail("只能删除自己的动态");
                arr(state, "posts").remove(post);
                return ok(obj("id", str(post, "_id")));
            }
            case "/activityapi/getActivityList":
                return activityList(rd, me);
            case "/shopapi/getCommonlyTips":
                return ok(arr(me, "phrases"));
            case "/shopapi/addCommonlyTips": {
                String content = str(rd, "content").trim();
                JsonArray phrases = arr(me, "phrases");
                if (content.isEmpty()) return fail("常用语不能为空");
                if (content.length() > MAX_PHRASE_LENGTH) return fail("常用语不能超过" + MAX_PHRASE_LENGTH + "字");
                if (phrases.contains(new JsonPrimitive(content))) return fail("常用语已存在");
                if (phrases.size() >= MAX_PHRASES) return fail("常用语最多" + MAX_PHRASES + "条");
                phrases.add(content);
                return ok(phrases);
            }
            case "/shopapi/delCommonlyTips": {
                JsonArray phrases = arr(me, "phrases");
                return phrases.remove(new JsonPrimitive(str(rd, "content"))) ? ok(phrases) : fail("常用语不存在");
            }
            case "/shopapi/getShopBasicinfo": {
                if (me == null) return ok(obj("_id", "", "logo", "", "name", "", "islogin", 0));
                String shopId = str(rd, "shopid").isEmpty() ? str(me, "managerShopid") : str(rd, "shopid");
                JsonObject shop = find(arr(state, "shops"), "_id", shopId);
                return shop == null ? fail("当前没有可管理的店铺")
                        : ok(obj("_id", str(shop, "_id"), "logo", str(shop, "logo"), "name", str(shop, "name"), "islogin", 1));
            }
            case "/shopapi/getShopSolitaireList": {
                String shopId = str(me, "managerShopid");
                if (find(arr(state, "shops"), "_id", shopId) == null) return fail("当前没有可管理的店铺");
                return ok(page(objects(arr(state, "solitaires"))
                        .filter(j -> str(j, "shopid").equals(shopId) && (!rd.has("type") || str(j, "type").equals(str(rd, "type")))
                                && str(o(j, "goodsdata"), "name").contains(str(rd, "keyword")))
                        .map(j -> obj("_id", str(j, "_id"), "goodsid", str(j, "goodsid"), "goodsdata", o(j, "goodsdata"),
                                "clienter", num(j, "clienter", 0), "endtime", num(j, "endtime", 0), "numone", num(j, "numone", 1),
                                "salecount", num(j, "salecount", 0), "setup", arr(j, "setup"), "soid", obj("$oid", str(j, "_id")))), rd));
            }
            case "/videoapi/addVideoForward": {
                JsonObject video = find(arr(state, "videos"), "_id", str(rd, "id"));
                if (video == null) return fail("视频不存在");
                JsonObject forward = obj("id", nextId("fw"), "userid", str(me, "_id"),
                        "shopid", str(rd, "shopid").isEmpty() ? str(me, "managerShopid") : str(rd, "shopid"), "addtime", now());
                arr(video, "forwards").add(forward);
                video.addProperty("forwardnum", arr(video, "forwards").size());
                return ok(obj("id", str(forward, "id")));
            }
            case "/videoapi/addVideoReport": {
                JsonObject video = find(arr(state, "videos"), "_id", str(rd, "id"));
                if (video == null) return fail("视频不存在");
                if (str(rd, "content").trim().isEmpty()) return fail("请输入举报内容");
                arr(video, "reports").add(obj("userid", str(me, "_id"), "content", str(rd, "content"), "addtime", now()));
                return ok(obj("reports", arr(video, "reports").size()));
            }
            case "/videoapi/addVideoCollection": {
                JsonObject video = find(arr(state, "videos"), "_id", str(rd, "id"));
                if (video == null) return fail("视频不存在");
                return ok(obj("iscollection", toggle(arr(video, "collections"), str(me, "_id")) ? 1 : 0));
            }
            case "/videoapi/addNoInterest": {
                JsonObject video = find(arr(state, "videos"), "_id", str(rd, "id"));
                if (video == null) return fail("视频不存在");
                if (!arr(video, "noInterest").contains(new JsonPrimitive(str(me, "_id")))) arr(video, "noInterest").add(str(me, "_id"));
                return ok(obj("id", str(video, "_id")));
            }
            case "/videoapi/getVideoList":
                return ok(page(objects(arr(state, "videos"))
                        .filter(v -> me == null || !arr(v, "noInterest").contains(new JsonPrimitive(str(me, "_id"))))
                        .map(v -> videoView(v, me)), rd));
            case "/videoapi/getRecommendTags":
                return ok(page(strings(arr(state, "tags")).map(JsonPrimitive::new), rd).get("data"));
            case "/userapi/info": {
                JsonObject u = str(rd, "id").isEmpty() ? me : user(str(rd, "id"));
                return u == null ? fail("用户不存在") : ok(userView(u));
            }
            case "/tximapi/getMyFriends": {
                JsonArray friends = new JsonArray();
                strings(arr(me, "friends")).map(this::user).filter(f -> f != null).forEach(f -> friends.add(obj(
                        "_id", str(me, "_id") + "-" + str(f, "_id"), "frienduid", str(f, "_id"), "friendname", str(f, "username"),
                        "friendpic", str(f, "headpic"), "account", str(f, "account"))));
                return ok(obj("data", friends, "newfriends", num(me, "newfriends", 0)));
            }
            case "/tximapi/forbidUser":
                return forbid(rd, me);
            default:
                System.err.println("stubserver: unknown requestUri " + uri);
                return fail("接口不存在：" + uri);
        }
    }

    private Reply dynamicList(JsonObject rd, JsonObject me) {
        String getType = str(rd, "gettype"), type = str(rd, "type");
        if (getType.equals("focus") && me == null) return needLogin();
        Predicate<JsonObject> filter;
        if (getType.equals("focus")) filter = p -> follows(me, str(p, "shopid"));
        else if (getType.equals("recommend")) filter = p -> num(p, "recommend", 0) != 0;
        else if (getType.equals("project")) filter = p -> !str(p, "projectid").isEmpty() && (type.isEmpty() || str(p, "type").equals(type));
        else if (rd.has("cityname")) filter = p -> str(p, "city").equals(str(rd, "cityname"));
        else if (type.equals("goods")) filter = p -> str(p, "type").equals("goods") || str(p, "type").equals("supplygoods");
        else filter = p -> type.isEmpty() || str(p, "type").equals(type);
        return ok(page(objects(arr(state, "posts")).filter(filter)
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "addtime")).reversed())
                .map(p -> postView(p, me)), rd));
    }

    private Reply activityList(JsonObject rd, JsonObject me) {
        String type = str(rd, "type");
        if (!type.isEmpty() && me == null) return needLogin();
        Stream<JsonObject> list = objects(arr(state, "activities")).filter(a -> switch (type) {
            case "join" -> arr(a, "joiners").contains(new JsonPrimitive(str(me, "_id")));
            case "my" -> str(a, "userid").equals(str(me, "_id"));
            default -> true;
        });
        if (str(rd, "recommend").equals("1")) list = list.sorted(Comparator.comparingLong((JsonObject a) -> -num(a, "recommend", 0)));
        return ok(page(list.map(a -> obj("_id", str(a, "_id"), "title", str(a, "title"), "pic", str(a, "pic"),
                "beginDate", str(a, "beginDate"), "endDate", str(a, "endDate"), "beginTime", str(a, "beginTime"),
                "endTime", str(a, "endTime"), "joinnum", str(a, "joinnum"))), rd));
    }

    /** Mutes (shutup 1, for shutuptime seconds) or unmutes each user named by id or account. */
    private Reply forbid(JsonObject rd, JsonObject me) {
        JsonArray ids = arr(rd, "ids");
        boolean mute = num(rd, "shutup", 1) != 0;
        long seconds = num(rd, "shutuptime", 0);
        if (ids.size() == 0) return fail("请选择用户");
        if (mute && seconds <= 0) return fail("禁言时长填写错误");
        List<JsonObject> targets = new ArrayList<>();
        for (String id : strings(ids).collect(Collectors.toList())) {
            JsonObject u = user(id);
            if (u == null) return fail("用户不存在：" + id);
            targets.add(u);
        }
        for (JsonObject u : targets) {
            u.addProperty("shutup", mute ? 1 : 0);
            u.addProperty("shutuptime", mute ? seconds : 0);
            u.addProperty("shutupUntil", mute ? now() + seconds : 0);
            u.addProperty("shutupBy", mute ? str(me, "_id") : "");
        }
        return ok(obj("ids", ids, "shutup", mute ? 1 : 0, "shutuptime", mute ? seconds : 0));
    }

    // ---- views in the beans' shapes ----

    private JsonObject postView(JsonObject p, JsonObject me) {
        JsonObject author = user(str(p, "userid")), shop = find(arr(state, "shops"), "_id", str(p, "shopid"));
        boolean mine = me != null && str(p, "userid").equals(str(me, "_id"));
        JsonArray comments = new JsonArray();
        objects(arr(p, "comments")).forEach(c -> comments.add(commentView(c, me)));
        JsonElement video = p.get("videoFile");
        return obj("_id", str(p, "_id"), "addtime", str(p, "addtime"), "content", str(p, "content"), "type", str(p, "type"),
                "username", str(author, "username"), "headpic", str(author, "headpic"),
                "shopid", str(p, "shopid"), "shopshortid", shop == null ? "" : str(shop, "shortid"),
                "infoid", str(p, "infoid"), "infoData", infoView(p.get("infoData"), shop),
                "pics", arr(p, "pics"), "videoFile", video == null || !video.isJsonObject() ? null : video,
                "comments", comments, "praisenum", arr(p, "praises").size(),
                "ispraise", me != null && arr(p, "praises").contains(new JsonPrimitive(str(me, "_id"))) ? 1 : 0,
                "ismy", mine ? 1 : 0,
                "isfocus", me != null && (mine || shop == null || follows(me, str(shop, "_id"))) ? 1 : 0);
    }

    /** A video as VideoList.DataX reads it: its forwards counted, collected for the asking user. */
    private JsonObject videoView(JsonObject v, JsonObject me) {
        JsonObject author = user(str(v, "userid")), shop = find(arr(state, "shops"), "_id", str(v, "shopid"));
        return obj("_id", str(v, "_id"), "title", str(v, "title"), "pic", str(v, "pic"), "video", str(v, "video"),
                "userid", str(v, "userid"), "username", str(author, "username"), "account", str(author, "account"),
                "shopid", str(v, "shopid"), "shortid", shop == null ? 0 : num(shop, "shortid", 0),
                "shopdata", shop == null ? null : obj("logo", str(shop, "logo"), "name", str(shop, "name"), "shortid", num(shop, "shortid", 0)),
                "forwardnum", arr(v, "forwards").size(), "commentnum", 0, "praisenum", 0, "ispraise", 0, "isfocus", 0,
                "iscollection", me != null && arr(v, "collections").contains(new JsonPrimitive(str(me, "_id"))) ? 1 : 0,
                "status", 1, "type", "", "relevancytype", 0, "addtime", "", "goodsdata", null);
    }

    /** The post's goods, activity or live card with every field the bean declares. */
    private static JsonObject infoView(JsonElement info, JsonObject shop) {
        if (info == null || !info.isJsonObject()) return null;
        JsonObject view = obj("_id", "", "a", 0, "address", "", "addressName", "", "area", null, "beginDate", "", "beginTime", "",
                "endTime", "", "joinnum", 0, "name", "", "pic", "", "price", 0.0, "projectid", "", "salecount", 0, "shortid", 0,
                "title", "", "goodsInfo", null, "nowprice", 0.0, "lowprice", 0.0, "maxprice", 0.0, "nowpreferential", 0.0,
                "shopdata", shop == null ? null : obj("_id", str(shop, "_id"), "logo", str(shop, "logo"), "name", str(shop, "name"),
                        "shortid", num(shop, "shortid", 0)));
        info.getAsJsonObject().entrySet().forEach(e -> view.add(e.getKey(), e.getValue()));
        return view;
    }

    private JsonObject commentView(JsonObject c, JsonObject me) {
        JsonObject author = user(str(c, "userid"));
        return obj("userid", str(c, "userid"), "username", str(author, "username"), "headpic", str(author, "headpic"),
                "content", str(c, "content"), "timestap", str(c, "addtime"), "addtime", epoch(str(c, "addtime")),
                "ismy", me != null && str(c, "userid").equals(str(me, "_id")) ? 1 : 0);
    }

    private JsonObject userView(JsonObject u) {
        JsonObject shop = find(arr(state, "shops"), "_id", str(u, "managerShopid"));
        long until = num(u, "shutupUntil", 0);
        return obj("_id", str(u, "_id"), "account", str(u, "account"), "username", str(u, "username"), "headpic", str(u, "headpic"),
                "addDate", str(u, "addDate"), "addtime", str(u, "addDate"), "birthday", str(u, "birthday"), "sex", num(u, "sex", 0),
                "channel", str(u, "channel"), "from", num(u, "from", 3), "lasttime", num(u, "lasttime", 0),
                "invitationNum", str(u, "invitationNum"), "pocode", str(u, "invitationNum"),
                "managerShopid", str(u, "managerShopid"), "hasstore", shop == null ? 0 : 1,
                "lastshop", shop == null ? obj() : obj("_id", str(shop, "_id"), "name", str(shop, "name"), "paystatus", 1,
                        "shortid", num(shop, "shortid", 0)),
                "area", obj("areaname", new JsonArray(), "city", 0, "country", 0, "province", 0),
                "roles", new JsonArray(), "serviceruid", obj("$oid", ""), "status", 1, "delstatus", 0, "imstatus", 1,
                "isservicer", 0, "friendsetup", 0, "appOpenid", "", "webOpenid", "", "wxappOpenid", "",
                "wxdetail", obj("city", "", "country", "", "headimgurl", "", "language", "", "nickname", "", "openid", "",
                        "privilege", new JsonArray(), "province", "", "sex", 0, "unionid", ""),
                "wxinfo", obj("openid", new JsonArray(), "unionid", ""),
                "shutup", until > now() ? 1 : 0, "shutupUntil", until, "shutuptime", Math.max(0, until - now()));
    }

    /** One page of a list as {count, data, page_html}; page counts from 1, a missing size means all. */
    private static JsonObject page(Stream<? extends JsonElement> items, JsonObject rd) {
        List<? extends JsonElement> all = items.collect(Collectors.toList());
        long size = num(rd, "size", all.size());
        long from = (Math.max(1, num(rd, "page", 1)) - 1) * Math.max(1, size);
        JsonArray data = new JsonArray();
        all.stream().skip(Math.min(from, all.size())).limit(Math.max(1, size)).forEach(data::add);
        return obj("count", all.size(), "data", data, "page_html", "");
    }

    // ---- pages and files ----

    private Reply page(String path) {
        String route = path.replaceFirst("^/(pages|p)/", "");
        Path html = inside(dir.resolve("pages"), route + ".html");
        if (html == null || !Files.isRegularFile(html)) return notFound(path);
        return new Reply(200, "text/html;charset=utf-8", read(html));
    }

    private Reply file(String path) {
        String name = path.replaceFirst("^/+", "");
        byte[] uploaded = qiniu.file(name);
        Path file = inside(dir.resolve("files"), name);
        if (uploaded == null && (file == null || !Files.isRegularFile(file))) return notFound(path);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        return new Reply(200, type, uploaded != null ? uploaded : read(file));
    }

    /** A zip made now of one of the folders the data names for the H5 bundle and the app sources. */
    private Reply zip(String folder) {
        Set<String> named = Stream.concat(Stream.of(str(o(state, "manifest"), "folder")),
                Stream.concat(objects(arr(o(state, "appSources"), "app")), objects(arr(o(state, "appSources"), "skin")))
                        .map(a -> str(a, "folder"))).collect(Collectors.toSet());
        Path root = inside(dir, folder);
        if (!named.contains(folder) || root == null || !Files.isDirectory(root)) return notFound("/zip/" + folder);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.sorted().collect(Collectors.toList())) {
                String name = root.relativize(p).toString().replace('\\', '/');
                if (name.isEmpty()) continue;
                if (Files.isDirectory(p)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static Path inside(Path root, String relative) {
        Path p = root.resolve(relative).normalize();
        return p.startsWith(root.normalize()) ? p : null;
    }

    private static byte[] read(Path p) {
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- state look-ups ----

    /** The user whose session the `session` header carries: the token itself, or a JSON session holding it. */
    private JsonObject sessionUser(Request r) {
        String session = r.header("session").trim();
        if (session.isEmpty()) return null;
        JsonObject u = find(arr(state, "users"), "session", session);
        if (u == null && session.startsWith("{")) {
            JsonObject s = parse(session);
            u = find(arr(state, "users"), "session", str(s, "session").isEmpty() ? str(s, "token") : str(s, "session"));
        }
        return u;
    }

    private JsonObject user(String idOrAccount) {
        JsonObject u = find(arr(state, "users"), "_id", idOrAccount);
        return u != null ? u : find(arr(state, "users"), "account", idOrAccount);
    }

    private boolean follows(JsonObject me, String shopId) {
        JsonObject shop = find(arr(state, "shops"), "_id", shopId);
        return me != null && shop != null && arr(shop, "followers").contains(new JsonPrimitive(str(me, "_id")));
    }

    private String nextId(String prefix) {
        return prefix + (++sequence);
    }

    // ---- replies ----

    private static Reply ok(JsonElement data) {
        return json(obj("code", 0, "errorMessage", "", "data", data));
    }

    private static Reply fail(String message) {
        return json(obj("code", FAIL, "errorMessage", message));
    }

    private static Reply needLogin() {
        return json(obj("code", NO_LOGIN, "errorMessage", "请先登录"));
    }

    private static Reply notFound(String path) {
        System.err.println("stubserver: nothing at " + path);
        return Reply.json(404, obj("code", 404, "errorMessage", "not found: " + path));
    }

    private static Reply json(JsonObject body) {
        return Reply.json(200, body);
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i],
                    v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject field(Request r, String name) {
        return parse(r.field(name));
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject o(JsonObject parent, String key) {
        JsonElement e = parent == null ? null : parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The array under key; a missing one is created, so toggles and appends land in the state. */
    private static JsonArray arr(JsonObject parent, String key) {
        if (parent == null) return new JsonArray();
        JsonElement e = parent.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (e == null || e.isJsonNull()) parent.add(key, a);
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long fallback) {
        try {
            return (long) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return str(o, key).equals("true");
    }

    private static Stream<JsonObject> objects(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    private static Stream<String> strings(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsString);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        return value.isEmpty() ? null : objects(a).filter(x -> str(x, key).equals(value)).findFirst().orElse(null);
    }

    /** Adds value to a set held as an array, or takes it out; true when it is in afterwards. */
    private static boolean toggle(JsonArray set, String value) {
        if (set.remove(new JsonPrimitive(value))) return false;
        set.add(value);
        return true;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long epoch(String time) {
        try {
            return LocalDateTime.parse(time, TIME).atZone(ZONE).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
