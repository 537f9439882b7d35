/*
 * Makes a clickable link span that sends web and other links to an ACTION_VIEW intent, and turns
 * tel: and mailto: links into action-menu dialogs. For a phone number, onClick calls
 * showPhoneDialog, which runs findContact through an AsyncDialog and then builds a call / message
 * / contact menu in the runnable from createPhoneMenuTask. The lookup and the menu share one
 * StringBuilder title and one Intent. For e-mail, showMailDialog queries matching contacts
 * directly with queryContacts and offers send, add or view, falling back to showContactsMenu when
 * several contacts match. The dialogs are created lazily, reused, and released by dismissDialogs.
 */
package com.mitara.notes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Profile;
import android.telephony.PhoneNumberUtils;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.widget.AsyncDialog;

import java.util.ArrayList;

import mitara.app.ActionMenu;
import mitara.app.MenuDialogCompat;

public class MyURLSpan extends URLSpan {
    private static final String TELECOM_PACKAGE = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
            "com.android.phone" :
            "com.android.server.telecom";

    /**
     * Created on first use by showPhoneDialog and reused; dismissDialogs sets it back to null,
     * which also tells a pending lookup not to show its menu.
     */
    private MenuDialogCompat phoneDialog;
    /**
     * Created on first use by showMailDialog and reused until dismissDialogs clears it.
     */
    private MenuDialogCompat mailDialog;
    /**
     * Runs the contact lookup for the phone menu; created once and kept for later clicks.
     */
    private AsyncDialog asyncDialog;
    private String url;
    private Context context;
    /**
     * False for tel: links whose length rules them out as numbers; such spans draw as plain text
     * and ignore clicks.
     */
    private boolean linkEnabled = true;
    /**
     * Second gate checked by onClick; when false, clicks do nothing while drawing is unchanged.
     */
    private boolean clickEnabled = true;
    /**
     * True from the moment a phone lookup starts until its menu runnable runs.
     */
    private boolean queryPending = false;

    public MyURLSpan(String url, Context context) {
        super(url);
        this.url = url;
        this.context = context;
        // The length counts the whole URL, prefix included: "tel:12345" has length 9, and 9 - 4 =
        // 5 < 7, so it is disabled; "tel:5550100123" has length 14 and stays a link; anything of
        // 20 characters or more is disabled. Non-tel URLs are left enabled here.
        if (url != null &&
                "tel".equals(Uri.parse(url).getScheme()) &&
                (url.length() >= 20 || url.length() - 4 < 7)) {
            // too long or too short (after the "tel:" prefix) to be a phone number: shown as plain text
            linkEnabled = false;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Disabled links lose the underline and take the detail colour so they read as ordinary
        // note text; enabled ones keep URLSpan's default link look.
        if (!linkEnabled) {
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.detail_color));
        } else {
            super.updateDrawState(ds);
        }
    }

    @Override
    public void onClick(View widget) {
        // Either flag blocks the click entirely, so a disabled phone number opens nothing.
        if (!clickEnabled || !linkEnabled) {
            return;
        }
        // The widget's context is used instead of the stored one because the tel and mailto
        // branches need an Activity to host their dialogs.
        Context context = widget.getContext();
        // The http branch and the final else build the same viewing intent, with the notes package
        // name as the application id extra.
        if ("http".equals(Uri.parse(url).getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
        } else if ("tel".equals(Uri.parse(url).getScheme())) {
            // The cast assumes the text view lives in an Activity; the same holds for the mailto
            // branch below.
            showPhoneDialog((Activity) widget.getContext(), url);
        } else if ("mailto".equals(Uri.parse(url).getScheme())) {
            showMailDialog((Activity) widget.getContext(), url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
        }
    }

    public void showMailDialog(final Activity activity, final String url) {
        if (mailDialog == null) {
            mailDialog = new MenuDialogCompat(activity);
        }
        String email = url.split(":")[1];
        mailDialog.setTitle(email);
        ArrayList<String> itemList = new  ArrayList<String>();
        final ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
        // displayName is null, so every contact and profile row whose address equals the e-mail is
        // collected, not just the first.
        queryContacts(activity.getApplicationContext(), list, url.split(":")[1], null);

        itemList.add(context.getResources().getString(R.string.dialog_send_mail));

        // The second item depends on whether any contact matched: with none it offers to add one,
        // otherwise to view.
        if (list.isEmpty()) {
            itemList.add(activity.getApplication().getString(R.string.dialog_add_mail_contact));
        } else {
            itemList.add(activity.getApplication().getString(R.string.dialog_view_contact));
        }

        // Listeners are added in the same order as itemList, so index 0 sends mail and index 1
        // adds or views a contact.
        ArrayList<OnClickListener> clickListeners = new ArrayList<OnClickListener>();
        clickListeners.add(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // On devices picked by this DeviceUtils2 check the mail goes out as an rfc822
                // ACTION_SEND with the address in EXTRA_EMAIL; elsewhere the mailto: URI itself
                // goes to ACTION_SENDTO.
                if (DeviceUtils2.isYuLong()) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.split(":")[1]});
                } else {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getApplicationContext()
                        .getPackageName());
                NotesHelper.startActivityWithAnim(activity, intent);
            }
        });

        clickListeners.add(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the list captured when the dialog was built. No match opens an insert-email
                // intent, exactly one opens that contact in the contacts app with the address as
                // an extra, and two or more show a picker.
                if (list.isEmpty()) {
                    Intent intent = NotesHelper.newInsertEmailIntent(url.split(":")[1]);
                    NotesHelper.startActivityWithAnim(activity, intent);
                } else if (list.size() == 1) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                            list.get(0).contactId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.contacts")
                            .putExtra("com.android.contacts.extra.PHONE_NUMBERS", url.split(":")[1]);
                    NotesHelper.startActivityWithAnim(activity, intent);
                } else {
                    showContactsMenu(activity, list, true);
                }
            }
        });
        ActionMenu actionMenu = new ActionMenu(activity.getApplicationContext(), itemList, clickListeners);
        mailDialog.setActionMenu(actionMenu);
        mailDialog.show();
    }

    /**
     * The number is the text after "tel:". The builder starts as the dialog title and the
     * insert-contact intent is the default for the third menu item; the lookup may change both.
     */
    private void showPhoneDialog(Activity activity, String url) {
        if (phoneDialog == null) {
            phoneDialog = new MenuDialogCompat(activity);
        }
        String number = url.split(":")[1];
        StringBuilder builder = new StringBuilder().append(number);
        Intent intent = NotesHelper.newInsertContactIntent(number);
        queryContactAndOpen(activity, url, number, builder, intent);
    }

    /**
     * The lookup runnable fills builder and intent in place, and the follow-up from
     * createPhoneMenuTask then reads them, so both runnables must receive the same instances.
     */
    private void queryContactAndOpen(final Activity activity, final String url,
                                     final String number, final StringBuilder builder, final Intent intent) {
        if (asyncDialog == null) {
            asyncDialog = new AsyncDialog(activity);
        }
        queryPending = true;
        asyncDialog.runAsync(new Runnable() {
            @Override
            public void run() {
                ContactEntry entry = findContact(activity.getApplicationContext(), number);
                // On a match the title becomes number, hyphen, name (for example "5550100-Home")
                // and the intent is turned into an ACTION_VIEW on that contact; with no match both
                // stay as showPhoneDialog built them.
                if (entry != null) {
                    builder.append('-').append(entry.getName());
                    Uri uri = ContentUris.withAppendedId(
                            Contacts.CONTENT_URI, entry.getContactId());
                    intent.setAction(Intent.ACTION_VIEW).setData(uri);
                    intent.putExtra("com.android.contacts.extra.PHONE_NUMBERS", number);
                }
            }
        }, createPhoneMenuTask(activity, url, number, builder, intent), R.string.querying_contacts);
    }

    private Runnable createPhoneMenuTask(final Activity activity, final String url,
                                         final String number, final StringBuilder builder, final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                queryPending = false;
                // dismissDialogs may have cleared the dialog while the lookup ran; the menu is
                // then dropped instead of shown.
                if (phoneDialog == null) {
                    return;
                }
                phoneDialog.setTitle(builder);
                // The third item reads "view contact" only when the lookup switched the intent to
                // ACTION_VIEW, and "add contact" otherwise.
                String viewStr = Intent.ACTION_VIEW.equals(intent.getAction())?
                        context.getString(R.string.dialog_view_contact):
                            context.getString(R.string.dialog_add_contact);
                ArrayList<String> itemList = new  ArrayList<String>();
                itemList.add(context.getString(R.string.dialog_call));
                itemList.add(context.getString(R.string.dialog_send_message));
                itemList.add(viewStr);
                ArrayList<OnClickListener> clickListeners = new ArrayList<OnClickListener>();
                // Calling needs CALL_PHONE through the hosting PermissionCheckActivity. placeCall
                // runs only if the permission is granted, while the dialog is dismissed right
                // after the request either way.
                clickListeners.add(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PermissionCheckActivity) activity).checkRequestPermission(
                            Manifest.permission.CALL_PHONE,
                            -1,
                            false,
                            new PermissionCheckActivity.PermissionResultCallback() {
                                @Override
                                public void onRequestPermissionsResult(boolean granted) {
                                    if (granted) {
                                        placeCall(url, activity);
                                    }
                                }
                            }
                        );
                        phoneDialog.dismiss();
                    }
                });
                clickListeners.add(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Messaging and the contact item both need READ_CONTACTS first; without it
                        // checkContactPermission asks for it and returns false, so the dialog
                        // stays open until a grant reopens it.
                        if (checkContactPermission(activity)) {
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            smsIntent.setData(Uri.parse("smsto:"+ number));
                            // On devices matched by this check the SMS intent is pinned to the
                            // com.android.mms package.
                            if (DeviceUtils2.isSmartisanOrNotes()) {
                                smsIntent.setPackage("com.android.mms");
                            }
                            startActivityWithAnim(activity, smsIntent);
                            phoneDialog.dismiss();
                        }
                    }
                });
                clickListeners.add(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkContactPermission(activity)) {
                            startActivityWithAnim(activity, intent);
                            phoneDialog.dismiss();
                        }
                    }
                });
                ActionMenu actionMenu = new ActionMenu(context, itemList, clickListeners);
                phoneDialog.setActionMenu(actionMenu);
                // The menu is replaced in place, so a dialog that is already showing is not shown
                // a second time.
                if (!phoneDialog.isShowing()) {
                   phoneDialog.show();
                }
            }

            // Starts ACTION_CALL on the original tel: URL, so the number is dialled as written in
            // the note.
            private void placeCall(String url, Activity activity) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        DeviceUtils2.isSmartisanOrNotes();
                        startActivityWithAnim(activity, intent);
            }
        };
    }

    /**
     * Lists matching contacts by name, one entry each; the loop breaks once five items are added,
     * so with seven matches only the first five appear. The dialog is shown only when show is
     * true.
     */
    private void showContactsMenu(final Activity activity, final ArrayList<ContactEntry> list,
                                  boolean show) {

        ArrayList<String> itemList = new  ArrayList<String>();
        ArrayList<OnClickListener> clickListeners = new ArrayList<OnClickListener>();
        for (final ContactEntry entry:list) {
            itemList.add(entry.name);
            clickListeners.add(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                            entry.contactId);
                    // Passes the entry's number when it has one, otherwise its e-mail, since
                    // entries from queryContacts carry only an e-mail.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                            .putExtra("com.android.contacts.extra.PHONE_NUMBERS",
                                    TextUtils.isEmpty(entry.number) ? entry.email : entry.number);
                    NotesHelper.startActivityWithAnim(activity, intent);
                }
            });
            if (itemList.size() >= 5) {
                break;
            }
        }

        ActionMenu actionMenu = new ActionMenu(activity.getApplicationContext(),
                itemList, clickListeners);
        MenuDialogCompat dialogCompat = new MenuDialogCompat(activity);
        dialogCompat.setTitle(R.string.dialog_view_contact);
        dialogCompat.setActionMenu(actionMenu);
        if (show) {
            dialogCompat.show();
        }
    }

    /**
     * Used for the phone-menu intents. On devices matched by the DeviceUtils2 check an extra
     * carries exit-animation resources, and the pop-up transition is applied right after starting
     * the activity, as overridePendingTransition requires.
     */
    private void startActivityWithAnim(Activity activity, Intent intent) {
        if (DeviceUtils2.isSmartisanOrNotes()) {
            intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID",
                    new int[]{0, mitara.R.anim.slide_down_out});
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    /**
     * Result of a contact lookup. findContact fills the number and leaves email null,
     * queryContacts does the reverse, and contactId keys the contact in ACTION_VIEW URIs.
     */
    public static class ContactEntry {
        private String name;
        private String number;
        private String email;
        private long contactId;

        ContactEntry(String name, String number, String email, long contactId) {
            this.name = name;
            this.number = number;
            this.email = email;
            this.contactId = contactId;
        }

        public String getName() {
            return name;
        }

        public long getContactId() {
            return contactId;
        }
    }

    /**
     * Returns the first phone-filter row whose number PhoneNumberUtils.compare treats as equal. It
     * returns null for an empty number, missing READ_CONTACTS, a null cursor or no match. Spaces
     * and hyphens are stripped first, so "555-0100 12" is searched as "555010012".
     */
    private ContactEntry findContact(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            number = number.replace(" ", "").replace("-", "");
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] {
                            Phone.CONTACT_ID,
                            Phone.NUMBER,
                            Phone.DISPLAY_NAME },
                            null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (PhoneNumberUtils.compare(number, cursor.getString(1))) {
                            // The entry keeps the stripped search number, not the number stored on
                            // the contact.
                            return new ContactEntry(cursor.getString(2), number, null, cursor.getLong(0));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise, if the context is an
     * Activity, it asks the hosting PermissionCheckActivity and, on a grant, rebuilds the phone
     * dialog for this span's url; the caller gets false either way.
     */
    private boolean checkContactPermission(final Context context) {
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return true;
        } else {
            if (context instanceof Activity) {
                ((PermissionCheckActivity) context).checkRequestPermission(
                        Manifest.permission.READ_CONTACTS, -1, false,
                        new PermissionCheckActivity.PermissionResultCallback() {
                            @Override
                            public void onRequestPermissionsResult(boolean granted) {
                                if (granted) {
                                    showPhoneDialog((Activity) context, url);
                                }
                            }
                        });
            }
            return false;
        }

    }

    /**
     * Appends every contact whose e-mail equals the given address exactly, first from the contacts
     * e-mail filter sorted by sort_key, then from the user's own profile data. A non-null
     * displayName narrows matches to that name and stops at the first. A null list or an empty
     * address adds nothing. Query failures are logged and swallowed, and each cursor is closed in
     * its finally block.
     */
    private void queryContacts(Context context, ArrayList<ContactEntry> list, String email,
                               String displayName) {
        if (list == null) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            return;
        }

        boolean onlyOne = displayName != null;
        Cursor cursor = null;
        String[] projection = new String[] {
                Email.CONTACT_ID,
                Email.DATA,
                Email.DISPLAY_NAME
        };
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(email)),
                    projection, null, null, "sort_key");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The filter URI can return near matches, so rows are kept only when the
                    // address equals the search string, case included.
                    if (!TextUtils.equals(cursor.getString(1), email)) {
                        continue;
                    }
                    if (displayName != null && !displayName.equals(cursor.getString(2))) {
                        continue;
                    }

                    String name = cursor.getString(2);
                    long contactId = cursor.getLong(0);
                    list.add(new ContactEntry(name, null, email, contactId));

                    if (onlyOne) {
                        // Returning here skips the profile query; the finally block still closes
                        // the cursor.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug("Fail to query exception:" + e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // Profile rows get the same filtering, so the user's own address can match too.
            Uri profileUri = Uri.withAppendedPath(Profile.CONTENT_URI, "data");
            cursor = context.getContentResolver().query(profileUri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!TextUtils.equals(cursor.getString(1), email)) {
                        continue;
                    }
                    if (displayName != null && !displayName.equals(cursor.getString(2))) {
                        continue;
                    }

                    String name = cursor.getString(2);
                    long contactId = cursor.getLong(0);
                    list.add(new ContactEntry(name, null, email, contactId));
                    if (onlyOne) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug("Fail to query data exception:" + e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dismisses both menus and drops them, so the next click builds fresh dialogs for the current
     * activity and a pending phone lookup shows nothing.
     */
    public void dismissDialogs() {
        if (mailDialog != null) {
            mailDialog.dismiss();
            mailDialog = null;
        }
        if (phoneDialog != null) {
            phoneDialog.dismiss();
            phoneDialog = null;
        }
    }
}
