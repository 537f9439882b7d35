/*
 * Calls SidebarReceiver.onReceive directly with a SEND_NEW_DATA broadcast that carries a token of
 * 7 and wraps a text/plain ACTION_SEND with no extras. It then takes the next service the
 * application started, from its shadow. That intent must target SidebarDataService and keep both
 * the wrapped MIME type and the token.
 */
package com.mitara.notes.sidebar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sidebar hands new data to the notes app: the wrapped send goes to SidebarDataService. */
@RunWith(RobolectricTestRunner.class)
public class SidebarReceiverTest {
    @Test
    public void aSendWithoutExtrasIsForwardedWithTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        new SidebarReceiver().onReceive(app, new Intent("com.mitara.sidebar.intent.action.SEND_NEW_DATA")
                .putExtra("token", 7).putExtra(Intent.EXTRA_INTENT, send));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SidebarDataService.class.getName(), started.getComponent().getClassName());
        assertEquals("text/plain", started.getType());
        // -1 is the fallback for a missing token extra, so the check cannot pass by default.
        assertEquals(7, started.getIntExtra("token", -1));
    }
}
