/*
 * Folder popup that places itself from its anchor's height and, when the user is logged in to the
 * cloud and a sync time is recorded, shows the last sync date and time as bottom text.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.mitara.notes.base.R;
import com.mitara.notes.share.webpage.SmartisanAccountProvider;
import com.mitara.notes.utils.NotesHelper;

import java.util.Date;
import java.util.Formatter;

public class FolderSyncMenu extends FolderSelectPopup {

    /**
     * Application context used for resources, dp conversion and date formatting.
     */
    private Context appContext;

    public FolderSyncMenu(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Without a login or a recorded sync time, the bottom text is cleared. Otherwise the sync time
     * is formatted as a locale date plus a time-only range and filled into folder_sync_time_str.
     */
    private void initViews2() {
        new SmartisanAccountProvider();
        boolean isLoggedIn = NotesHelper.isCloudLoggedIn();
        boolean hasSynced = isLoggedIn && NotesHelper.hasSyncOverTime();
        if (!isLoggedIn || !hasSynced) {
            setBottomText(null);
        } else {
            long syncOverTime = NotesHelper.getSyncOverTime();
            Date d = new Date(syncOverTime);
            java.text.DateFormat df = DateFormat.getDateFormat(appContext);
            String dateStr = df.format(d);
            Formatter formatter = new Formatter();
            String time = NotesHelper.formatDateRange(appContext, formatter, syncOverTime, DateUtils.FORMAT_SHOW_TIME);
            String latestSync = appContext.getString(R.string.folder_sync_time_str,
                    dateStr, time);
            setBottomText(latestSync);
        }
    }

    @Override
    protected void showMenu() {
        int offset = getMenuOffset();
        int paddingBottom = NotesHelper.dp2px(appContext, 10.0f);
        // y is the anchor height minus the menu offset minus 10 dp; e.g. at density 2, an anchor
        // of 600 px gives 600 - 91 - 20 = 489.
        int y = getAnchorView().getHeight() - offset - paddingBottom;
        showCenter(y, 0);
        initViews2();
    }
}
