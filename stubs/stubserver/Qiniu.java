/*
 * Stands in for Qiniu's storage, which can't be had here: the zone service that names a bucket's upload
 * hosts (https://uc.qbox.me/v2/query, reached through StubServer's CONNECT tunnel), the form upload and the
 * block upload (mkblk, bput, mkfile) on the upload host, each checking the upload token's signature and
 * deadline, and the kept files, which the CDN prefix serves. Part of the stand-in backend's state.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static stubserver.Backend.now;
import static stubserver.Backend.num;
import static stubserver.Backend.obj;
import static stubserver.Backend.str;

final class Qiniu {
    static final String UC_HOST = "uc.qbox.me", UP_HOST = "up.qiniup.com";
    private static final int BLOCK = 4 * 1024 * 1024;

    /** A block of a block upload: its declared size and the bytes put so far. */
    private static final class Block {
        final int size;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Block(int size) {
            this.size = size;
        }
    }

    private final String accessKey, secretKey, bucket;
    private final long expire;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int sequence;

    Qiniu(JsonObject keys) {
        accessKey = str(keys, "accessKey");
        secretKey = str(keys, "secretKey");
        bucket = str(keys, "bucket");
        expire = num(keys, "expire", 3600);
    }

    /** An upload token for the bucket: accessKey:urlsafe(hmac-sha1(policy)):urlsafe(policy). */
    String token() {
        String policy = Base64.getUrlEncoder().encodeToString(obj("scope", bucket, "deadline", now() + expire).toString()
                .getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(policy) + ":" + policy;
    }

    /** A kept file's bytes, or null. */
    byte[] file(String key) {
        return files.get(key);
    }

    Reply answer(Request r) {
        if (r.host().equals(UC_HOST)) return zone(r);
        String[] path = r.path().replaceFirst("^/+", "").split("/");
        if (!r.method().equals("POST")) return error(405, "method not allowed");
        if (path[0].isEmpty()) return form(r);
        String token = r.header("authorization").replaceFirst("^UpToken ", "");
        if (!valid(token)) return error(401, "bad token");
        switch (path[0]) {
            case "mkblk":
                return chunk(r, new Block(Integer.parseInt(path[1])), 0);
            case "bput":
                Block block = blocks.remove(path[1]);
                if (block == null) return error(701, "block ctx invalid");
                return chunk(r, block, Integer.parseInt(path[2]));
            case "mkfile":
                return makeFile(r, path);
            default:
                return error(404, "no such api");
        }
    }

    /** The bucket's upload hosts, in the shape the SDK's ZoneInfo reads; the SDK uploads over http. */
    private Reply zone(Request r) {
        if (!r.field("ak").equals(accessKey) || !r.field("bucket").equals(bucket)) return error(631, "no such bucket");
        JsonObject up = new JsonObject();
        for (String tag : new String[]{"acc", "src", "old_acc", "old_src"}) {
            up.add(tag, obj("main", new String[]{UP_HOST}));
        }
        return Reply.json(200, obj("ttl", 86400, "up", up));
    }

    /** The form upload: multipart fields token, key, crc32 and file. */
    private Reply form(Request r) {
        // Only the token, key, crc32 and file fields are read. Qiniu's form upload also takes
        // custom x: variables into the file's record.
        Map<String, byte[]> parts = multipart(r.header("content-type"), r.body());
        String token = text(parts.get("token"));
        if (!valid(token)) return error(401, "bad token");
        byte[] data = parts.get("file");
        if (data == null) return error(400, "file is not specified in multipart");
        if (parts.containsKey("crc32") && !text(parts.get("crc32")).equals(String.valueOf(crc32(data)))) {
            return error(406, "crc32 not match");
        }
        return keep(parts.containsKey("key") ? text(parts.get("key")) : null, data);
    }

    /** mkblk (offset 0 of a new block) or bput: the chunk goes on at offset; the answer's ctx names the block as it now stands. */
    private Reply chunk(Request r, Block block, int offset) {
        if (offset != block.bytes.size() || offset + r.body().length > block.size) return error(400, "invalid offset");
        block.bytes.writeBytes(r.body());
        String ctx = "blk" + (++sequence) + "-" + block.bytes.size();
        blocks.put(ctx, block);
        return Reply.json(200, obj("ctx", ctx, "crc32", crc32(r.body()), "offset", block.bytes.size(), "host", "http://" + UP_HOST));
    }

    /** mkfile/<size>[/<name>/<urlsafe value>...]: the blocks the body's ctx list names, in order, become the file. */
    private Reply makeFile(Request r, String[] path) {
        String key = null;
        // Only the key parameter is read, and the others are skipped over. Qiniu's mkfile also
        // applies the rest, such as mimeType and custom x: variables.
        for (int i = 2; i + 1 < path.length; i += 2) {
            if (path[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String ctx : text(r.body()).split(",")) {
            Block block = blocks.get(ctx.trim());
            if (block == null || block.bytes.size() != block.size) return error(701, "block ctx invalid");
            data.writeBytes(block.bytes.toByteArray());
        }
        if (data.size() != Long.parseLong(path[1])) return error(400, "file size does not match its blocks");
        return keep(key, data.toByteArray());
    }

    /** Keeps the file under its key (its hash when none is given) and answers {key, hash}. */
    private Reply keep(String key, byte[] data) {
        String hash = etag(data);
        String k = key == null ? hash : key;
        files.put(k, data);
        return Reply.json(200, obj("key", k, "hash", hash));
    }

    private boolean valid(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) return false;
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return policy.get("scope").getAsString().split(":")[0].equals(bucket) && policy.get("deadline").getAsLong() >= now();
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: sha1 of the data (0x16) or, past one 4 MB block, sha1 of the blocks' sha1s (0x96), urlsafe base64. */
    private static String etag(byte[] data) {
        try {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            if (data.length <= BLOCK) {
                digest = all.digest(data);
            } else {
                for (int at = 0; at < data.length; at += BLOCK) {
                    all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, at, Math.min(data.length, at + BLOCK))));
                }
                digest = all.digest();
            }
            byte[] tagged = new byte[21];
            tagged[0] = (byte) (data.length <= BLOCK ? 0x16 : 0x96);
            System.arraycopy(digest, 0, tagged, 1, 20);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) return parts;
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes come through unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head || !part.endsWith("\r\n")) continue;
            parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, obj("error", message));
    }
}
