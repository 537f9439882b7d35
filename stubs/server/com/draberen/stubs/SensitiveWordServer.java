package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the sensitive-word check servers: yun.example (…index.php?r=dirt/check) judges a
 * text against the words it holds ({"status":"pass"} or a rejection carrying the list version),
 * setting.example/config/keyword_android.json tells the current list version, and
 * resource.example/notes/keywords.txt serves the list itself, encrypted as the app reads it.
 */
public final class SensitiveWordServer {
    /** Words a text must not contain. */
    public static final Set<String> words = new CopyOnWriteArraySet<>();
    /** Texts that were checked, oldest first. */
    public static final List<String> checked = new CopyOnWriteArrayList<>();
    public static volatile int version = 1;

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle("yun.example", "/apps/note-share/index.php", SensitiveWordServer::check);
        StubServers.handle("setting.example", "/config/keyword_android.json", SensitiveWordServer::listVersion);
        StubServers.handle("resource.example", "/notes/keywords.txt", SensitiveWordServer::list);
    }

    /** The word list, one word a line, AES-encrypted as hex under the key the app derives (unnamed.Sha1Prng). */
    private static byte[] encryptedList() throws Exception {
        Method derive = Class.forName("unnamed.Sha1Prng").getDeclaredMethod("generate", byte[].class, int.class);
        derive.setAccessible(true);
        byte[] key = (byte[]) derive.invoke(null, "com.mitara.notes.notesinfo".getBytes(StandardCharsets.UTF_8), 16);
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] sealed = aes.doFinal(String.join("\n", words).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sealed) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void list(HttpExchange ex) throws IOException {
        try {
            byte[] list = encryptedList();
            ex.sendResponseHeaders(200, list.length);
            ex.getResponseBody().write(list);
            ex.close();
        } catch (Exception e) {
            StubServers.reply(ex, 500, "");
        }
    }

    private static void check(HttpExchange ex) throws IOException {
        String text;
        try {
            text = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("content");
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"code\":400}");
            return;
        }
        checked.add(text);
        for (String w : words) {
            if (text.contains(w)) {
                StubServers.reply(ex, 200, "{\"code\":2224,\"errInfo\":{\"2224\":\"sensitive\"},\"data\":{\"status\":\"reject\",\"version\":" + version + "}}");
                return;
            }
        }
        StubServers.reply(ex, 200, "{\"code\":0,\"errInfo\":{},\"data\":{\"status\":\"pass\"}}");
    }

    private static void listVersion(HttpExchange ex) throws IOException {
        String md5;
        try {
            md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(encryptedList())).toString(16);
        } catch (Exception e) {
            md5 = "";
        }
        StubServers.reply(ex, 200, "{\"version\":" + version + ",\"md5\":\"" + md5
                + "\",\"uri\":\"https://resource.example/notes/keywords.txt\"}");
    }
}
