/*
 * Builds the "more" settings screen and routes its rows to sub-screens, the share dialog, the
 * follow menus, store or in-app update checks and the survey banner. The sync button's label and
 * enabled state come from three sources: the account state read in refreshSyncState, the
 * NotesSyncManager callback set in startSync, and syncListener registered with ImageTaskManager.
 * Sync, cloud login and encryption wait for AppInitializer to hold a device id, through
 * runAfterInit or an inline equivalent. The static instance set in onCreate and cleared in
 * onDestroy lets sync callbacks skip UI work once the screen is gone. onCreate must apply the
 * locale before inflating and must run initViews before adjustTextScale, which reads views found
 * there.
 */
package com.draberen.notes.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.libcommon.LogHelper;
import com.draberen.moreapps.AppsView;
import com.draberen.notes.AppInitializer;
import com.draberen.notes.AppPreferences;
import com.draberen.notes.BackgroundColorActivity;
import com.draberen.notes.FooterSwitchActivity;
import com.draberen.notes.LawInformationActivity;
import com.draberen.notes.LocaleUtils;
import com.draberen.notes.NewNotesApplication;
import com.draberen.notes.NotesEncryptionActivity;
import com.draberen.notes.NotesSyncManager;
import com.draberen.notes.R;
import com.draberen.notes.RlsFeedbackActivity;
import com.draberen.notes.RlsSettingActivity;
import com.draberen.notes.SettingStatusBarActivity;
import com.draberen.notes.SwitchLanguageActivity;
import com.draberen.notes.TextScaleActivity;
import com.draberen.notes.UserExperienceActivity;
import com.mitara.notes.DeviceIdCollector;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.init.settings.SurveyBannerHelper;
import com.mitara.notes.init.update.UpdateManager;
import com.mitara.notes.sync.SyncPermissionHelper;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.GrantUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.NotesActionMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mitara.app.appstore.AutoUpdateUtilsCompat;

import unnamed.HttpRequestHelper;
import unnamed.ImageTaskManager;
import unnamed.PermissionTipHelper;
import unnamed.SurveyManager;
import unnamed.TaskListener;
import unnamed.SyncUtils;
import unnamed.Tracker;

/**
 * Every clickable row registers this activity as its listener, so one onClick switch on view id
 * dispatches all taps except the filing-number and banner views, which use lambdas.
 */
public class MoreActivity extends SettingStatusBarActivity implements View.OnClickListener {

    private Context appContext = null;
    private SmartisanAccountManager accountManager = null;

    private TextView titleBarBackView = null;
    private View bannerView = null;
    private ImageView bannerImage = null;
    private RelativeLayout smilingCloudLayout = null;
    private TextView cloudAccountText = null;
    private TextView syncNotesButton = null;
    private TextView shareText = null;
    private TextView googleShareText = null;
    private ShareView shareView = null;
    private TextView gradeText = null;
    private RelativeLayout checkUpgradeLayout = null;
    private TextView currentLanguageText = null;
    private RelativeLayout switchLanguageLayout = null;
    private RelativeLayout feedbackLayout = null;
    private RelativeLayout lawInfoLayout = null;
    private RelativeLayout userExperienceLayout = null;
    private RelativeLayout footerSwitchLayout = null;
    private RelativeLayout textScaleLayout = null;
    private RelativeLayout backgroundColorLayout = null;
    private RelativeLayout markdownModeLayout = null;
    private RelativeLayout encryptionLayout = null;
    private AppsView moreProductView = null;
    private RelativeLayout followWeixinLayout = null;
    private RelativeLayout followWeiboLayout = null;
    private RelativeLayout followWebsiteLayout = null;
    private RelativeLayout languageBarLayout = null;
    private TextView wechatAccountTitle;
    private TextView wechatAccountContent;
    private TextView officialWebsiteTitle;
    private TextView officialWebsiteContent;
    private TextView officialWebsiteTitle2;
    private ListView appListView;
    private NotesActionMenu actionMenu = null;
    private NewNotesApplication application;
    /**
     * Set in onCreate and nulled in onDestroy; the NotesSyncManager callbacks check it before
     * posting UI updates, so a null value means the screen is gone.
     */
    private static MoreActivity instance;
    /**
     * Shared task manager whose listener registration in onCreate must be matched by the removal
     * in onDestroy.
     */
    protected ImageTaskManager syncStateManager;
    private SyncPermissionHelper permissionHelper;
    /**
     * Holds the most recent network-grant dialog built in onClick; each grant-needing tap replaces
     * it with a fresh dialog.
     */
    private AlertDialog permissionDialog;
    /**
     * Holds the stored locale-language index, not a theme; updateLanguageText treats index 0 as
     * "follow the system language".
     */
    private int themeMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView so that the layout is inflated
        // after the locale change.
        themeMode = AppPreferences.getLocaleLanguage(this);
        AppPreferences.applyLocale(MoreActivity.this, themeMode);

        setContentView(R.layout.activity_more);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        appContext = getApplicationContext();
        accountManager = SmartisanAccountManager.getInstance(appContext);
        application = (NewNotesApplication) getApplication();

        // Assigned before initViews so that any sync callback arriving from here on sees a live
        // screen.
        instance = this;
        initViews();
        // Must follow initViews: it reads wechatAccountTitle and the other text views, which are
        // null until initViews finds them.
        adjustTextScale();
        syncStateManager = ImageTaskManager.getInstance();
        // Registered here and removed in onDestroy; the listener drives the sync button from task
        // progress events.
        syncStateManager.addListener(syncListener);

        permissionHelper = new SyncPermissionHelper();
    }

    public static MoreActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every return because account login or sync state may have changed in another
        // screen, for example after MainSyncActivity.
        refreshSyncState();
        // Picks up a language chosen in SwitchLanguageActivity; the null check on shareView covers
        // the window before initViews creates it.
        updateLanguageText(AppPreferences.getLocaleLanguage(this));
        if (shareView != null && !shareView.isShowing()) {
            shareView.refreshShareTargets();
        }
    }

    private void initViews() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Starts the settings list at the top on each creation.
        scrollView.smoothScrollTo(0, 0);

        titleBarBackView = (TextView) findViewById(R.id.setting_titlebar_back);
        bannerView = findViewById(R.id.setting_banner);
        bannerImage = (ImageView) findViewById(R.id.setting_banner_img);
        smilingCloudLayout = (RelativeLayout) findViewById(R.id.setting_smiling_cloud);
        cloudAccountText = (TextView) findViewById(R.id.setting_cloud_account);
        shareText = (TextView) findViewById(R.id.setting_share);
        googleShareText = (TextView) findViewById(R.id.setting_google_share);
        checkUpgradeLayout = (RelativeLayout) findViewById(R.id.more_check_upgradation);
        gradeText = (TextView) findViewById(R.id.setting_grade);
        currentLanguageText = (TextView) findViewById(R.id.current_language);
        switchLanguageLayout = (RelativeLayout) findViewById(R.id.setting_switch_language);
        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);
        lawInfoLayout = (RelativeLayout) findViewById(R.id.setting_law_info);
        userExperienceLayout = (RelativeLayout) findViewById(R.id.setting_user_experience);
        footerSwitchLayout = (RelativeLayout) findViewById(R.id.setting_footer_switch);
        textScaleLayout = (RelativeLayout) findViewById(R.id.setting_text_scale);
        backgroundColorLayout = (RelativeLayout) findViewById(R.id.setting_background_color);
        markdownModeLayout = (RelativeLayout) findViewById(R.id.setting_markdown_mode);
        encryptionLayout = (RelativeLayout) findViewById(R.id.setting_encryption);
        moreProductView = (AppsView) findViewById(R.id.setting_more_product);
        followWeixinLayout = (RelativeLayout) findViewById(R.id.setting_follow_weixin);
        followWeiboLayout = (RelativeLayout) findViewById(R.id.setting_follow_weibo);
        followWebsiteLayout = (RelativeLayout) findViewById(R.id.setting_follow_website);
        syncNotesButton = (TextView) findViewById(R.id.sync_notes);
        languageBarLayout = (RelativeLayout) findViewById(R.id.setting_language_bar);
        appListView = (ListView) findViewById(R.id.app_list);
        // Keeps the embedded list from taking focus inside the scroll view.
        appListView.setFocusable(false);

        initSurveyBanner();
        showVersionName();
        // Runs before the click listeners are attached; it only needs cloudAccountText and
        // syncNotesButton, both already found above.
        refreshSyncState();
        updateWeiboName();

        // These views must be found here because adjustTextScale, called right after initViews,
        // divides their text sizes by the font scale.
        wechatAccountTitle = (TextView) findViewById(R.id.wechat_account_title);
        wechatAccountContent = (TextView) findViewById(R.id.wechat_account_content);
        officialWebsiteTitle = (TextView) findViewById(R.id.official_website_title);
        officialWebsiteContent = (TextView) findViewById(R.id.official_website_content);
        officialWebsiteTitle2 = (TextView) findViewById(R.id.language_text);

        titleBarBackView.setOnClickListener(this);
        smilingCloudLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        googleShareText.setOnClickListener(this);
        checkUpgradeLayout.setOnClickListener(this);
        switchLanguageLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        lawInfoLayout.setOnClickListener(this);
        userExperienceLayout.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        footerSwitchLayout.setOnClickListener(this);
        textScaleLayout.setOnClickListener(this);
        backgroundColorLayout.setOnClickListener(this);
        markdownModeLayout.setOnClickListener(this);
        followWeixinLayout.setOnClickListener(this);
        followWeiboLayout.setOnClickListener(this);
        followWebsiteLayout.setOnClickListener(this);
        syncNotesButton.setOnClickListener(this);
        encryptionLayout.setOnClickListener(this);
        languageBarLayout.setOnClickListener(this);
        MoreActivity activity = this;
        // The filing-number row uses its own lambda instead of the shared onClick switch.
        findViewById(R.id.tv_filing_number).setOnClickListener(v -> activity.openFilingNumberPage(v));
        // Created only after all rows are bound; onResume and the default branch of onClick both
        // call into it.
        shareView = new ShareView(this);

        // Needs checkUpgradeLayout, shareText, googleShareText, gradeText and moreProductView, so
        // it has to stay after the lookups above.
        updateSettingItemsVisibility();
    }

    /**
     * 打开ICP备案编号跳转页面
     */
    private void openFilingNumberPage(View view) {
        Uri uri = Uri.parse("https://beian.miit.gov.cn/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void initSurveyBanner() {
        Log.d("SurveyService", "checkSurvey:" + SurveyManager.isShown());
        // When SurveyManager reports no survey to show, the banner keeps its layout visibility and
        // gets no click handler or image.
        if (SurveyManager.isShown()) {
            // Width is 0 until the first layout pass, so the height is fixed in a layout listener
            // that waits for a non-zero width.
            bannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = bannerImage.getWidth();
                    if (width != 0) {
                        Log.d("SurveyService", "init banner");
                        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
                        // keep the banner at a fixed aspect ratio of its width
                        params.height = Float.valueOf(width * 0.32520324F).intValue();
                        bannerImage.setLayoutParams(params);
                        // Removed after the first non-zero width, so the height is set once even
                        // though layout passes repeat.
                        bannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            MoreActivity activity = this;
            bannerView.setOnClickListener(v -> activity.onBannerClick(v));
            Log.d("SurveyService", "bannerUrl:" + SurveyBannerHelper.getSurveyBannerUrl());
            String url = SurveyBannerHelper.getSurveyBannerUrl();
            bannerView.setVisibility(View.VISIBLE);
            // A null or empty URL uses the bundled survey image; a failed remote load below falls
            // back to the same drawable.
            if (TextUtils.isEmpty(url)) {
                bannerImage.setImageResource(R.drawable.img_survey);
            } else {
                ImageLoader.getInstance().displayImage(Uri.parse(url).toString(), bannerImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String url, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String url, View view, FailReason failReason) {
                        Log.d("SurveyService", "banner onLoadingFailed");
                        bannerImage.setImageResource(R.drawable.img_survey);
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        Log.d("SurveyService", "banner onLoadingComplete");
                    }

                    @Override
                    public void onLoadingCancelled(String url, View view) {
                    }
                });
            }
        }
    }

    private void onBannerClick(View view) {
        // Only a toast is shown here; showSurveyDialog is still called whatever the Wi-Fi check
        // returns.
        if (!HttpRequestHelper.isWifiAvailable(this)) {
            ToastHelper.showToast(R.string.network_error, Toast.LENGTH_LONG);
        }
        MoreActivity activity = this;
        // The first callback runs when survey data is ready; the second receives an integer error
        // code that showSurveyError turns into a toast.
        SurveyManager.showSurveyDialog(this, () -> activity.onSurveyDataReady(), integer -> showSurveyError(integer));
    }

    private void onSurveyDataReady() {
        MoreActivity activity = this;
        // After the asynchronous trigger completes, hideBannerIfNoSurvey removes the banner if
        // SurveyManager no longer reports a survey.
        SurveyManager.triggerAsync(() -> activity.hideBannerIfNoSurvey());
    }

    private void hideBannerIfNoSurvey() {
        if (!SurveyManager.isShown()) {
            bannerView.setVisibility(View.GONE);
        }
    }

    private static void showSurveyError(Integer integer) {
        // Code -2 shows the network-error toast; any other code shows the generic open-survey
        // error.
        if (integer.intValue() == -2) {
            ToastHelper.showToast(R.string.network_error, Toast.LENGTH_LONG);
        } else {
            ToastHelper.showToast(R.string.open_survey_error, Toast.LENGTH_LONG);
        }
    }

    private void updateSettingItemsVisibility() {
        // The channel check reads manifest metadata each time it is called.
        if (isSpecialChannel()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int topMarginInDp = getResources().getInteger(R.integer.setting_item_top_int);
            float density = getResources().getDisplayMetrics().density;
            // The integer resource is in dp and is converted to px by density; for example 12 at
            // density 3.0 gives a 36 px top margin.
            params.setMargins(0, (int) (topMarginInDp * density), 0, 0);
            checkUpgradeLayout.setLayoutParams(params);
            checkUpgradeLayout.setBackgroundResource(R.drawable.setting_item_up);
            shareText.setVisibility(View.GONE);
            // On this channel the alternate share row and the grade row replace the default share
            // row.
            googleShareText.setVisibility(View.VISIBLE);
            gradeText.setVisibility(View.VISIBLE);
            moreProductView.setVisibility(View.GONE);
        } else {
            googleShareText.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
            moreProductView.setVisibility(DeviceUtils2.isSmartisanOrNotes() ? View.GONE : View.VISIBLE);
        }
        // Overrides whichever visibility the branches above chose, so the more-products view ends
        // hidden in every case.
        moreProductView.setVisibility(View.GONE);
    }

    public void adjustTextScale() {
        float originalTextSize, textSize;
        // Dividing each current size by fontScale recovers the size without system font scaling;
        // 26 px at fontScale 1.3 gives 20 px.
        float scaleValue = getResources().getConfiguration().fontScale;
        originalTextSize = wechatAccountTitle.getTextSize() / scaleValue;
        textSize = wechatAccountContent.getTextSize() / scaleValue;
        float originalTextSize3 = officialWebsiteTitle.getTextSize() / scaleValue;
        float originalTextSize4 = officialWebsiteContent.getTextSize() / scaleValue;
        float originalTextSize5 = currentLanguageText.getTextSize() / scaleValue;
        float originalTextSize6 = officialWebsiteTitle2.getTextSize() / scaleValue;
        // For Japanese the two Weixin views return to their unscaled size regardless of fontScale.
        if (AppPreferences.isJapanese(this)) {
            wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            wechatAccountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (scaleValue >= 1.3f) {
            if (AppPreferences.isEnglish(this)) {
                wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * 1.2f);
                officialWebsiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize3 * 1.2f);
                officialWebsiteContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize4 * 1.2f);
                // The language row and its title are reduced only when the app follows the system
                // language (index 0) and that system locale is English.
                if (AppPreferences.getLocaleLanguage(this) == 0) {
                    Locale locale = LocaleUtils.getSystemLocale();
                    if ((locale != null && "en".equals(locale.getLanguage()))) {
                        currentLanguageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize5 * 1.2f);
                        officialWebsiteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize6 * 1.2f);
                    }
                }
            } else if (AppPreferences.isKorean(this)) {
                wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * 1.2f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The tapped view ignores further clicks for 500 ms, and the posted runnable re-enables
        // it, so double taps do not open a screen twice.
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500);

        switch (v.getId()) {
            case R.id.setting_titlebar_back:
                finish();
                overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
                break;
            case R.id.setting_smiling_cloud:
                // The cloud row needs HttpRequestHelper.isWifiAvailable to return true; otherwise
                // a short network-error toast is shown and nothing else happens.
                if (!HttpRequestHelper.isWifiAvailable(this)) {
                    Toast.makeText(this, R.string.networkError, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without the network grant the grant dialog is shown instead; if no dialog is
                // returned or the activity is finishing, the tap is dropped.
                if (!NotesHelper.isNetworkGranted()) {
                    permissionDialog = GrantUtils.getGrantDialog(this, this);
                    if (permissionDialog == null || isFinishing()) {
                        return;
                    }
                    permissionDialog.show();
                } else {
                    MoreActivity activity = this;
                    // The login screen opens only after AppInitializer has a saved device id; see
                    // runAfterInit.
                    runAfterInit(() -> activity.onSyncLoginAllowed());
                }
                break;
            case R.id.setting_share:
            case R.id.setting_google_share:
                showShareDialog();
                break;
            case R.id.more_check_upgradation:
                if (!NotesHelper.isNetworkGranted()) {
                    permissionDialog = GrantUtils.getGrantDialog(this, this);
                    if (permissionDialog == null || isFinishing()) {
                        return;
                    }
                    permissionDialog.show();
                } else {
                    // The special channel goes to the store listing; every other build runs the
                    // in-app update check.
                    if (isSpecialChannel()) {
                        openMarketUpgrade();
                    } else {
                        checkForUpdate();
                    }
                }
                break;
            case R.id.setting_switch_language:
            case R.id.setting_language_bar:
                openSwitchLanguage();
                break;
            case R.id.setting_feedback:
                openFeedback();
                break;
            case R.id.setting_law_info:
                openLawInfo();
                break;
            case R.id.setting_user_experience:
                openUserExperience();
                break;
            case R.id.setting_grade:
                openMarketUpgrade();
                break;
            case R.id.setting_footer_switch:
                openFooterSwitch();
                break;
            case R.id.setting_text_scale:
                openTextScale();
                break;
            case R.id.setting_background_color:
                openBackgroundColor();
                break;
            case R.id.setting_markdown_mode:
                openMarkdownMode();
                break;
            case R.id.setting_follow_weixin:
                showFollowMenu(true);
                break;
            case R.id.setting_follow_weibo:
                showFollowMenu(false);
                break;
            case R.id.setting_follow_website:
                openWebsite();
                break;
            case R.id.sync_notes:
                // Checks run in order: any connectivity, then SyncUtils.isNetworkAllowed (else the
                // no-Wi-Fi dialog), then the runtime permission request.
                if (!NotesHelper.isNetworkAvailable(getApplicationContext())) {
                    ToastHelper.showToast(R.string.toast_net_error, Toast.LENGTH_SHORT);
                    return;
                } else if (!SyncUtils.isNetworkAllowed(this)) {
                    NotesHelper.showNoWifiDialog((Activity) this, (DialogInterface.OnDismissListener) null);
                    return;
                }
                permissionHelper.requestPermission(this, new PermissionCheckActivity.PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(boolean isGranted) {
                        // A denied permission ends the flow without any message.
                        if (!isGranted) {
                            return;
                        }
                        AppInitializer initter = AppInitializer.getInstance();
                        // With a saved id sync starts at once; with an id already held by the
                        // agent it is collected and sync starts; otherwise a callback is
                        // registered and sync starts only when onDeviceIdReady fires.
                        if (initter.isDeviceIdSaved()) {
                            startSync();
                        } else {
                            String did = AppLogDeviceIdAgent.getInstance().getDid();
                            if (!TextUtils.isEmpty(did)) {
                                initter.collectDeviceId(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
                                startSync();
                            } else {
                                initter.setDeviceIdCallback(new DeviceIdCollector.DeviceIdCallback() {
                                    @Override
                                    public void onDeviceIdReady() {
                                        startSync();
                                    }

                                    @Override
                                    public void onDeviceIdFailed() {
                                        Toast.makeText(MoreActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            case R.id.setting_encryption:
                // Without the network grant this tap does nothing; no grant dialog is shown for
                // encryption.
                if (NotesHelper.isNetworkGranted()) {
                    MoreActivity activity = this;
                    runAfterInit(() -> activity.onEncryptionAllowed());
                }
                break;
            default:
                // Ids not listed above only close the share dialog when it is open.
                if (shareView.isShowing()) {
                    shareView.dismiss();
                }
                break;
        }
    }

    private void onSyncLoginAllowed() {
        openLoginSync();
    }

    private void onEncryptionAllowed() {
        openEncryption();
    }

    private void openLoginSync() {
        Intent intent = new Intent(getApplicationContext(), MainSyncActivity.class);
        // The extra carries left_in/right_out, the reverse of the right_in/left_out transition
        // applied below.
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                R.anim.left_in, R.anim.right_out
        });
        intent.putExtra("smartisan_origin_app_tag","login_sync");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void runAfterInit(final Runnable runnable) {
        AppInitializer initter = AppInitializer.getInstance();
        LogHelper.logDebug("initter.isInited(): " + initter.isDeviceIdSaved());
        // With a saved id the runnable runs synchronously; otherwise it runs from onDeviceIdReady,
        // and on failure it never runs and only a toast appears.
        if (initter.isDeviceIdSaved()) {
            runnable.run();
        } else {
            // The callback is registered before collectDeviceId is called, so a result delivered
            // during that call still reaches it.
            initter.setDeviceIdCallback(new DeviceIdCollector.DeviceIdCallback() {
                @Override
                public void onDeviceIdReady() {
                    runnable.run();
                }

                @Override
                public void onDeviceIdFailed() {
                    Toast.makeText(MoreActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
                }
            });
            initter.collectDeviceId(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-down exit as the title-bar back row, so both ways out animate alike.
        overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        // Drops the callback installed by startSync so NotesSyncManager stops reporting to this
        // activity.
        NotesSyncManager.getInstance().clearCallback();
        super.onDestroy();
        if (moreProductView != null) {
            moreProductView.release();
        }
        // Pairs with the addListener in onCreate; instance is cleared last so posted sync
        // callbacks skip the UI of a destroyed screen.
        syncStateManager.removeListener(syncListener);
        instance = null;
    }

    private void showVersionName() {
        TextView versionTxt = (TextView) findViewById(R.id.setting_version_txt);
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_META_DATA).versionName;
            // Shown as the package versionName prefixed with "v"; if the package lookup fails, the
            // text keeps its layout default.
            versionTxt.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private void updateLanguageText(int index) {
        Resources res = getResources();
        String systemTitle = res.getString(R.string.language_system_txt);
        // The array is indexed before the system check, so every index, 0 included, must be within
        // the length of language_current.
        String title = res.getStringArray(R.array.language_current)[index];
        boolean isSystem = index == 0;
        currentLanguageText.setText(isSystem ? systemTitle : title);
    }

    private void refreshSyncState() {
        // Without an account manager the stored cloud-login flag is cleared and the views are left
        // as they are.
        if (accountManager == null) {
            AppPreferences.setCloudLogin(this, false);
            return;
        }
        boolean isLogin = accountManager.hasAccount();
        if (isLogin) {
            cloudAccountText.setVisibility(View.VISIBLE);
            cloudAccountText.setText(getAccountDisplayName());
            // When the account has sync enabled for this type, the button is disabled and shows
            // the syncing label while NotesSyncManager reports a sync or the feature is disabled;
            // otherwise it is enabled and idle.
            if (accountManager.isSyncEnabled(3)) {
                if (!NotesSyncManager.getInstance().isSyncing() && !NotesHelper.isFeatureDisabled()) {
                    setSyncButtonState(true, false);
                } else {
                    setSyncButtonState(false, true);
                }
            } else {
                setSyncButtonState(true, false);
            }
            // The stored cloud-login flag mirrors hasAccount on each refresh.
            AppPreferences.setCloudLogin(this, true);
        } else {
            // INVISIBLE rather than GONE keeps the row height unchanged when logged out; the
            // button is disabled with the idle label.
            cloudAccountText.setVisibility(View.INVISIBLE);
            setSyncButtonState(false, false);
            AppPreferences.setCloudLogin(this, false);
        }
    }

    /**
     * Three combinations are used: (true, false) idle, (false, true) syncing, and (false, false)
     * logged out.
     */
    private void setSyncButtonState(boolean enable, boolean inSyncing) {
        syncNotesButton.setEnabled(enable);
        if (inSyncing) {
            syncNotesButton.setText(R.string.syning_notes);
        } else {
            syncNotesButton.setText(R.string.sync_notes);
        }
    }

    private void updateWeiboName() {
        TextView nameText = (TextView) findViewById(R.id.follow_weibo_name);
        String nameString = getWeiboNameText();
        nameText.setText(nameString);
    }

    private String getWeiboNameText() {
        Resources res = getResources();
        String key = res.getString(R.string.follow_weibo_content);
        // Returns the resource prefixed with "@", or null when the resource is empty; the follow
        // menu copies this same value.
        return !TextUtils.isEmpty(key) ? "@" + key : null;
    }

    private void startSync() {
        Tracker.reportEvent("sync_notes");
        // The button switches to syncing before the network check, which may switch it back.
        setSyncButtonState(false, true);
        if (!NotesHelper.isNetworkAvailable(this)) {
            // With no network the button returns to idle and a toast appears; the callback
            // registration and startSync call below still run.
            setSyncButtonState(true, false);
            ToastHelper.showToast(R.string.toast_net_error, Toast.LENGTH_SHORT);
        }
        // Each callback checks the static instance and posts to the button, so the UI change runs
        // on the main thread and is skipped once the screen is destroyed or finishing.
        NotesSyncManager.getInstance().setCallback(new NotesApplication.LoadCallback() {

            @Override
            public void onLoaded() {
                if (instance != null && !instance.isFinishing()) {
                    syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // onLoaded keeps the button disabled with the syncing label.
                            setSyncButtonState(false, true);
                        }
                    });
                }
            }

            @Override
            public void onCancelled() {
                // onCancelled returns the button to idle, and the log line reports it as a
                // success.
                DebugLog.logDebug("Setting sync success");
                if (instance != null && !instance.isFinishing()) {
                    syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            setSyncButtonState(true, false);
                        }
                    });
                }
            }

            @Override
            public void onError(final String errorCode) {
                DebugLog.logDebug("Setting sync fail, errorCode:" + errorCode);
                if (instance != null && !instance.isFinishing()) {
                    syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // "1010" shows the sync-error dialog, "1602" or "1225" show the
                            // reset-password dialog, "429" only logs too many requests, and any
                            // other code logs with a trace; every case ends idle.
                            if ("1010".equals(errorCode)) {
                                NotesHelper.showSyncErrorDialog((Activity) instance, (DialogInterface.OnDismissListener) null);
                            } else if ("1602".equals(errorCode) || "1225".equals(errorCode)) {
                                NotesHelper.showResetPasswordDialog(instance, null);
                            } else if (TextUtils.equals(errorCode, "429")) {
                                LogHelper.logError("sync fail, too many requests.");
                            } else {
                                LogHelper.logError("sync fail for unkown reason:" + errorCode + ", trace:" + LogHelper.getTrace());
                            }
                            setSyncButtonState(true, false);
                        }
                    });
                }
            }
        });
        NotesSyncManager.getInstance().startSync(application);
    }

    /**
     * Updates both the button and NotesSyncManager's syncing flag, which refreshSyncState reads
     * when the screen resumes.
     */
    private TaskListener syncListener = new TaskListener() {
        @Override
        public void onCancel(int percent) {
        }

        @Override
        public void onError(int errorCode, int progress) {
            // An error is handled exactly like success: the syncing flag is cleared and the button
            // returns to idle.
            onSuccess(errorCode);
        }

        @Override
        public void onStart(int totalCount) {
            if (MoreActivity.this != null && !MoreActivity.this.isFinishing()) {
                syncNotesButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // The syncing flag is set on the main thread together with the button, so
                        // a refreshSyncState on the same thread sees them agree.
                        NotesSyncManager.getInstance().setSyncing(true);
                        setSyncButtonState(false, true);
                    }
                });
            }
        }

        @Override
        public void onSuccess(int progress) {
            if (MoreActivity.this != null && !MoreActivity.this.isFinishing()) {
                syncNotesButton.post(new Runnable() {
                    @Override
                    public void run() {
                        NotesSyncManager.getInstance().setSyncing(false);
                        setSyncButtonState(true, false);
                    }
                });
            }
        }
    };

    private void showShareDialog() {
        shareView.show();
    }

    private void openSwitchLanguage() {
        Intent intent = new Intent();
        intent.setClass(this, SwitchLanguageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openFeedback() {
        String titleBackText = null;
        Resources res = getResources();
        // The back label is added only when it resolved to a non-empty string; the receiver
        // otherwise gets no back_text extra.
        if (res != null) {
            titleBackText = res.getString(R.string.title_activity_setting);
        }

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RlsFeedbackActivity.class);
        // The feedback screen gets the light theme, this app's display name and package name as
        // extras.
        intent.putExtra("theme_style", "light");
        intent.putExtra("app_name", getString(R.string.app_name));
        intent.putExtra("package_name", getPackageName());
        if (!TextUtils.isEmpty(titleBackText)) {
            intent.putExtra("back_text", titleBackText);
        }
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                R.anim.left_in, R.anim.right_out
        });
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openLawInfo() {
        Intent intent = new Intent();
        intent.setClass(this, LawInformationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openUserExperience() {
        Intent intent = new Intent();
        intent.setClass(this, UserExperienceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openGooglePlay() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the web details page open in a separate task; a missing handler is caught
        // and only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openFooterSwitch() {
        Intent intent = new Intent();
        intent.setClass(this, FooterSwitchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openTextScale() {
        Intent intent = new Intent();
        intent.setClass(this, TextScaleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openBackgroundColor() {
        Intent intent = new Intent();
        intent.setClass(this, BackgroundColorActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openMarkdownMode() {
        Intent intent = new Intent(this, RlsSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse("http://www.vendor.example");
        intent.setData(contentUrl);
        startActivity(intent);
    }

    private void openEncryption() {
        Intent intent = new Intent();
        intent.setClass(this, NotesEncryptionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void showFollowMenu(boolean isWeixin) {
        // A new menu is built on every tap and replaces the field, so the negative button always
        // dismisses the menu it belongs to.
        actionMenu = new NotesActionMenu(this);
        List<NotesActionMenu.ActionItem> actionList = buildFollowActions(isWeixin);
        actionMenu.addActionItem(actionList);
        if (isWeixin) {
            actionMenu.setMenuTitle(R.string.follow_dialog_weixin_title_text);
        } else {
            actionMenu.setMenuTitle(R.string.follow_dialog_weibo_title_text);
        }
        actionMenu.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenu.dismiss();
            }
        });
        actionMenu.show();
    }

    private void openMarketUpgrade() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Targets the store app's details activity explicitly; if that component is not installed,
        // the catch falls back to the web page via openGooglePlay.
        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openGooglePlay();
        }
    }

    private boolean isSpecialChannel() {
        // Stays -1 when the package lookup fails, so only an "AppChannel" metadata value of 101
        // marks the special channel.
        int channelId = -1;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                channelId = (Integer) ai.metaData.get("AppChannel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId == 101;
    }

    private void checkForUpdate() {
        UpdateManager.show(this, true, new AutoUpdateUtilsCompat.UpdateStatus() {
            // Both views are looked up once, when this callback object is created inside
            // checkForUpdate.
            TextView versionText = (TextView) findViewById(R.id.setting_version_txt);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

            /**
             * callback when beginning check update..
             */
            @Override
            public void checkContinue() {
                // While the check runs, the progress bar takes the place of the version text.
                versionText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * callback when finish check update.
             */
            @Override
            public void checkComplete() {
                // The version text comes back and the bar hides once the check ends, whatever its
                // result.
                versionText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected List<NotesActionMenu.ActionItem> buildFollowActions(boolean isWeixin) {
        String content;
        // Weixin copies the fixed account string; Weibo copies the "@" name, which can be null
        // when the resource is empty.
        if (isWeixin) {
            content = getResources().getString(R.string.follow_weixin_content);
        } else {
            content = getWeiboNameText();
        }
        List<NotesActionMenu.ActionItem> followActionList = new ArrayList<NotesActionMenu.ActionItem>();
        // The list holds a single copy action, which puts content on the clipboard under the label
        // "Notes" and shows a confirmation toast.
        followActionList.add(new NotesActionMenu.ActionItem(R.string.follow_dialog_coyp_text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clip = ClipData.newPlainText("Notes", content);
                clipMan.setPrimaryClip(clip);
                String toastString = getResources().getString(R.string.follow_dialog_coyp_toast_text);
                Toast.makeText(MoreActivity.this, toastString, Toast.LENGTH_SHORT).show();
            }
        }));
        return followActionList;
    }

    private String getAccountDisplayName() {
        // Tries nickname, then email, then phone, returning the first non-empty one; with an empty
        // nickname and a set email, the email is shown.
        if (accountManager != null) {
            UserInfo userInfo = accountManager.getSmartisanAccount(new boolean[0]);
            if (userInfo != null) {
                String nickname = userInfo.getNickname();
                if (!TextUtils.isEmpty(nickname)) {
                    return nickname;
                }

                String email = userInfo.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    return email;
                }

                String phone = userInfo.getCellphone();
                if (!TextUtils.isEmpty(phone)) {
                    return phone;
                }
            }
        }
        // Also reached when no account info exists; cloudAccountText then shows no text.
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The permission tip is hidden before the result is passed on, first to the base activity
        // and then to PermissionUtils.
        PermissionTipHelper.hideCurrent();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public ViewGroup getPermissionDescParent() {
        // Permission descriptions are placed into the root layout of this screen.
        return (ViewGroup) findViewById(R.id.root);
    }

    @Override
    public boolean shouldCheckMustPermissionAfterAgreeAgent() {
        return true;
    }
}
