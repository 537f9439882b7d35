/*
 * A text row that can hold nested children, drawn indented by its depth with a fold or unfold
 * arrow. It reuses TextItem's content binding, then adds padding and arrow state. It keeps the
 * arrow and left icon views from the last bind so the adapter can attach click listeners to them.
 */
package mitara.tablet.navigationlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitara.internal.R;

import java.util.ArrayList;

public class ExpandableItem extends TextItem {

    ImageView leftIconView;
    ImageView arrowView;
    boolean expanded;
    int depth;
    boolean arrowVisible;
    ArrayList<NavItem> children;
    /**
     * Pixel width of one indent level, shared by all instances and read from resources on the
     * first bind while it is still zero.
     */
    static int indentStep;

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.nav_expandable_list_item_layout, root, false);
    }

    @Override
    public void bindView(int itemPos, View view) {
        bindContent(itemPos, view);
        if (indentStep == 0) {
            Context context = view.getContext();
            indentStep = context.getResources().getDimensionPixelSize(
                    R.dimen.nav_list_expandable_offset);
        }
        // Example: depth 2 with a 24 px step gives 48 px of left padding; depth 0 stays flush.
        int scalar = this.depth * indentStep;
        view.setPadding(scalar, 0, 0, 0);
        leftIconView = (ImageView) view.findViewById(mitara.R.id.left_icon);
        arrowView = (ImageView) view.findViewById(mitara.R.id.arrow);
        if (expanded) {
            arrowView.setImageResource(R.drawable.nav_item_expanded_selector);
        } else {
            arrowView.setImageResource(R.drawable.nav_item_folded_selector);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without arrows line
        // up.
        arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public ImageView getLeftIconView() {
        return leftIconView;
    }

    public ImageView getArrowView() {
        return arrowView;
    }

}
