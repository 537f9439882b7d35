/*
 * Activity that hosts the chooser and reports the user's choice as its result. Resolver mode holds
 * unless the launching intent is ACTION_CHOOSER. A launched intent is set as the result without
 * finishing, while a chosen share item is wrapped under EXTRA_SHARE_ITEM and finishes the
 * activity.
 */
package mitara.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import mitara.app.share.ShareItem;

/**
 * The activity an app chooser dialog runs in. In resolver mode (any action but ACTION_CHOOSER)
 * the chosen target opens the original intent; the last launched intent or the chosen share item
 * is given back as the result.
 */
public class ResolverActivity extends Activity {

    public static final String EXTRA_SHARE_ITEM = "mitara.intent.extra.SHARE_ITEM";

    public boolean getResolverMode() {
        // A missing intent also counts as resolver mode.
        return getIntent() == null || !Intent.ACTION_CHOOSER.equals(getIntent().getAction());
    }

    /** The query intent aimed at one activity. */
    public Intent getTargetIntent(ActivityInfo target, Intent query) {
        // The query is copied, so the caller's intent gets no component set.
        Intent intent = new Intent(query);
        intent.setComponent(new ComponentName(target.packageName, target.name));
        return intent;
    }

    public void onIntentChanged(Intent launched) {
        setResult(RESULT_OK, launched);
    }

    public void onShareItemChosen(ShareItem item) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SHARE_ITEM, item));
        finish();
    }

    public void finishResolver() {
        finish();
    }
}
