/*
 * Declares the callback and base helper used to hand note text to an external activity.
 * BoomTextHelper checks whether any activity answers its intent action. It packs the text, touch
 * position, index and mode flags into an intent and starts it from the stored context. Subclasses
 * may override bindTo and startBoomText.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.List;

public interface BoomTextLauncher {

    interface BoomTextCallback {
        void onPositionChanged(View v, int x, int y, int index);

        /** 0 outside a note editor; editors tell their text kind. */
        default int getBoomType() {
            return 0;
        }
    }

    class BoomTextHelper {

        protected Context context;

        public BoomTextHelper(Context context) {
            this.context = context;
        }

        /**
         * True when at least one activity resolves for the action. Starting the intent with no
         * match would make startActivity throw ActivityNotFoundException.
         */
        public boolean isBoomTextAvailable() {
            final Intent boomTextService = new Intent("mitara.intent.action.BOOM_TEXT");

            List<ResolveInfo> services = context.getPackageManager().queryIntentActivities(boomTextService, 0);
            return !services.isEmpty();
        }

        protected Intent buildIntent(boolean showAllText, boolean editable, boolean autoEdit, int x, int y, int index, String text) {
            final Intent boomTextIntent = new Intent("mitara.intent.action.BOOM_TEXT");
            boomTextIntent.putExtra("show_all_text", showAllText);
            boomTextIntent.putExtra("editable_resource", editable);
            boomTextIntent.putExtra("caller_pkg", context.getPackageName());
            boomTextIntent.putExtra("enter_edit_mode", autoEdit);
            boomTextIntent.putExtra("boom_startx", x);
            boomTextIntent.putExtra("boom_starty", y);
            boomTextIntent.putExtra("boom_index", index);
            // The text travels under the platform's standard extra key, so a receiver can read it
            // with Intent.EXTRA_TEXT.
            boomTextIntent.putExtra("android.intent.extra.TEXT", text);
            return boomTextIntent;
        }

        public void startBoomText(boolean showAllText, boolean editable, boolean autoEdit, Converter support, int x, int y, int index, String text) {
            final Intent boomTextIntent = buildIntent(showAllText, editable, autoEdit, x, y, index, text);
            context.startActivity(boomTextIntent);
        }

        /**
         * Empty in the base class, so views get no callback unless a subclass binds one.
         */
        public void bindTo(View v, BoomTextCallback callback) {

        }

    }

}
