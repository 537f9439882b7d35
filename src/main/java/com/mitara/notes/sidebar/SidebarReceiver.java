/*
 * Listens for the sidebar's new-data broadcast and forwards a wrapped share intent to
 * SidebarDataService. The forwarded intent carries the wrapped intent's MIME type and extras, plus
 * the positive "token" from the broadcast.
 */
package com.mitara.notes.sidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.mitara.notes.utils.DebugLog;

public class SidebarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mitara.sidebar.intent.action.SEND_NEW_DATA".equals(action)) {
            int id = intent.getIntExtra("token", -1);
            DebugLog.logDebug("SidebarReceiver noteId = " + id);
            // getIntExtra returns -1 when "token" is absent, so both a missing token and a zero or
            // negative one stop processing here.
            if (id <= 0) {
                return;
            }
            if (intent.hasExtra(Intent.EXTRA_INTENT)) {
                Parcelable wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // A parcelable that is not an Intent is treated as if the extra were absent.
                Intent mIntent = wrapped instanceof Intent ? (Intent) wrapped : null;
                if (mIntent != null && Intent.ACTION_SEND.equals(mIntent.getAction())) {
                    Intent i = new Intent(context, SidebarDataService.class);
                    i.setType(mIntent.getType());
                    i.putExtras(mIntent);
                    // This is put after putExtras, so it overrides any "token" extra copied from
                    // the wrapped intent.
                    i.putExtra("token", id);
                    context.startService(i);
                }
            }
        }
    }
}
