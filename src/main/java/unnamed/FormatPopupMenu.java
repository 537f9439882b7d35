/*
 * Shows an anchored popup menu listing three note formats, keys 0, 1 and 2 for no-text, rich-text
 * and markdown. Each row has a title and icon, and a check mark marks the current format. showFor
 * opens the menu and records the current format and listener. FormatAdapter reads selectedFormat
 * each time a row is drawn, and a row click passes that row's key to the listener and dismisses
 * the popup. showMenu positions the popup against the anchor view supplied by the base class.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ViewFinder;

import java.util.ArrayList;

public class FormatPopupMenu extends AnchoredPopupMenu {

    private OnFormatChangeListener listener;
    private FormatAdapter adapter;
    /**
     * Format key whose row shows the check mark. Keys at or above 3 fall back to the last row
     * through getFormatItem.
     */
    private int selectedFormat = 0;

    public FormatPopupMenu(Context context) {
        super(context);
        setupMenu();
    }

    private void setupMenu() {
        adapter = new FormatAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (null != listener) {
                    Integer format = adapter.getFormatKey(position);
                    listener.onFormatChanged(format);
                }
                // Dismisses even when no listener is set, so a click always closes the menu.
                dismiss();
            }
        });
        setMenuListTitle(context.getResources().getText(R.string.format_mode_title));
        setMenuListTitleVisible(true);
    }


    /**
     * The menu is shown before the format and listener are stored, so any row drawn before this
     * returns sees the previous values.
     */
    public void showFor(View anchor, int format, OnFormatChangeListener listener) {
        show2(anchor);
        selectedFormat = format;
        this.listener = listener;
    }

    @Override
    protected void showMenu() {
        View anchorView = getAnchorView();
        // The horizontal value is minus the popup width less the anchor width and side shadow;
        // popup 600, anchor 100 and shadow 20 give -480. The vertical value is the anchor height
        // minus the menu offset, and the 193.2 dp width is converted to pixels by
        // NotesHelper.dp2px.
        show(0, -(getPopupWindowWidth() - anchorView.getWidth() - getLeftRightShadowWidth()),
                anchorView.getHeight() - getMenuOffset(), NotesHelper.dp2px(context, 193.2f),
                0);
    }

    private class FormatAdapter extends BaseAdapter {

        /**
         * formatKeys fixes the row order, while formatItems maps each key to its title and icon,
         * so both must hold the same keys.
         */
        private final ArrayList<Integer> formatKeys = new ArrayList<>();
        private final SparseArray<FormatItem> formatItems = new SparseArray<>();
        private Context context;
        private LayoutInflater inflater;
        private String noTextDescription;

        public FormatAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            noTextDescription = context.getResources().getString(R.string.blind_no_text_format_txt);
            formatItems.put(0, new FormatItem(R.string.no_text_format_txt, R.drawable.popup_icon_text));
            formatItems.put(1, new FormatItem(R.string.rich_text_format_txt, R.drawable.popup_icon_rtf));
            formatItems.put(2, new FormatItem(R.string.markdown_format_txt, R.drawable.popup_icon_md));
            formatKeys.add(0);
            formatKeys.add(1);
            formatKeys.add(2);
        }

        /**
         * Clamps keys at or above the item count to the last key, so 5 becomes 2 with three items.
         * A negative key is not clamped, and SparseArray returns null for it.
         */
        FormatItem getFormatItem(int key) {
            if (key >= formatItems.size()) {
                key = formatItems.size() - 1;
            }
            return formatItems.get(key);
        }

        @Override
        public int getCount() {
            return formatKeys.size();
        }

        @Override
        public Object getItem(int i) {
            return getFormatKey(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Integer getFormatKey(int position) {
            return formatKeys.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.change_format_list_item, null);
                vh = new ViewHolder();
                vh.title = ((TextView) ViewFinder.findView(convertView, R.id.formatTitle));
                vh.checkedFlag = ((ImageView) ViewFinder.findView(convertView, R.id.formatCheckedFlag));
                vh.icon = ((ImageView) ViewFinder.findView(convertView, R.id.formatModeIcon));
                // 按屏幕宽度限制标题最大宽度
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // The title may use the screen width minus 540 pixels, so a 1080-pixel screen
                // leaves 540.
                vh.title.setMaxWidth(screenWidth - (440 + 100));
                convertView.setTag(vh);
            } else {
                vh = ((ViewHolder) convertView.getTag());
            }
            FormatItem item = getFormatItem(formatKeys.get(position));
            vh.title.setText(item.titleRes);
            vh.icon.setImageResource(item.iconRes);
            FormatItem selected = getFormatItem(selectedFormat);
            // Rows are matched by icon resource, which works because each format has its own icon.
            if (selected.iconRes == item.iconRes) {
                vh.checkedFlag.setVisibility(View.VISIBLE);
            } else {
                vh.checkedFlag.setVisibility(View.INVISIBLE);
            }
            int total = formatKeys.size();
            // With three rows, row 2 gets the rounded-bottom background and row 1 the plain one.
            // Row 0 gets the plain background plus the no-text content description. A single row
            // would get only the bottom background.
            if (position == total - 1) {
                convertView.setBackgroundResource(R.drawable.folder_item_bg_selector_bottom_corner);
            } else {
                if (position == 0) {
                    convertView.setContentDescription(noTextDescription);
                }
                convertView.setBackgroundResource(R.drawable.folder_item_bg_selector);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView title;
            private ImageView checkedFlag;
            private ImageView icon;
        }

        class FormatItem {
            int titleRes;
            int iconRes;

            public FormatItem(int titleRes, int iconRes) {
                this.titleRes = titleRes;
                this.iconRes = iconRes;
            }
        }
    }

    public void setOnChangeFormatListener(OnFormatChangeListener listener) {
        this.listener = listener;
    }

    public interface OnFormatChangeListener {
        void onFormatChanged(int format);
    }
}
