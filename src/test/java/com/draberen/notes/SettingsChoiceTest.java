/*
 * Checks that settings screens store the choice the rest of the app reads. Each test opens a
 * screen, clicks a choice, then checks the effect through NotesHelper or NoteSaver. Some tests
 * open a second instance of the screen to see the stored choice shown as checked. The last test
 * opens the notes list and the settings hub before switching the language, so there are live
 * screens to be recreated, and it reads the title from the list's current instance.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.draberen.notes.sync.MoreActivity;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import mitara.widget.ListContentItemCheckCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsChoiceTest {

    @Test
    public void textScaleChoiceIsSavedAndShownAgain() {
        TextScaleActivity screen = Robolectric.buildActivity(TextScaleActivity.class).setup().get();
        screen.findViewById(R.id.item_text_scale_big).performClick();
        // Choosing big moves the stored scale off the default.
        assertFalse(NotesHelper.isTextScaleDefault());

        // A fresh screen has only the stored value to go by, so its checked row shows the choice
        // was saved.
        TextScaleActivity again = Robolectric.buildActivity(TextScaleActivity.class).setup().get();
        assertTrue(((ListContentItemCheckCompat) again.findViewById(R.id.item_text_scale_big)).isChecked());
        assertFalse(((ListContentItemCheckCompat) again.findViewById(R.id.item_text_scale_default)).isChecked());
    }

    @Test
    public void footerChoiceIsSavedForSharedPictures() {
        FooterSwitchActivity screen = Robolectric.buildActivity(FooterSwitchActivity.class).setup().get();
        screen.findViewById(R.id.footer_switch_nosignature).performClick();
        assertFalse(NotesHelper.isFooterNormal()); // what the picture share reads
        // Switching back shows the value follows each click, not just the first.
        screen.findViewById(R.id.footer_switch_normal).performClick();
        assertTrue(NotesHelper.isFooterNormal());
    }

    @Test
    public void backgroundColourIsSavedAndUsedForTheNotePages() {
        BackgroundColorActivity screen = Robolectric.buildActivity(BackgroundColorActivity.class).setup().get();
        screen.findViewById(R.id.item_background_color_dark).performClick();
        // The dark choice maps to the dark item background drawable from the base module.
        assertEquals(com.mitara.notes.base.R.drawable.mixed_view_dark_item_bg, NotesHelper.getItemBgRes());

        BackgroundColorActivity again = Robolectric.buildActivity(BackgroundColorActivity.class).setup().get();
        assertTrue(((ListContentItemCheckCompat) again.findViewById(R.id.item_background_color_dark)).isChecked());
        // Clicked last, with nothing asserted, so the test ends with the default colour chosen.
        again.findViewById(R.id.item_background_color_default).performClick();
    }

    @Test
    public void textFormatChoiceIsUsedForNewNotes() {
        RlsSettingActivity screen = Robolectric.buildActivity(RlsSettingActivity.class).setup().get();
        screen.findViewById(R.id.item_markdown_format).performClick();
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(screen));
        // After the markdown choice a new note gets format mode 2, and the screen keeps that row
        // checked.
        assertEquals(2, NoteSaver.buildNote("# Shopping", all, null).getFormatMode());
        assertTrue(((ListContentItemCheckCompat) screen.findViewById(R.id.item_markdown_format)).isChecked());

        screen.findViewById(R.id.item_no_text_format).performClick();
        // The no-format choice gives new notes format mode 0.
        assertEquals(0, NoteSaver.buildNote("Shopping", all, null).getFormatMode());
    }

    @Test
    public void japaneseChosenInTheLanguageScreenTitlesTheNotesListInJapanese() {
        // Both screens are opened first so the language change has open activities to recreate.
        ActivityController<NewNotesActivity> list = Robolectric.buildActivity(NewNotesActivity.class).setup();
        ActivityController<MoreActivity> hub = Robolectric.buildActivity(MoreActivity.class).setup();
        SwitchLanguageActivity screen = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        ListView languages = screen.findViewById(R.id.language_list);
        languages.performItemClick(null, 3, 3); // after the header: follow system, English, 日本語
        ShadowLooper.idleMainLooper(); // the open list and hub are recreated in the new language

        // getInstance gives the list as it is now, possibly a recreated activity, rather than the
        // one held by list.
        TextView title = NewNotesActivity.getInstance().findViewById(com.mitara.notes.base.R.id.app_title);
        assertEquals("すべて", title.getText().toString());
        // Hub and list are torn down in reverse order of opening, so neither stays open after the
        // test.
        hub.pause().stop().destroy();
        list.pause().stop().destroy();
    }
}
