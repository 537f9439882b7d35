package com.draberen.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draberen.common.push.service.PushCallback;
import com.draberen.stubs.PushServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.CometLogger;
import unnamed.PushMessage;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    @Test
    public void syncMessageForThisDeviceArrivesOverTheCometSocket() throws Exception {
        PushServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<PushMessage> received = new CopyOnWriteArrayList<>();
        PushClient client = PushClient.getInstance(context);
        client.addListener(new PushCallback() {
            public void onMessage(PushMessage msg) { received.add(msg); }
            public void onMessages(ArrayList<PushMessage> msgs) { received.addAll(msgs); }
            public void onError(Object obj) { }
            public void onClosed() { }
        });
        client.connect();
        String uid = CometLogger.getDeviceId(context);
        for (int i = 0; i < 300 && !PushServer.logins.contains(uid); i++) Thread.sleep(50);
        assertTrue(PushServer.logins.contains(uid));

        PushServer.push(uid, "x/sync", "{\"uid\":\"1001\"}");
        for (int i = 0; i < 300 && received.isEmpty(); i++) Thread.sleep(50);
        client.disconnect();
        assertEquals(1, received.size());
        assertEquals("x/sync", received.get(0).getOpcode());
        assertEquals("{\"uid\":\"1001\"}", received.get(0).getBody());
    }
}
