/*
 * Parses and builds the push protocol. The server-info response fills a node with host, port, key,
 * heartbeat and token; login and heartbeat lines are built as UTF-8 bytes; socket frames are
 * Base64-decoded, AES-decrypted with the key passed in and parsed into a PushMessage; offline
 * responses become a list. Login uses the node's token, so fillCometNode has to run before
 * buildLogin.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The push wire format. Server info: {code, data:{host, port, key, heartbeat, token}}. Socket
 * lines: login "+A uid token", heartbeat "+H", acknowledgements "-A"/"-H", and messages as Base64
 * of the JSON {mid, opcode, body} encrypted with the node key (AES). Offline messages come as
 * {code, data:[{mid, opcode, body}]}.
 */
public class MessageCodec {

    public static void fillCometNode(CommonCometEntity node, String response) throws Exception {
        // getJSONObject, getString and getInt throw JSONException when data or a field is missing,
        // which can leave the node partly filled; only token is optional.
        JSONObject data = new JSONObject(response).getJSONObject("data");
        node.setHost(data.getString("host"));
        node.setPort(data.getInt("port"));
        node.setKey(data.getString("key"));
        node.setHeartbeat(data.getInt("heartbeat"));
        node.setToken(data.optString("token"));
    }

    public static byte[] buildLogin(CommonCometEntity node) {
        // Fields are joined by single spaces and ended with a newline, e.g. uid 42 and token abc
        // give the bytes of "+A 42 abc\n"; a null token appears as the text null.
        return ("+A " + node.getUid() + " " + node.getToken() + "\n").getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] buildHeartBeat() {
        return "+H\n".getBytes(StandardCharsets.UTF_8);
    }

    /** One message, or null while the bytes are not (yet) a whole message. */
    public static PushMessage decodeMessage(byte[] data, byte[] key) {
        try {
            // A new cipher is made per call, so no cipher state is shared between calls; init
            // throws unless the key is 16, 24 or 32 bytes long, which ends in null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // The frame is read as UTF-8 text and trimmed, which drops the trailing newline before
            // Base64 decoding.
            byte[] plain = cipher.doFinal(Base64.decode(new String(data, StandardCharsets.UTF_8).trim(), Base64.DEFAULT));
            return PushMessage.fromJson(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Bad Base64, a wrong key, bad padding and malformed JSON all end here, so a partial
            // frame and a corrupt one both give null.
            return null;
        }
    }

    public static ArrayList<PushMessage> decodeMessages(String response) throws Exception {
        ArrayList<PushMessage> list = new ArrayList<>();
        // optJSONArray gives null when data is absent or not an array, which yields an empty list;
        // an element that is not an object still throws.
        JSONArray data = new JSONObject(response).optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                list.add(PushMessage.fromJson(data.getJSONObject(i)));
            }
        }
        return list;
    }
}
