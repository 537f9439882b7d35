/*
 * A blank, fixed-height row used for spacing around navigation groups; it reports view type 3
 * whatever viewType it is given, and returns that viewType as its group id.
 */
package mitara.tablet.navigationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SpacerItem extends NavItem {

    private int height;
    private int viewType = -1;
    private int backgroundRes;

    public SpacerItem() {

    }

    public SpacerItem(int viewType, int height) {
        this.viewType = viewType;
        this.height = height;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        return new View(inflater.getContext());
    }

    @Override
    public void bindView(int itemPos, View view) {
        // Layout params are replaced on each bind so a recycled spacer takes this row's height;
        // the background is cleared when no resource is set, so a reused view keeps no old
        // drawable.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (backgroundRes > 0)
            view.setBackgroundResource(backgroundRes);
        else
            view.setBackground(null);
    }

    @Override
    public void onItemClicked(View view) {

    }

    @Override
    public int getGroupId() {
        return viewType;
    }

}
