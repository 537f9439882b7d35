/*
 * Binds a list of CountryItem entries to list rows, inflating the country row layout only when no
 * recycled view is supplied and writing just the country name; the letter header inside each row
 * is always hidden here, unlike in PinnedHeaderAdapter, which shows it per item.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CountryItem> countries;

    /**
     * The context argument is not stored; only the inflater and the list reference are kept, so
     * later changes to the caller's list appear on the next redraw.
     */
    public CountryAdapter(Context context, LayoutInflater inflater, List<CountryItem> countries) {
        this.inflater = inflater;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same id can point to a different country after the
        // list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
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
            // The header strip is hidden for every row, so a recycled view never keeps a visible
            // header.
            header.setVisibility(View.GONE);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.country_name);
            if (titleTextView != null) {
                titleTextView.setText(item.mCountryName);
            }
        }
        return convertView;
    }

}
