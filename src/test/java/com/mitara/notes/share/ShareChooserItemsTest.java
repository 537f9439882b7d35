/*
 * Robolectric checks of the list that ShareChooserItems builds for a web page share. With no
 * WeChat package installed the list holds only the copy-link activity, and the builder's Weibo
 * item is recognised by isOwnWeiboShare. After WeChat's package is registered, a fresh builder
 * puts the friends activity in second place.
 */
package com.mitara.notes.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web-page chooser offers the app's own targets, and WeChat Moments only with WeChat installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserItemsTest {
    @Test
    public void weChatItemOnlyWhenWeChatIsInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> items = new ShareChooserItems(context).buildShareItems(true);
        assertEquals(1, items.size());
        assertEquals(ShareCopyLinkActivity.class.getName(), items.get(0).activityInfo.name);
        assertTrue(ShareChooserItems.isOwnWeiboShare(context, new ShareChooserItems(context).weiboItem()));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only a PackageInfo with the package name is registered in the shadow package manager,
        // with no activities. A new ShareChooserItems is then built so the list is read again from
        // the changed state.
        shadowOf(context.getPackageManager()).installPackage(weChat);
        items = new ShareChooserItems(context).buildShareItems(true);
        assertEquals(ShareWeixinFriendsActivity.class.getName(), items.get(1).activityInfo.name);
    }
}
