/*
 * Converts between comet wire data and objects. It parses JSON message lists and AES-decrypted
 * push payloads into MessageEntity, and decodes the server config into a CommonCometEntity. It
 * also builds the ByteBuffer frames TcpClient.send writes: a two-byte ping, and a handshake made
 * of a marker, a length and JSON. buildHandshake reads version, token and heartbeat from the
 * entity, so those must be set first; parseConfig supplies the token.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    static Comparator<MessageEntity> messageComparator = new Comparator<MessageEntity>() {

        // Orders by ascending mid: a negative result puts a before b.
        private int compareMessages(MessageEntity a, MessageEntity b) {
            return (int) (a.getMid() - b.getMid());
        }

        @Override
        public int compare(MessageEntity a, MessageEntity b) {
            return compareMessages(a, b);
        }
    };

    public static ArrayList<MessageEntity> parseMessages(String messages) {
        ArrayList<MessageEntity> entities = new ArrayList<>();
        try {
            // The input must be an object holding a msglist array; each element is taken as a
            // string and parsed again as a JSON object.
            JSONArray jsonArray = new JSONObject(messages).getJSONArray("msglist");
            for (int i = 0; i < jsonArray.length(); i++) {
                entities.add(parseMessage(new JSONObject(jsonArray.getString(i))));
            }
        } catch (Exception e) {
        }
        Collections.sort(entities, messageComparator);
        return entities;
    }

    /**
     * A missing or null key leaves that field at its default. lifetime is read as an int and then
     * widened to long, and error is never read.
     */
    private static MessageEntity parseMessage(JSONObject jsonObject) throws JSONException {
        MessageEntity messageEntity = new MessageEntity();
        if (!jsonObject.isNull("version")) {
            messageEntity.setVersion(jsonObject.getString("version"));
        }
        if (!jsonObject.isNull("opcode")) {
            messageEntity.setOpcode(jsonObject.getString("opcode"));
        }
        if (!jsonObject.isNull("body")) {
            messageEntity.setBody(jsonObject.getString("body"));
        }
        if (!jsonObject.isNull("lifetime")) {
            messageEntity.setLifetime(jsonObject.getInt("lifetime"));
        }
        if (!jsonObject.isNull("mid")) {
            messageEntity.setMid(jsonObject.getLong("mid"));
        }
        return messageEntity;
    }

    /**
     * Decrypts msg with rk, decodes the bytes with the platform default charset, and parses a
     * single message. Any failure returns null.
     */
    public static MessageEntity parsePush(byte[] msg, byte[] rk) {
        MessageEntity messageEntity = new MessageEntity();
        // Concatenating a byte array logs its type and identity hash, not the key bytes.
        CometLogger.log("MessageParser", "getPushMessage key is " + rk);
        try {
            String jsonString = new String(AesDecryptor.decrypt(rk, msg));
            CometLogger.log("MessageParser", "getPushMessage msg is " + jsonString);
            return parseMessage(new JSONObject(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The config needs tg, token, rk and code. Both tg and token go through AesDecryptor.decoder.
     * Decoded token bytes 2 to 17 form the key that decrypts tg into text of the form host:port;
     * for example "h:80" sets host "h" and port 80. Any failure, such as a missing key, a decoded
     * token shorter than 18 bytes or no colon, is only printed. The entity stays unchanged, except
     * that setHost has already run if the port fails to parse.
     */
    public static void parseConfig(CommonCometEntity cometEntity, String config) {
        try {
            JSONObject data = new JSONObject(config);
            String tg = data.getString("tg");
            String token = data.getString("token");
            byte[] secret = new byte[16];
            System.arraycopy(AesDecryptor.decoder.decode(token), 2, secret, 0, 16);
            String addrs = AesDecryptor.decrypt(secret, AesDecryptor.decoder.decode(tg)).trim();
            String key = data.getString("rk");
            int code = data.getInt("code");
            cometEntity.setHost(addrs.split(":")[0]);
            cometEntity.setPort(Integer.valueOf(addrs.split(":")[1]));
            cometEntity.setToken(token);
            cometEntity.setError(code);
            cometEntity.setKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Big-endian, the inverse of TcpReadThread.bytesToInt: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value >>> 24);
        b[1] = (byte) (value >>> 16);
        b[2] = (byte) (value >>> 8);
        b[3] = (byte) value;
        return b;
    }

    public static ByteBuffer[] pingBuffers() {
        ByteBuffer[] buffers = new ByteBuffer[1];
        // The ping frame is only the two marker bytes, with no length or body.
        buffers[0] = ByteBuffer.wrap("+h".getBytes());
        return buffers;
    }

    /**
     * Handshake frame: two marker bytes, then a 4-byte big-endian length, then the JSON body.
     */
    public static ByteBuffer[] buildHandshake(CommonCometEntity cometEntity) {
        ByteBuffer[] buffers = new ByteBuffer[3];
        JSONObject data = new JSONObject();
        try {
            data.put("version", cometEntity.getVersion());
            data.put("token", cometEntity.getToken());
            data.put("heartbeat", cometEntity.getHeartbeat());
            buffers[0] = ByteBuffer.wrap("+a".getBytes());
            // The length counts string chars, which equals the byte count from getBytes only when
            // every char encodes as one byte.
            buffers[1] = ByteBuffer.wrap(intToBytes(data.toString().length()));
            buffers[2] = ByteBuffer.wrap(data.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the array is still returned with null slots.
        return buffers;
    }
}
