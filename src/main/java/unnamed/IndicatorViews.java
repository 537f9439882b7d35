/*
 * Supplies a default indicator that inflates its layout once and forwards state changes to that
 * view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.mitara.notes.base.R;
import com.mitara.notes.widget.DefaultIndicatorView;

public class IndicatorViews {

    public static class DefaultIndicator implements IndicatorProviders.IndicatorProvider {

        private DefaultIndicatorView indicatorView;

        @Override
        public View createView(Context ctx) {
            // Later calls return the same view even with another context, so one provider instance
            // must not place it in two parents.
            if (indicatorView == null) {
                indicatorView = (DefaultIndicatorView) View.inflate(ctx, R.layout.indicator_view_default, null);
            }
            return indicatorView;
        }

        @Override
        public void setState(int total, int position) {
            // A state set before createView is dropped, not stored.
            if (indicatorView != null) {
                indicatorView.setState(total, position);
            }
        }
    }

}
