/*
 * Feeds country rows to PinnedHeaderListView and answers its HeaderCallbacks. Each row shows its
 * letter strip only when mIsNeedShowHeader is set. configureHeader fills the floating pinned
 * header and caches its TextView, which getHeaderState and onScroll then read. The adapter also
 * acts as the list's scroll listener: on each scroll it finds the row under the pinned header,
 * asks the list to reposition the header, then forwards the event to an optional listener set
 * through setOnScrollListener.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.List;

public class PinnedHeaderAdapter extends BaseAdapter implements OnScrollListener, ListAdapter,
        PinnedHeaderListView.HeaderCallbacks {

    /**
     * Text view inside the pinned header. It stays null until configureHeader first runs with a
     * nonzero alpha.
     */
    private TextView headerTextView;

    private List<CountryItem> countries;

    protected final LayoutInflater inflater;
    private OnScrollListener scrollListener;

    public PinnedHeaderAdapter(List<CountryItem> countries, LayoutInflater inflater) {
        this.countries = countries;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries == null ? null : countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_country_item, null);
        }
        CountryItem item = countries.get(position);
        if (item != null) {
            View header = convertView.findViewById(R.id.header_parent);
            TextView headerTextView = (TextView) convertView.findViewById(R.id.letter_header);
            // Rows at a letter boundary show the strip with their letter. All other rows hide it,
            // which also resets recycled views that showed a strip before.
            if (item.mIsNeedShowHeader) {
                header.setVisibility(View.VISIBLE);
                if (headerTextView != null) {
                    headerTextView.setText(item.mHeaderLetter);
                }
            } else {
                header.setVisibility(View.GONE);
            }
            TextView titleTextView = (TextView) convertView.findViewById(R.id.country_name);
            if (titleTextView != null) {
                titleTextView.setText(item.mCountryName);
            }
        }
        return convertView;
    }

    @Override
    public int getHeaderState(AbsListView paramAbsListView, int position) {
        if (countries == null) {
            return 0;
        }

        if (position <= 0) {
            return 1;
        }
        CountryItem curr = countries.get(position);
        if (paramAbsListView.getFirstVisiblePosition() == position || !curr.mIsNeedShowHeader) {
            return 1;
        }

        // Compares character codes of the first characters. This needs a non-empty letter on the
        // row and a headerTextView that is already set and holds non-empty text.
        int nextHeaderLetter = countries.get(position).mHeaderLetter.toCharArray()[0];
        int titleText = headerTextView.getText().toString().toCharArray()[0];
        if (nextHeaderLetter > titleText) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        // An alpha of 0 leaves the header text and the cached view unchanged.
        if (alpha == 0) {
            return;
        }

        String text = countries.get(position).mHeaderLetter;
        headerTextView = (TextView) header.findViewById(R.id.header_text);
        headerTextView.setText(text);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (getCount() == 0) {
            return;
        }

        if (view instanceof PinnedHeaderListView) {
            // Defaults to the first visible row. Once the header text view exists, the row under
            // the point at half its width and its full height is used instead, which is the row
            // the pinned header overlaps.
            int position = firstVisibleItem;
            if (headerTextView != null) {
                int headerHeight = headerTextView.getHeight();
                int headerWidth = headerTextView.getWidth();
                position = view.pointToPosition(headerWidth / 2, headerHeight);
            }
            // pointToPosition returns INVALID_POSITION when no row lies at that point, and then
            // the header is left as it is.
            if (position != AbsListView.INVALID_POSITION)
                ((PinnedHeaderListView) view).configureHeaderView(position);
        }
        // Not reached for an empty list, because the method returns early before forwarding.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
