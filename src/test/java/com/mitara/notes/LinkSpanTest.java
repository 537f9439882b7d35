package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Links in a note: a web link opens the browser, a mail link offers its menu, a too short number is plain text. */
@RunWith(RobolectricTestRunner.class)
public class LinkSpanTest {

    @Test
    public void linksOpenTheirTargetOrMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        activity.setContentView(text);

        new MyURLSpan("http://example.org/list", activity).onClick(text);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.org/list", browse.getDataString());

        new MyURLSpan("tel:12345", activity).onClick(text);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        new MyURLSpan("mailto:ann@example.org", activity).onClick(text);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
