/*
 * Shows a bottom-anchored dialog where the user picks an app to share a note's text or attached
 * stream with. The constructor sets up the window and content views first. It then queries
 * matching activities using a trimmed copy of the incoming intent, merges pluggable targets,
 * applies exclusions and ordering, and splits the list into six-icon grid pages inside a ViewPager
 * with a page indicator. Tapping an icon calls onTargetSelected. That builds an explicit
 * ACTION_SEND intent from the stored shareIntent, caches and grants the stream Uri where needed,
 * and either launches the target or first offers a text-or-image menu. Each selection raises that
 * target's priority through ResolveInfoComparator.
 */
package com.mitara.notes.v2.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.ResolveInfoComparator;
import com.mitara.notes.share.ShareChooserItems;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ShareIntentUtils;
import com.mitara.notes.utils.ViewFinder;
import com.mitara.notes.v2.share.Convert2PicturePreviewActivity;
import com.mitara.notes.widget.IndicatorViewWrapper;
import com.mitara.notes.widget.NotesActionMenu;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Tracker;

public class ChooserDialog extends Dialog {
    private Context context;
    private ViewPager viewPager;
    private IndicatorViewWrapper indicator;
    // The Intent which is needed to finally be launched to the target
    private Intent shareIntent;

    /**
     * context must be an Activity, because the setOwnerActivity cast fails otherwise. init runs
     * before setupPager because setupPager uses viewPager and indicator, and those are only looked
     * up in setupContentView.
     */
    public ChooserDialog(Context context, Intent baseIntent,
                         List<String> excludeList, List<ResolveInfo> topResolveList) {
        super(context, R.style.ChooserDialogTheme);
        this.shareIntent = baseIntent;
        this.context = context;
        // Must bind the owner activity, finally dialog will shown depended on owner activity
        setOwnerActivity((Activity) context);
        init();
        setupPager(baseIntent, excludeList, topResolveList);
    }

    /**
     * Creates a confirm dialog which launches the given intent on positive click.
     * @param context context used for launching
     * @param intent target used for launching
     * @param resolveInfo if not null  it will raise the ResolveInfo choose priority after ok click.
     * @return A dialog
     */
    public static Dialog createExceedDialog(final Context context, final Intent intent, final ResolveInfo resolveInfo) {
        // The caller must show the returned dialog. Cancel has a null listener, so it only
        // dismisses. Confirm starts the intent first and then bumps the priority of resolveInfo if
        // one was given.
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                setTitle(R.string.share_exceed_dialog_title_txt).
                setMessage(R.string.share_exceed_dialog_content_txt)
                .setNegativeButton(R.string.cancel , null)
                .setPositiveButton(R.string.share_exceed_button_confirm_txt, new OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                context.startActivity(intent);
                if (resolveInfo != null) {
                    ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
                }
            }
        }).create();
        return dialog;
    }

    /**
     * Holds the two child views of one grid cell, so a recycled cell in getView skips the
     * findViewById lookups.
     */
    private static class IconViewHolder {
        public TextView label;
        public ImageView icon;

        public IconViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.icon_text);
            icon = (ImageView) view.findViewById(R.id.icon_image);
        }
    }

    /**
     * Builds a fresh intent that keeps only the action, the MIME type, non-empty EXTRA_TEXT and
     * the stream extra. Any component, flags or other extras are dropped, so the PackageManager
     * query matches only on this share content. ACTION_SEND_MULTIPLE carries a non-empty Uri list,
     * and every other action carries at most the single Uri.
     */
    private static Intent copyShareIntent(Intent originalIntent) {
        String sharedText = (String) NotesHelper.getExtra(originalIntent, Intent.EXTRA_TEXT);
        Bundle bundle = originalIntent.getExtras();
        Uri uri = bundle == null ? null : (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
        ArrayList<Uri> streams = originalIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Intent copy = new Intent(originalIntent.getAction());
        copy.setType(originalIntent.getType());
        if (!TextUtils.isEmpty(sharedText)) {
            copy.putExtra(Intent.EXTRA_TEXT, sharedText);
        }
        if (Intent.ACTION_SEND_MULTIPLE.equals(originalIntent.getAction())) {
            if (streams != null && !streams.isEmpty()) {
                copy.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
        } else if (uri != null) {
            copy.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return copy;
    }

    /**
     * Non-isWeiboTarget targets with a non-null Uri get a Uri rebuilt by NotesHelper.getImageUri
     * from the decoded string, and read access to it is granted to the target's package.
     * isWeiboTarget targets, and a null Uri, pass through unchanged.
     */
    private Uri cacheSharedUri(Uri sharedUri, ResolveInfo targetInfo) {
        if (!isWeiboTarget(context, targetInfo) && sharedUri != null) {
            final String sUri = Uri.decode(sharedUri.toString());
            if (sUri != null) {
                sharedUri = NotesHelper.getImageUri(sUri, true);
                final ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(sharedUri);
                NotesHelper.grantUriPermissions(NotesApplication.getAppContext(),
                        uris, targetInfo.activityInfo.packageName);
            }
        }
        return sharedUri;
    }

    private void init() {
        setupWindow();
        setupContentView();
    }

    /**
     * Pages hold six targets each, and pageCount is the ceiling of size/6, with a minimum of 1.
     * For 14 targets: 14 % 6 = 2, so pageCount = 1 + (14 - 2) / 6 = 3, with items 0–5, 6–11 and
     * 12–13. An empty list still yields one empty page.
     */
    private void setupPager(Intent baseIntent, List<String> excludeList,
                            List<ResolveInfo> topResolveList) {
        final List<ResolveInfo> resolveInfos = queryShareTargets(baseIntent, excludeList, topResolveList);
        int pageCount = 1;
        if (resolveInfos.size() > 6) {
            pageCount = (resolveInfos.size() % 6) == 0 ? (resolveInfos.size() / 6) : (1 + (resolveInfos.size() - (resolveInfos.size() % 6))/ 6);
        }
        LayoutInflater pageInflater = LayoutInflater.from(context);
        List<GridView> gridViews = new ArrayList<GridView>();
        // itemIndex carries the end of the previous page's slice into the next pass, so the slices
        // never overlap and together cover the whole list.
        for (int index = 0, itemIndex = 0; index < pageCount; index++) {
            GridView gridView = (GridView)
                    (pageInflater.inflate(R.layout.chooser_dialog_gridview, null).findViewById(R.id.gridView));
            // detach the grid from its inflated parent before it is added to the pager
            ViewGroup gridParent = (ViewGroup) gridView.getParent();
            if (gridParent != null) {
                gridParent.removeView(gridView);
            }
            int end = itemIndex + 6;
            end = end > resolveInfos.size() ? resolveInfos.size() : end;
            // The slice is copied into its own list so each page's adapter is independent of the
            // full resolveInfos list.
            final ArrayList<ResolveInfo> pageList = new ArrayList<ResolveInfo>(resolveInfos.subList(itemIndex, end));
            final ShareTargetAdapter targetAdapter = new ShareTargetAdapter(context, pageList);
            gridView.setAdapter(targetAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    final ResolveInfo info = targetAdapter.getResolveInfo(position);
                    onTargetSelected(info);
                    dismiss();
                }
            });
            itemIndex = end;
            gridViews.add(gridView);
        }
        final GridPagerAdapter pagerAdapter = new GridPagerAdapter();
        pagerAdapter.setPages(gridViews);
        // The indicator starts at page 0 with the final page count and is updated on every page
        // selection.
        indicator.setState(pagerAdapter.getCount(), 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                indicator.setState(pagerAdapter.getCount(), index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Returns without launching if either argument is null. It also returns without launching when
     * neither the resolved package nor the component's package is this app and the activity is not
     * exported. startActivity failures are caught and printed, so a vanished target does not crash
     * the dialog.
     */
    private void launchTarget(ResolveInfo resolveInfo, Intent targetIntent) {
        if (resolveInfo == null || targetIntent == null) {
            return;
        }
        // refuse non-exported activities of other packages
        if (!TextUtils.equals(resolveInfo.resolvePackageName, getContext().getPackageName())
                && !TextUtils.equals(targetIntent.getComponent().getPackageName(), getContext().getPackageName())
                && !resolveInfo.activityInfo.exported) {
            return;
        }
        if (ShareIntentUtils.shouldStartAsOtherUser(context, resolveInfo, targetIntent)) {
            ShareIntentUtils.startIntentForUser(context, resolveInfo, targetIntent);
        } else {
            try {
                context.startActivity(targetIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the picture preview screen with the text under the "content" extra. This is the image
     * alternative offered when the text is too long.
     */
    private void openPicturePreview(String weiboContent) {
        Intent intent = new Intent();
        intent.putExtra("content", weiboContent);
        intent.setClass(context, Convert2PicturePreviewActivity.class);
        NotesHelper.startActivityWithAnim(context, intent);
    }

    private boolean isWeiboTarget(Context context, ResolveInfo resolveInfo) {
        return ShareChooserItems.isOwnWeiboShare(context, resolveInfo);
    }

    /**
     * Pluggable targets are prepended after filterResolveInfos runs against them.
     * removeWeiboResolves runs on the plugged list before that.
     */
    private List<ResolveInfo> queryShareTargets(Intent activityIntent, List<String> excludeList,
                                                List<ResolveInfo> topResovleList) {
        // copy activityIntent
        final Intent queryIntent = copyShareIntent(activityIntent);
        PackageManager pm = context.getPackageManager();
        // query all available targets by package manager
        List<ResolveInfo> allTargets = pm.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // add pluggable share targets
        final List<ResolveInfo> pluggedTargets = ShareIntentUtils.queryResolveInfos(context, queryIntent);
        ShareIntentUtils.removeWeiboResolves(pluggedTargets);
        if (pluggedTargets != null && pluggedTargets.size() > 0) {
            ShareIntentUtils.filterResolveInfos(allTargets, pluggedTargets);
            allTargets.addAll(0, pluggedTargets);
        }
        // Exclusion, the exported check and the package move all happen only when excludeList is
        // non-empty. The loop walks backwards so that removing index i never shifts entries not
        // yet visited.
        if (excludeList != null && !excludeList.isEmpty()) {
            // filter excluded targets
            for (int i = allTargets.size() - 1; i >= 0; i--) {
                ResolveInfo resolveInfo = allTargets.get(i);
                if (excludeList.contains(resolveInfo.activityInfo.packageName)) {
                    allTargets.remove(i);
                    continue;
                }
                if (!resolveInfo.activityInfo.exported) {
                    allTargets.remove(i);
                    continue;
                }
                //move weibo to first position of top resolve list
                if ("com.sina.weibo".equals(resolveInfo.activityInfo.packageName)) {
                    // Moves this package's entry to the front of topResovleList. That list belongs
                    // to the caller, so the caller sees the change.
                    topResovleList.add(0, allTargets.remove(i));
                }
            }
        }
        if  (DeviceUtils2.isSmartisanOrNotes())  {
            Collections.sort(allTargets, new ResolveInfoComparator(context));
        }
        // always put topResovleList into head of allTargets
        allTargets.addAll(0, topResovleList);
        return allTargets;
    }

    /**
     * The cancel button is aligned right when one-hand mode is off and left otherwise. viewPager
     * and indicator are fetched here for setupPager to fill.
     */
    private void setupContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.chooser_dialog_layout, null);
        setContentView(contentView);
        // cancel button
        TextView cancelButton = (TextView) ViewFinder.findView(contentView, R.id.btn_cancel);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
        if (NotesHelper.isOneHandModeOff()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);;
        }
        cancelButton.setLayoutParams(params);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // share targets
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (IndicatorViewWrapper)findViewById(R.id.indicator);
    }

    /**
     * Docks the window at the bottom at full width, with a height equal to the title height plus
     * the content panel height. If there is no window the defaults are left as they are.
     * FLAG_WATCH_OUTSIDE_TOUCH lets the window receive outside-touch events, and
     * FLAG_ALT_FOCUSABLE_IM changes how the window interacts with the input method.
     */
    private void setupWindow() {
        Window win = getWindow();
        if (win == null) {
            return;
        }
        win.setGravity(Gravity.BOTTOM);
        int chooserHeight = (int) getContext().getResources().getDimension(
                R.dimen.chooser_dialog_coctent_panel_height);
        int titleHeight = (int) getContext().getResources().getDimension(
                R.dimen.chooser_dialog_title_height);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (titleHeight + chooserHeight));
        win.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void onTargetSelected(final ResolveInfo resolveInfo) {
        shareToTarget(resolveInfo, null);
    }

    /**
     * Reads the text and single stream only from shareIntent, not from the trimmed query copy. It
     * always sends ACTION_SEND explicitly to the chosen component. shareBundle extras are added
     * after the stream extras, so they override any keys they share with them.
     */
    public void shareToTarget(final ResolveInfo resolveInfo, Bundle shareBundle) {
        final String sharedText = (String) NotesHelper.getExtra(shareIntent, Intent.EXTRA_TEXT);
        final Bundle intentExtras = this.shareIntent.getExtras();
        final Uri sharedUri = intentExtras == null ? null : (Uri) intentExtras.getParcelable(Intent.EXTRA_STREAM);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        intent.setType(shareIntent.getType());
        if (!TextUtils.isEmpty(sharedText)) {
            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        }
        // The read-grant flag is set with setFlags, which replaces all earlier flags.
        // "image_FileName" carries the path of the original Uri, not the cached one.
        if (sharedUri != null) {
            final Uri cachedUri = cacheSharedUri(sharedUri, resolveInfo);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, cachedUri);
            intent.putExtra("image_FileName", NotesHelper.getFilePathFromUri(sharedUri));
        }
        if (shareBundle != null) {
            intent.putExtras(shareBundle);
        }
        intent.putExtra("is_long_weibo", sharedUri != null);
        if (!TextUtils.isEmpty(sharedText)) {
            intent.putExtra("normal_weibo_content", sharedText);
        }
        // isWeiboTarget targets reset the flags to NEW_TASK only, so the earlier grant flag does
        // not survive on this path.
        if (isWeiboTarget(this.context, resolveInfo)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ShareChooserItems.isOwnWeiboShare(this.context, resolveInfo)) {
                intent.putExtra("com.draberen.extra.user.TYPE", 1);
                Tracker.reportEventValue("share_note_purpose", "dest", 1);
            }
            if (!TextUtils.isEmpty(sharedText)) {
                NotesActionMenu menu = new NotesActionMenu(context);
                // 140 is the maximum length of a weibo text
                final int exceedLimit = NotesHelper.countCodePoints(sharedText) - 140;
                if (exceedLimit > 0) {
                    menu.setMenuTitle(getContext().getResources().getString(R.string.weibo_length_too_long_msg, exceedLimit));
                    List<NotesActionMenu.ActionItem> itemList = new ArrayList<NotesActionMenu.ActionItem>();
                    itemList.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View actionView) {
                            launchTarget(resolveInfo, intent);
                            ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
                        }
                    }));
                    itemList.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View actionView) {
                            openPicturePreview(sharedText);
                            ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
                        }
                    }));
                    menu.addActionItem(itemList);
                    menu.show();
                } else {
                    launchTarget(resolveInfo, intent);
                    ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
                }
            } else {
                launchTarget(resolveInfo, intent);
                ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
            }
        } else {
            // For this package the tracked value depends on the activity name: the timeline
            // activity reports 2, and any other activity reports 3.
            if ("com.tencent.mm".equals(resolveInfo.activityInfo.packageName)) {
                int flag = 0;
                if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(resolveInfo.activityInfo.name)) {
                    flag = 2;
                } else {
                    flag = 3;
                }
                Tracker.reportEventValue("share_note_purpose", "dest", flag);
            }
            launchTarget(resolveInfo, intent);
        }
        // Runs on every path, including after only showing the menu, so the priority is raised
        // before the user chooses an option. On isWeiboTarget paths it is raised here again after
        // the earlier call.
        ResolveInfoComparator.raiseChosenPriority(context, resolveInfo);
    }

    /**
     * Sets only the in-layout title view and does nothing if it is absent. super is not called, so
     * the window title is left unchanged.
     */
    @Override
    public void setTitle(int resId) {
        TextView titleView = (TextView) findViewById(R.id.resolver_title);
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Each page object is the GridView itself: instantiateItem adds it to the pager and returns it
     * as the key, and isViewFromObject compares them by identity.
     */
    private final class GridPagerAdapter extends PagerAdapter {
        private List<GridView> pages;

        public void setPages(List<GridView> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0 ;
        }

        /**
         * Returns the page's current index, or -2 (PagerAdapter.POSITION_NONE) for a view no
         * longer in pages. After setPages's notifyDataSetChanged this makes the pager drop the
         * stale view.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = pages.indexOf(object);// 查找这个view
            if (index == -1) {
                return -2;
            } else {
                return index;
            }
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    }

    private class ShareTargetAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ResolveInfo> resolveInfos;
        private String weiboLabel;

        public ShareTargetAdapter(Context context, List<ResolveInfo> resolveInfos) {
            this.context = context;
            this.resolveInfos = resolveInfos;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            weiboLabel = context.getResources().getString(R.string.share_note_weibo);
        }

        @Override
        public int getCount() {
            return resolveInfos == null ? 0 : resolveInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return getResolveInfo(position);
        }

        public ResolveInfo getResolveInfo(int position) {
            return resolveInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chooser_dialog_grid_item, parent, false);
                convertView.setTag(new IconViewHolder(convertView));
            }
            bindView((IconViewHolder) convertView.getTag(), resolveInfos.get(position));
            return convertView;
        }

        /**
         * The icon is chosen in order. If the label equals the localized weibo label, the icon
         * comes from ShareIntentUtils when icon is -1 and from the bundled drawable otherwise.
         * Next come work-profile targets, which use ShareIntentUtils.getResolveIcon. Any other
         * target uses the PackageManager icon.
         */
        private void bindView(IconViewHolder holder, ResolveInfo resolveInfo) {
            CharSequence label = resolveInfo.loadLabel(getContext().getPackageManager());
            holder.label.setText(label);
            holder.label.setMaxWidth(getContext().getResources().getDimensionPixelSize(R.dimen.text_max_length_portrait));
            if (label.equals(weiboLabel)) {
                if (resolveInfo.icon == -1) {
                    holder.icon.setImageDrawable(ShareIntentUtils.getWeiboIcon(context));
                } else {
                    holder.icon.setImageResource(R.drawable.com_sina_weibo_icon);
                }
            } else if (ShareIntentUtils.isWorkProfile(resolveInfo)) {
                holder.icon.setImageDrawable(ShareIntentUtils.getResolveIcon(context, resolveInfo));
            } else {
                holder.icon.setImageDrawable(resolveInfo.loadIcon(getContext().getPackageManager()));
            }
        }
    }
}
