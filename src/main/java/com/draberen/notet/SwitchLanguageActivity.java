/*
 * Shows a settings screen that lists the entries of the language_current string array under an
 * inflated header and lets the user pick one. Tapping a row below the header maps its list
 * position to an entry of the language_id int array. That id's locale is applied and saved through
 * NotesSettings, the note list and more screens are recreated if their instances exist, and the
 * screen closes. Each row draws a grouped background based on its place in the list, and a check
 * icon marks the row whose adapter position equals the stored language index.
 */
package com.draberen.notet;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.notet.sync.MoreActivity;

public class SwitchLanguageActivity extends SettingStatusBarActivity {

    private TextView titleText;
    private TextView backButton;
    private ListView languageList;
    private LanguageAdapter adapter;
    private String[] languages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);

        Resources res = getResources();
        titleText = (TextView) findViewById(R.id.setting_titlebar_title);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        languageList = (ListView) findViewById(R.id.language_list);

        // Loaded before the adapter is set so that getCount sees the array; adapter positions
        // index straight into it.
        languages = res.getStringArray(R.array.language_current);

        titleText.setText(res.getString(R.string.setting_switch_language_txt));

        // init the back rect
        backButton.setText(res.getString(R.string.title_activity_setting));
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SwitchLanguageActivity.this.finish();
            }
        });

        // init language header
        LinearLayout header = (LinearLayout) View.inflate(this, R.layout.layout_language_header, null);
        // The header takes list position 0, so each adapter row sits one position higher in the
        // ListView than in the adapter.
        languageList.addHeaderView(header);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Position 0 is the header; tapping it saves nothing but still finishes.
                // Subtracting 1 turns the list position into the adapter position: tapping list
                // position 3 reads language_id[2], the id for the row the adapter drew at position
                // 2. This relies on language_id being at least as long as language_current.
                if (position >= 1) {
                    int languageId = res.getIntArray(R.array.language_id)[position - 1];
                    // The locale is applied and saved before the recreate calls in
                    // saveLanguageAndRefresh run.
                    applyLanguage(languageId);
                    saveLanguageAndRefresh(languageId);
                }
                SwitchLanguageActivity.this.finish();
            }
        });

        adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every exit (back button, row tap, header tap) uses the
        // left_in/right_out pair.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Apply locale according to user's choice
     *
     * @param languageId
     */
    private void applyLanguage(int languageId) {
        NotesSettings.applyLocale(this, languageId);
    }

    /**
     * Save the user selected language id to the shared preference and update
     * the main ui
     *
     * @param languageId
     */
    private void saveLanguageAndRefresh(int languageId) {
        // Only screens whose static getInstance returns non-null are recreated, so they redraw
        // with the saved language behind this one.
        NotesSettings.saveLanguage(this, languageId);

        // 若更多主界面在背后则刷新主界面
        if (MoreActivity.getInstance() != null) {
            MoreActivity.getInstance().recreate();
        }

        // 若便签主界面在背后则刷新主界面
        if (NewNotesActivity.getInstance() != null) {
            NewNotesActivity.getInstance().recreate();
        }
    }

    private class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array yields an empty list instead of an exception.
            return languages != null ? languages.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return languages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a freshly inflated view gets a holder stored as its tag, and a
            // reused one returns it, so the findViewById lookups run once per inflated row.
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SwitchLanguageActivity.this).inflate(
                        R.layout.layout_language_item, parent, false);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                holder.languageText = (TextView) view.findViewById(R.id.item_language_text);
                holder.languageIcon = (ImageView) view.findViewById(R.id.item_language_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            int bgRes = R.drawable.more_item_middle;
            // The background depends on position. With two or more entries, the first row gets the
            // top piece, the last the bottom piece and the rest the middle one; for example, 4
            // entries give up, middle, middle, down. A single entry gets the single-item selector.
            if (languages.length > 1) {
                if (position == 0) {
                    bgRes = R.drawable.setting_item_up;
                } else if (position == languages.length - 1) {
                    bgRes = R.drawable.setting_item_down;
                }
            } else {
                bgRes = R.drawable.selector_setting_sub_item_bg_single;
            }
            holder.itemLayout.setBackgroundResource(bgRes);
            // Adapter position 0 shows the system-language label instead of languages[0].
            if (position == 0) {
                holder.languageText.setText(R.string.language_system_txt);
            } else {
                holder.languageText.setText(languages[position]);
            }
            // The stored language index is compared with the adapter position, so a stored index
            // of 0 checks the system row.
            if (NotesSettings.getLanguageIndex(SwitchLanguageActivity.this) == position) {
                holder.languageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.languageIcon.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {
            RelativeLayout itemLayout;
            TextView languageText;
            ImageView languageIcon;
        }
    }

}
