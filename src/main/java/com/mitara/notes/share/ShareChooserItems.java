/*
 * Builds ResolveInfo entries that point at this app's own share activities, so they can sit in a
 * share chooser beside entries for other apps. Each entry wraps the ActivityInfo from
 * PackageManager, with its label and icon replaced. buildShareItems returns the copy-link entry,
 * then the WeChat-timeline entry when WeChat is installed; for non-webpage shares it returns an
 * empty list.
 */
package com.mitara.notes.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mitara.notes.base.R;
import com.mitara.notes.share.v2.weibo.LongWeiboShareActivity;
import com.mitara.notes.share.v2.weibo.WeiboShareActivity;

import java.util.ArrayList;

import unnamed.WeChatApi;

public class ShareChooserItems {
    private Context context;
    /**
     * Used here only to check whether WeChat is installed.
     */
    private WeChatApi weiboSdkHelper;

    public ShareChooserItems(Context context) {
        this.context = context.getApplicationContext();
        weiboSdkHelper = new WeChatApi(this.context);
    }

    /**
     * If the component is not found, the returned ResolveInfo has a null activityInfo and no label
     * or icon set.
     */
    private ResolveInfo createResolveInfo(int label, int icon, Class<?> clazz) {
        ResolveInfo newInfo = new ResolveInfo();
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, clazz);
        try {
            newInfo.activityInfo = pm.getActivityInfo(cn, PackageManager.GET_INTENT_FILTERS);
            newInfo.activityInfo.labelRes = label;
            newInfo.activityInfo.icon = icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return newInfo;
    }

    /**
     * Matches on the label resource and on this app's package. weiboItem and longWeiboItem use the
     * same label, so both match.
     */
    public static boolean isOwnWeiboShare(Context mContext, ResolveInfo info) {
        return info.activityInfo.labelRes == R.string.share_note_weibo
                && info.activityInfo.packageName.equals(mContext.getPackageName());
    }

    private ResolveInfo copyLinkItem() {
        return createResolveInfo(R.string.webpage_chooser_item_copy,
                R.drawable.webpage_copylink, ShareCopyLinkActivity.class);
    }

    private ResolveInfo weixinFriendsItem() {
        return createResolveInfo(R.string.webpage_chooser_item_weixin_timeline,
                R.drawable.webpage_weichat_friends, ShareWeixinFriendsActivity.class);
    }

    public ResolveInfo weiboItem() {
        return createResolveInfo(R.string.share_note_weibo,
                R.drawable.com_sina_weibo_icon, WeiboShareActivity.class);
    }

    public ArrayList<ResolveInfo> buildShareItems(boolean forWebpage) {
        ArrayList<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
        if (forWebpage) {
            // The list is empty at this point, so index 0 simply makes copy-link the first entry.
            resolveInfoList.add(0, copyLinkItem());
            if (weiboSdkHelper.isWeChatInstalled()) {
                resolveInfoList.add(weixinFriendsItem());
            }
        }
        return resolveInfoList;
    }

    /**
     * Same label and icon as weiboItem, but it opens LongWeiboShareActivity.
     */
    public ResolveInfo longWeiboItem() {
        return createResolveInfo(R.string.share_note_weibo,
                R.drawable.com_sina_weibo_icon, LongWeiboShareActivity.class);
    }

}
