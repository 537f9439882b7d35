/*
 * Covers two settings screens. The experience-plan switch must persist through AppPreferences, and
 * its WebView must load a page that really exists in the app's assets. The legal menu must start
 * LawDetailActivity for the chosen document, and that activity loads the document's address into
 * its own WebView.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import mitara.widget.SwitchExCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperiencePlanAndLegalPagesTest {

    @Test
    public void planSwitchIsSavedAndThePlanPageComesFromTheAppsAssets() throws Exception {
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        SwitchExCompat join = screen.findViewById(R.id.user_experience_switch);
        // The switch starts checked, so the plan is on by default.
        assertTrue(join.isChecked());
        join.setChecked(false);
        assertFalse(AppPreferences.isPlanEnable(screen));

        String page = shadowOf((WebView) screen.findViewById(R.id.experience_plan_info)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/smartisan_experience_plan_content"));
        // The last path segment of the loaded address is the asset's file name. Opening it through
        // the asset manager and finding an html tag proves the page is bundled with the app.
        try (InputStream html = screen.getAssets().open(Uri.parse(page).getLastPathSegment())) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        }
        // Turns the plan back on, leaving the preference as the test found it.
        join.setChecked(true);
    }

    @Test
    public void legalMenuOpensTheChosenDocument() {
        LawInformationActivity menu = Robolectric.buildActivity(LawInformationActivity.class).setup().get();
        menu.findViewById(R.id.law_privacy_policy).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LawDetailActivity.class.getName(), next.getComponent().getClassName());

        // The intent the menu started is fed into a new activity, so the choice of document
        // reaches it the same way it does in the app.
        LawDetailActivity document = Robolectric.buildActivity(LawDetailActivity.class, next).setup().get();
        assertEquals("https://cdn1.legal.example/docs/notes/privacy_policy.html",
                shadowOf((WebView) document.findViewById(R.id.law_detail_view)).getLastLoadedUrl());
    }
}
