/*
 * Keeps a single push connection per process. connect fetches a server node over HTTP, opens a
 * CometConnection to it and schedules a heartbeat alarm; the connection's listener then handles
 * login replies, heartbeat replies and message data. Incoming messages are decoded with the node's
 * key and filtered by verifyMessage, so only ids above the last stored one pass. Survivors reach
 * every registered PushCallback through the internal callback and dispatch. The status moves from
 * IDLE to CONNECTING to CONNECTED and back to IDLE through disconnect, and each saved change is
 * written as a JSON preference.
 */
package com.draberen.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.push.service.PushCallback;

import unnamed.CometConnection;
import unnamed.CometListener;
import unnamed.PushMessage;
import unnamed.CommonCometEntity;
import unnamed.HttpCallback;
import unnamed.HttpClient;
import unnamed.MessageCodec;
import unnamed.CometLogger;

public class PushClient {

    private Context context;
    /**
     * Copy-on-write, so dispatch can iterate while other threads add or remove listeners.
     */
    private CopyOnWriteArrayList<PushCallback> listenerList;
    private final CommonCometEntity cometNode;
    /**
     * Collects chunks that did not decode on their own until together they form a complete
     * message.
     */
    private ByteArrayOutputStream byteBuffer;

    private ConnectionState status = ConnectionState.IDLE;

    /**
     * Highest message id accepted so far. It is loaded from preferences at construction and is 0
     * when nothing is stored.
     */
    private long lastMessageId;
    private HttpClient httpClient;

    private static PushClient instance;

    public enum ConnectionState {
        IDLE, CONNECTING, CONNECTED, DISCONNECTING
    }

    private PushClient(Context context) {
        this.context = context;
        this.listenerList = new CopyOnWriteArrayList<PushCallback>();
        this.cometNode = new CommonCometEntity(CometLogger.getDeviceId(context));
        this.byteBuffer = new ByteArrayOutputStream();
        this.httpClient = new HttpClient(context);
        this.lastMessageId = loadLastMessageId();
    }

    /**
     * Lazily creates the single instance. The context passed on the first call is the one kept,
     * and later arguments are ignored.
     */
    public static PushClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient(context);
                }
            }
        }
        return instance;
    }

    public void notifySwitchChanged(boolean login, String imei) {
        CometLogger.setImei(imei);
        Intent intent = new Intent("com.draberen.common.push.SWITCH_CHANGED");
        // setPackage limits delivery of the broadcast to this app's own package; receivers read
        // the "login" extra.
        intent.setPackage(context.getPackageName());
        intent.putExtra("login", login);
        context.sendBroadcast(intent);
    }

    public void addListener(PushCallback listener) {
        // A listener already present, by equals, is not added twice.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeListener(PushCallback listener) {
        if (listenerList.contains(listener)) {
            listenerList.remove(listener);
        }
    }

    // events: 1 error, 2 message, 3 closed, 4 message list
    private void dispatch(int event, Object... args) {
        // Iterates over a snapshot of the list, so a listener removed during delivery still
        // receives this event.
        for (PushCallback listener : listenerList) {
            switch (event) {
                case 1:
                    listener.onError(args[0]);
                    break;
                case 2:
                    listener.onMessage((PushMessage) args[0]);
                    break;
                case 3:
                    listener.onClosed();
                    break;
                case 4:
                    listener.onMessages((ArrayList<PushMessage>) args[0]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Internal sink for every connection and HTTP event, turning each into a numbered dispatch to
     * all listeners.
     */
    private PushCallback callback = new PushCallback() {
        @Override
        public void onError(Object error) {
            dispatch(1, error);
        }

        @Override
        public void onMessage(PushMessage message) {
            dispatch(2, message);
        }

        @Override
        public void onClosed() {
            dispatch(3);
        }

        @Override
        public void onMessages(ArrayList<PushMessage> messages) {
            dispatch(4, messages);
        }

    };
    private CometConnection cometConnection;
    private CometListener cometListener = new CometListener() {
        @Override
        public void onError(Object error) {
            CometLogger.log("CommonPushClient", "onError error = " + error);
            disconnect();
            callback.onError(error);
        }

        @Override
        public void onEnd(String msg) {
            CometLogger.log("CommonPushClient", "mPushServiceListener1 end = " + msg);
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // "-A" marks the connection established: the status is saved, messages newer than
            // lastMessageId are fetched and the wake lock is released. "-H" acknowledges a
            // heartbeat, so any pending heartbeat message is dropped and the next alarm is
            // scheduled. Any other text is handled as message bytes.
            if (msg.equals("-A")) {
                status = ConnectionState.CONNECTED;
                saveStatusToDb();
                fetchOfflineMessages();
                CometLogger.releaseWakeLock();
            } else if (msg.equals("-H")) {

                heartBeatHandler.removeMessages(1);
                CometLogger.scheduleAlarm(context, getHeartBeatInterval(), 1);

                CometLogger.releaseWakeLock();
            } else {
                onBytes(msg.getBytes());
            }
        }

        @Override
        public void onBytes(byte[] data) {
            CometLogger.log("CommonPushClient", "mPushServiceListener2 end = "
                    + new String(data));
            // The chunk is first decoded on its own. On success the buffer is cleared, which also
            // discards any earlier partial data.
            PushMessage cometMessage = MessageCodec.decodeMessage(data, cometNode.getKey());
            if (cometMessage != null) {
                if (verifyMessage(cometMessage)) {
                    callback.onMessage(cometMessage);
                }
                byteBuffer.reset();
            } else {
                // A chunk that fails to decode on its own is appended. If the write fails the
                // buffer is emptied, so the retry below sees no data.
                try {
                    byteBuffer.write(data);
                    byteBuffer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    byteBuffer.reset();

                }
                // Retries decoding on everything buffered so far. These messages also pass
                // through verifyMessage and its message-id check.
                cometMessage = MessageCodec.decodeMessage(byteBuffer.toByteArray(),
                        cometNode.getKey());
                if (cometMessage != null) {
                    if (verifyMessage(cometMessage)) {
                        callback.onMessage(cometMessage);
                    }
                    // When the combined data still does not decode, the buffer is kept so the next
                    // chunk is appended to it.
                    byteBuffer.reset();
                }
            }
        }

        @Override
        public void onClosed() {
            try {
                // A closed connection triggers a login send on the same connection object, once
                // connectComet has stored it. A failure reports error 3 and then disconnects.
                synchronized (this) {
                    cometConnection.send(MessageCodec.buildLogin(cometNode));
                }
            } catch (IOException e) {
                this.onError(3);
                disconnect();
            }
        }
    };

    /**
     * The handler is created on the looper of the thread that first builds the client. Each
     * message starts a new thread, so the network send runs off that looper.
     */
    private Handler heartBeatHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CometLogger.log("CommonPushClient", "mHeartBeatHandler send heartBeat");
                        sendHeartBeat();
                    } catch (Exception e) {
                        // Any failure during the heartbeat reports error 1 and tears the
                        // connection down.
                        callback.onError(1);

                        disconnect();
                    }
                }
            }).start();
        }
    };

    public void connect() {
        CometLogger.log("CommonPushClient", "connect and mStatus is " + status);
        // Starts only from IDLE, so repeated calls while connecting or connected do nothing.
        if (status != ConnectionState.IDLE) {
            return;
        }
        try {
            // The node must be fetched first because connectComet reads its host and port; the
            // heartbeat alarm is scheduled only after the socket is created.
            fetchCometNode();
            connectComet();
            heartBeatHandler.removeMessages(1);
            CometLogger.scheduleAlarm(context, getHeartBeatInterval(), 1);
        } catch (Exception e) {
            e.printStackTrace();
            CometLogger.log("CommonPushClient", " Exception :" + e.getMessage());
            status = ConnectionState.IDLE;
            saveStatusToDb();
        }
    }

    public void disconnect() {
        CometLogger.log("CommonPushClient", "disconnect " + status);
        // A CONNECTED or CONNECTING client closes its socket; every path then resets to IDLE and
        // clears the node.
        if (status == ConnectionState.CONNECTED
                || (status == ConnectionState.CONNECTING && cometConnection != null)) {
            status = ConnectionState.DISCONNECTING;
            try {
                cometConnection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        heartBeatHandler.removeMessages(1);
        status = ConnectionState.IDLE;
        saveStatusToDb();
        // Clearing the node makes a later sendHeartBeat see an empty host and reconnect.
        cometNode.clear();
    }

    public void reconnect() {
        // A full teardown comes first because connect does nothing unless the status is IDLE.
        disconnect();
        connect();
    }

    public long getHeartBeatInterval() {
        return cometNode.getHeartMilliSecond();
    }

    private void fetchOfflineMessages() {
        try {
            // Asks the server only for messages after the last accepted id.
            String url = "https://push.service.example/o/message/get?uid="
                    + CometLogger.getDeviceId(context) + "&mid=" + lastMessageId;
            httpClient.get(url, new HttpCallback() {
                @Override
                public void onStart(String method) {

                }

                @Override
                public void onEnd(String response, HashMap<String, String> headers)
                        throws Exception {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    // A nonzero code is ignored. With code 0, only messages that pass
                    // verifyMessage are delivered, all in one onMessages call, and that list may
                    // be empty.
                    if (code == 0) {
                        ArrayList<PushMessage> list = MessageCodec.decodeMessages(response);
                        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
                        for (PushMessage message : list) {
                            if (verifyMessage(message)) {
                                messages.add(message);
                            }
                        }
                        callback.onMessages(messages);
                    }
                }

                @Override
                public void onError(int statusCode, String responseString) throws Exception {
                    handleError(statusCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchCometNode() throws Exception {
        // The status is set to CONNECTING before the request. The callbacks change it on a nonzero
        // code, an empty host or an HTTP error, and the check after get throws when they have
        // already done so by the time get returns.
        status = ConnectionState.CONNECTING;

        String url = "https://push.service.example/o/server/get?uid="
                + CometLogger.getDeviceId(context);
        CometLogger.log("CommonPushClient", "getCometNodeEntity url " + url);
        httpClient.get(url, new HttpCallback() {
            @Override
            public void onStart(String method) {

            }

            @Override
            public void onEnd(String response, HashMap<String, String> headers)
                    throws Exception {
                CometLogger.log("CommonPushClient", "getCometNodeEntity onEnd " + response);
                JSONObject jsonObj = new JSONObject(response);
                int code = jsonObj.getInt("code");
                if (code != 0) {
                    status = ConnectionState.DISCONNECTING;
                } else {
                    MessageCodec.fillCometNode(cometNode, response);
                    cometNode.log();
                    if (TextUtils.isEmpty(cometNode.getHost())) {
                        status = ConnectionState.DISCONNECTING;
                    }
                }
            }

            @Override
            public void onError(int statusCode, String responseString) throws Exception {
                CometLogger.log("CommonPushClient", "getCometNodeEntity error "
                        + responseString);
                handleError(statusCode);
            }
        });
        if (status != ConnectionState.CONNECTING) {
            throw new Exception("get Comet NodeEntity and Offline message error");
        }
    }

    // error codes: 5 no HTTP status, 2 client or server error, 3 anything else
    private void handleError(int statusCode) {
        disconnect();
        int what = 3;
        // Maps by hundreds: 404 and 503 give 2, a status of 0 gives 5, and 302 gives 3.
        int type = statusCode / 100;
        if (type == 0) {
            what = 5;
        } else if (type == 4 || type == 5) {
            what = 2;
        }
        callback.onError(what);
    }

    private boolean verifyMessage(PushMessage message) {
        // The id must be strictly greater. With a last id of 10, mid 11 is accepted and saved, and
        // a second mid 11 is then rejected, even after a restart, because the new value is written
        // to preferences at once.
        if (message.getMid() > lastMessageId) {
            lastMessageId = message.getMid();
            CometLogger.putPrefLong(context, "smartisan_rls_find_message", lastMessageId);
            return true;
        }
        CometLogger.log("CommonPushClient", "verifyMessage fail");
        message.log("CommonPushClient");
        return false;
    }

    private long loadLastMessageId() {
        return CometLogger.getPrefLong(context, "smartisan_rls_find_message", 0L);
    }

    public void triggerHeartBeat() {
        // Uses message code 1, the same code that connect, disconnect and the "-H" reply remove.
        heartBeatHandler.sendEmptyMessage(1);
    }

    private void connectComet() throws IOException {

        CometLogger.log("CommonPushClient", "connectComet :" + cometNode.getHost() + " port:"
                + cometNode.getPort());
        // The connection calls onClosed from its own thread, which may run before this returns.
        synchronized (cometListener) {
            cometConnection = new CometConnection(context, cometNode.getHost(), cometNode.getPort(),
                    cometListener);
        }
    }

    private void sendHeartBeat() throws Exception {
        cometNode.log();
        // A cleared node or any status other than CONNECTED turns the heartbeat into a full
        // reconnect.
        if (TextUtils.isEmpty(cometNode.getHost()) || status != ConnectionState.CONNECTED) {
            reconnect();
            return;
        }
        cometConnection.send(MessageCodec.buildHeartBeat());
    }

    public ConnectionState getStatus() {
        return status;
    }

    private void saveStatusToDb() {
        // Only CONNECTED saves 1; IDLE, CONNECTING and DISCONNECTING all save 0.
        int flag = 0;
        if (status.equals(ConnectionState.CONNECTED)) {
            flag = 1;
        }
        CometLogger.log("CommonPushClient", "saveStatusToDB :" + flag);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", flag);
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("packagename", context.getApplicationContext().getPackageName());
            CometLogger.putPrefString(context, "smartisan_rls_cloud_push_status",
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
