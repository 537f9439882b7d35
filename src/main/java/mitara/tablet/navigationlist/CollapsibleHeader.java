/*
 * A top-level group row in the navigation list, showing a title from a string resource or plain
 * text, with the arrow hidden on both inflate and bind. The adapter keeps these as its headers
 * and, when expanded is set and children is non-null, lays the children out directly below in
 * rebuildItems.
 */
package mitara.tablet.navigationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitara.internal.R;

import java.util.ArrayList;

public class CollapsibleHeader extends NavItem {

    int groupId;
    int titleRes;
    String title;
    protected boolean expanded;
    ArrayList<NavItem> children;

    @Override
    public int getViewType() {
        // Type 4 marks headers; the list's click handler only tracks selection for types below 4.
        return 4;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view;
        view = inflater.inflate(R.layout.nav_collapsible_header, root, false);
        view.findViewById(mitara.R.id.arrow).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(int itemPos, View view) {
        TextView textView = (TextView) view.findViewById(R.id.text);
        // A positive titleRes wins over the plain title string.
        if (titleRes > 0) {
            textView.setText(titleRes);
        } else {
            textView.setText(title);
        }
        view.findViewById(mitara.R.id.arrow).setVisibility(View.GONE);

    }

    @Override
    public void onItemClicked(View view) {

    }

    @Override
    public int getGroupId() {
        return groupId;
    }

}
