package com.mitara.notes.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draberen.stubs.SensitiveWordServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Before a share the text is checked online: a listed word blocks it, other text passes. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SensitiveWordCheckTest {
    @BeforeClass
    public static void server() throws Exception {
        SensitiveWordServer.start();
        SensitiveWordServer.words.add("forbiddenword");
    }

    private String check(String text) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        List<String> verdicts = new CopyOnWriteArrayList<>();
        SensitiveWordManager.getInstance(context).checkSensitiveWords(context, new SensitiveWordManager.OnCheckCallback() {
            public void onDisable(int version) { verdicts.add("disabled"); }
            public void onFailure() { verdicts.add("blocked"); }
            public void onSuccess() { verdicts.add("passed"); }
        }, text);
        for (int i = 0; i < 200 && verdicts.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return verdicts.toString();
    }

    @Test
    public void listedWordBlocksTheShare() throws Exception {
        assertEquals("[blocked]", check("meet at the forbiddenword cafe"));
        assertEquals("[passed]", check("meet at the cafe"));
        assertEquals("meet at the cafe", SensitiveWordServer.checked.get(SensitiveWordServer.checked.size() - 1));
    }
}
