/*
 * Checks that the hub's share row hands the bundled share picture to the moments target. The test
 * registers that target's activity with an ACTION_SEND filter for images, opens the hub, clicks
 * the share row and waits until the ShareView sheet has given the target a click handler. Clicking
 * it must start exactly that component, with an EXTRA_STREAM whose bytes equal the
 * note_share_image.jpg asset.
 */
package com.draberen.notes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.draberen.notes.R;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share the app from the settings hub. ShareView fixes its picture folder when the class is first
 * loaded, as in one app process; native graphics gives this test its own sandbox, so that folder is
 * this test's app's and not an earlier test's.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
    @Test
    public void shareRowSendsTheAppsPictureToWeChatMoments() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fake installed activity, given an image send filter so the sheet's app lookup finds
        // it.
        ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(moments);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(moments, images);

        MoreActivity hub = Robolectric.buildActivity(MoreActivity.class, new Intent("mitara.intent.action.more_view")).setup().get();
        hub.findViewById(R.id.setting_share).performClick();
        // The latest dialog is the share sheet.
        ShareView sheet = (ShareView) ShadowDialog.getLatestDialog();
        TextView target = sheet.findViewById(R.id.share_weixin_timeline);
        // Waits up to 100 × 50 ms (about 5 s) for the target to get its click listener.
        for (int i = 0; i < 100 && !target.hasOnClickListeners(); i++) {
            Thread.sleep(50); // the sheet looks for installed apps in the background
        }
        target.performClick();

        // The start is read from the hub, which started it.
        Intent sent = shadowOf(hub).getNextStartedActivity();
        assertEquals(moments, sent.getComponent());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Both streams are closed by try-with-resources; the shared copy is read through the
        // content resolver, as a receiving app would read it.
        try (InputStream shared = hub.getContentResolver().openInputStream(picture);
             InputStream bundled = hub.getAssets().open("note_share_image.jpg")) {
            // The shared picture must be byte-for-byte equal to the asset.
            assertTrue(Arrays.equals(bundled.readAllBytes(), shared.readAllBytes()));
        }
    }
}
