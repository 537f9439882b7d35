/*
 * Drives the Weibo accounts screen end to end against WeiboServer. The process-wide
 * WeiboUserManager is emptied first, and WeiboManager.init runs before the screen is built. The
 * add button starts a sign-in, and the test polls until a user is stored. It then checks that the
 * list shows one row, and that removing that row and confirming leaves no users.
 */
package com.mitara.notes.share.v2.weibo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.draberen.stubs.WeiboServer;
import com.mitara.notes.base.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Weibo accounts screen of the long-Weibo share: an added account is signed in and listed, and can be removed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class WeiboAccountManagerTest {
    @Test
    public void addedAccountIsListedAndRemovedAfterConfirming() throws Exception {
        WeiboServer.start();
        Context app = RuntimeEnvironment.getApplication();
        WeiboManager.init(app);
        WeiboUserManager users = WeiboUserManager.getInstance(app);
        // The user list is copied before removing from it, so the loop does not iterate the
        // collection it changes. Accounts left by earlier tests in the same process would
        // otherwise break the count of 1.
        for (unnamed.AccessTokenInfo earlier : new ArrayList<>(users.getUsers())) {
            users.removeUser(earlier);
        }
        WeiboAccountManagerActivity screen = Robolectric.buildActivity(WeiboAccountManagerActivity.class).setup().get();
        screen.findViewById(R.id.btn_add).performClick();
        // Polls up to 100 times, 50 ms apart (about 5 s), draining the main looper each round so
        // posted sign-in callbacks run. It stops as soon as a user is stored.
        for (int i = 0; i < 100 && users.getUsers().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50); // sign-in through the Weibo SDK's web route
        }
        ListView list = screen.findViewById(R.id.account_list);
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.account_item_remove).performClick();
        // The remove click opens a confirm dialog; the user count is checked only after that
        // dialog's OK button has been pressed.
        ShadowDialog.getLatestDialog().findViewById(smartisan.widget.R.id.btn_ok).performClick();
        assertEquals(0, users.getUsers().size());
    }
}
