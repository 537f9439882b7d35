/*
 * List adapter for a menu dialog whose rows show titles from one list and run click listeners
 * taken from a parallel list at the same index. Rows are recycled: a new row is inflated only when
 * no convertView is given, and its click listener is replaced each time it is bound.
 */
package mitara.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import smartisan.widget.R;

/**
 * Rows of a menu dialog: one title each, and a click on row i runs listener i. The lists are kept,
 * not copied, so items the caller adds later show after notifyDataSetChanged.
 */
public class ActionMenu extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mTitles;
    private final ArrayList<View.OnClickListener> mListeners;

    public ActionMenu(Context context, ArrayList<String> titles, ArrayList<View.OnClickListener> listeners) {
        mContext = context;
        mTitles = titles;
        mListeners = listeners;
    }

    @Override
    public int getCount() {
        // A null title list gives an empty menu rather than a failure.
        return mTitles == null ? 0 : mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_dialog_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.menu_text)).setText(mTitles.get(position));
        // The listener is set on every bind because a recycled row still carries the listener of
        // its previous position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener list may be null, shorter than the titles or hold nulls. Such rows
                // still show but do nothing on click.
                if (mListeners != null && position < mListeners.size() && mListeners.get(position) != null) {
                    mListeners.get(position).onClick(v);
                }
            }
        });
        return convertView;
    }
}
