package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitara.notes.utils.NotesHelper;

import mitara.widget.ListContentItemCheckCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsChoiceTest {

    @Test
    public void textScaleChoiceIsSavedAndShownAgain() {
        TextScaleActivity screen = Robolectric.buildActivity(TextScaleActivity.class).setup().get();
        screen.findViewById(R.id.item_text_scale_big).performClick();
        assertFalse(NotesHelper.isTextScaleDefault());

        TextScaleActivity again = Robolectric.buildActivity(TextScaleActivity.class).setup().get();
        assertTrue(((ListContentItemCheckCompat) again.findViewById(R.id.item_text_scale_big)).isChecked());
        assertFalse(((ListContentItemCheckCompat) again.findViewById(R.id.item_text_scale_default)).isChecked());
    }

    @Test
    public void footerChoiceIsSavedForSharedPictures() {
        FooterSwitchActivity screen = Robolectric.buildActivity(FooterSwitchActivity.class).setup().get();
        screen.findViewById(R.id.footer_switch_nosignature).performClick();
        assertFalse(AppPreferences.isFooterNormal(screen));
        screen.findViewById(R.id.footer_switch_normal).performClick();
        assertTrue(AppPreferences.isFooterNormal(screen));
    }
}
