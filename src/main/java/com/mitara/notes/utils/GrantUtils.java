/*
 * Builds the dialog that asks the user to grant network access, offered only while NotesHelper
 * reports no grant. Its message is a formatted string in which the user agreement and privacy
 * policy names become clickable spans that open PrivacyPolicyUserAgreementActivity. Agreeing or
 * disagreeing stores the choice through NotesHelper and then calls the matching GrantCallback
 * method; the dialog cannot be cancelled, and the back key finishes the host activity.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitara.notes.PrivacyPolicyUserAgreementActivity;
import com.mitara.notes.base.R;

public class GrantUtils {

    public interface GrantCallback {
        void agreeGrant();

        void disagreeGrant();
    }

    /**
     * Returns null when the grant is already recorded, so callers must check before showing it.
     */
    public static AlertDialog getGrantDialog(Activity activity, GrantCallback callback) {
        if (!NotesHelper.isNetworkGranted()) {
            return buildGrantDialog(activity, callback);
        }
        return null;
    }

    private static AlertDialog buildGrantDialog(final Activity activity, final GrantCallback callback) {
        String app_name = activity.getString(R.string.app_name);
        String user_agreement = activity.getString(R.string.permission_grant_url_user_agreement);
        String privacy_policy = activity.getString(R.string.permission_grant_url_privacy_policy);
        String text = activity.getString(R.string.permission_grant_text_content, app_name, user_agreement, privacy_policy);

        SpannableString spanString = new SpannableString(text);
        // lastIndexOf links the last occurrence of each name; both names must appear in the
        // formatted text, because an index of -1 is not a valid span start.
        int index_ua = text.lastIndexOf(user_agreement);
        spanString.setSpan(new PermissionURLSpan(activity, "user_agreement"), index_ua, index_ua + user_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index_pp = text.lastIndexOf(privacy_policy);
        spanString.setSpan(new PermissionURLSpan(activity, "privacy_policy"), index_pp, index_pp + privacy_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.permission_grant, null);
        textView.setClickable(false);
        textView.setText(spanString);
        // LinkMovementMethod is what routes taps on the spans to PermissionURLSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.permission_grant_title)
                .setView(textView)
                .setPositiveButton(R.string.permission_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved before the callback is notified, for either button.
                        NotesHelper.saveNetworkGrant(true);
                        callback.agreeGrant();
                    }
                })
                .setNegativeButton(R.string.permission_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotesHelper.saveNetworkGrant(false);
                        callback.disagreeGrant();
                    }
                }).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves the key unhandled here; since the dialog is not
                        // cancelable, back does not dismiss it and only finishes the activity.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            activity.finish();
                        }
                        return false;
                    }
                });

        return builder.create();
    }

    /**
     * The url passed to URLSpan doubles as a type tag; onClick opens a screen instead of the URL,
     * and any tag other than privacy_policy opens the user agreement.
     */
    static class PermissionURLSpan extends URLSpan {
        private String type;
        private Activity activity;

        PermissionURLSpan(Activity context, String url) {
            super(url);
            this.activity = context;
            this.type = url;
        }

        @Override
        public void onClick(View widget) {
            if ("privacy_policy".equals(type)) {
                PrivacyPolicyUserAgreementActivity.launchPrivacyPolicy(activity);
            } else {
                PrivacyPolicyUserAgreementActivity.launchUserAgreement(activity);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The parent applies the usual link styling first, then only the underline is removed.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
