/*
 * Language picker: a list with a header row over one row per entry in the language_current array,
 * with a check on the row matching the stored setting. Tapping a language row saves the matching
 * entry of language_id, applies it and recreates the other open screens that show text. Any tap,
 * even on the header, then closes the screen with a slide-out animation.
 */
package com.draberen.notes;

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

import com.draberen.notes.sync.MoreActivity;

public class SwitchLanguageActivity extends SettingStatusBarActivity {
    private TextView titleView;
    private TextView backView;
    private ListView listView;
    /**
     * Loaded from language_current in onCreate; the adapter reads it for both the row count and
     * each row's label.
     */
    private String[] languages;

    private LanguageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);
        final Resources resources = getResources();
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        backView = (TextView) findViewById(R.id.setting_titlebar_back);
        listView = (ListView) findViewById(R.id.language_list);
        languages = resources.getStringArray(R.array.language_current);
        titleView.setText(resources.getString(R.string.setting_switch_language_txt));
        backView.setText(resources.getString(R.string.title_activity_setting));
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.layout_language_header, null);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added above, so rows begin at 1 and position - 1
                // indexes language_id; tapping position 2 saves language_id[1].
                if (position >= 1) {
                    final int languageId = resources.getIntArray(R.array.language_id)[position - 1];
                    saveLanguage(languageId);
                    applyLanguage(languageId);
                }
                finish();
            }
        });
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void saveLanguage(int languageId){
        AppPreferences.setLocaleLanguage(this,languageId);
    }

    /**
     * Applies the locale to this activity, then recreates MoreActivity and NewNotesActivity if
     * they are alive so they redraw in the new language.
     */
    private void applyLanguage(int languageId){
        AppPreferences.applyLocale(this,languageId);
        if (MoreActivity.getInstance() != null) {
            MoreActivity.getInstance().recreate();
        }
        if (NewNotesActivity.getInstance() != null) {
            NewNotesActivity.getInstance().recreate();
        }
    }

    private class LanguageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return languages != null ? languages.length: 0;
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
            ViewHolder holder ;
            View view;
            // A new row is inflated only when no view can be recycled; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SwitchLanguageActivity.this).inflate(R.layout.layout_language_item,parent,false);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                holder.textView = (TextView) view.findViewById(R.id.item_language_text);
                holder.iconView = (ImageView) view.findViewById(R.id.item_language_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            int res = R.drawable.more_item_middle;
            // Picks rounded backgrounds by position: with three languages, row 0 gets the top
            // shape, row 2 the bottom shape and row 1 the middle one; a single row uses the
            // standalone shape.
            if (languages.length > 1) {
                if (position == 0) {
                    res = R.drawable.setting_item_up;
                }
                else if (position == languages.length -1) {
                    res = R.drawable.setting_item_down;
                }
            } else {
                res = R.drawable.selector_setting_sub_item_bg_single;
            }
            holder.itemLayout.setBackgroundResource(res);
            // The first row shows the system-language text instead of its array entry.
            if (position == 0) {
                holder.textView.setText(R.string.language_system_txt);
            } else {
                holder.textView.setText(languages[position]);
            }
            // The check is compared against the adapter position, which does not count the header,
            // so a stored value of 1 marks the second language row.
            if (AppPreferences.getLocaleLanguage(SwitchLanguageActivity.this) == position) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            RelativeLayout itemLayout;
            TextView textView;
            ImageView iconView;
        }
    }

}
