/*
 * Settings screen that lists account, sync, language, display, feedback, update and follow
 * entries, and sends each tap to another screen, a dialog or a sync run. onCreate applies the
 * saved language, binds views in initViews, rescales some labels and registers stateListener with
 * the shared ImageTaskManager; onDestroy removes that listener and clears the static
 * currentActivity. A manual sync passes network, auto-sync and permission checks, then waits for
 * ReleaseInitializer before startSync hands a callback to CloudSyncManager. Sync progress from the
 * listener or from that callback is posted through the sync button and shown by
 * setSyncButtonState, and adjustLoginView recomputes the button from account state on each resume.
 */
package com.draberen.notet.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.draberen.common.accounts.CloudAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.libcommon.CommonLog;
import com.draberen.moreapps.AppsView;
import com.draberen.notet.AppPrefs;
import com.draberen.notet.BackgroundColorActivity;
import com.draberen.notet.CloudSyncManager;
import com.draberen.notet.FooterSwitchActivity;
import com.draberen.notet.LawInformationActivity;
import com.draberen.notet.LocaleUtils;
import com.draberen.notet.NewNotesApplication;
import com.draberen.notet.NotesEncryptionActivity;
import com.draberen.notet.R;
import com.draberen.notet.ReleaseInitializer;
import com.draberen.notet.RlsFeedbackActivity;
import com.draberen.notet.RlsSettingActivity;
import com.draberen.notet.SettingStatusBarActivity;
import com.draberen.notet.SwitchLanguageActivity;
import com.draberen.notet.TextScaleActivity;
import com.draberen.notet.UserExperienceActivity;
import com.mitara.notes.DeviceIdCollector;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.init.settings.SurveyBannerHelper;
import com.mitara.notes.init.update.UpdateManager;
import com.mitara.notes.sync.SyncPermissionHelper;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.GrantUtils;
import com.mitara.notes.utils.NetworkUtils;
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
import unnamed.SyncStateListener;
import unnamed.SyncUtils;
import unnamed.Tracker;

/**
 * One onClick dispatches by view id for every row registered in initViews; the filing-number row
 * and the survey banner use their own lambdas instead.
 */
public class MoreActivity extends SettingStatusBarActivity implements View.OnClickListener {
    /**
     * Log tag used only by the survey banner code in setupSurveyBanner.
     */
    private static final String TAG = "SurveyService";
    /**
     * Static reference set in onCreate and cleared in onDestroy; getInstance returns null outside
     * that window, and the sync callbacks in startSync check it before touching the screen.
     */
    private static MoreActivity currentActivity = null;
    private Context appContext = null;
    private CloudAccountManager accountManager = null;
    private TextView titleBarBack = null;
    private View banner = null;
    private ImageView bannerImage = null;
    private RelativeLayout smilingCloudLayout = null;
    private TextView cloudAccountText = null;
    private TextView shareText = null;
    private TextView googleShareText = null;
    private ShareView shareView = null;
    private TextView gradeText = null;
    private RelativeLayout checkUpgradeLayout = null;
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
    private TextView syncNotesButton;
    private RelativeLayout languageBarLayout = null;
    private ListView appList;
    private NotesActionMenu actionMenu = null;
    /**
     * Holds the language index read from AppPrefs in onCreate and applied there before the layout
     * is inflated.
     */
    private int currentTheme = 0;
    private TextView wechatAccountTitle;
    private TextView wechatAccountContent;
    private TextView official_website_title;
    private TextView official_website_content;
    private TextView current_language;
    private TextView language_title;
    private NewNotesApplication application;
    /**
     * Shared ImageTaskManager that delivers sync lifecycle events to stateListener; registration
     * in onCreate must be undone in onDestroy, otherwise the shared instance keeps a reference to
     * a destroyed activity.
     */
    protected ImageTaskManager loginStateManager;
    /**
     * Mirrors sync events from the shared manager onto the sync button and onto the
     * CloudSyncManager syncing flag, so a later adjustLoginView reads the same state. Each update
     * is posted through syncNotesButton so it runs on the UI thread, and is skipped once the
     * activity is finishing.
     */
    private SyncStateListener stateListener = new SyncStateListener() {
        @Override
        public void onSyncFinished(int i) {
            if (MoreActivity.this != null && !MoreActivity.this.isFinishing()) {
                MoreActivity.this.syncNotesButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag before resetting the button keeps isSyncing in step
                        // for the next adjustLoginView call.
                        CloudSyncManager.getInstance().setSyncing(false);
                        MoreActivity.this.setSyncButtonState(true, false);
                    }
                });
            }
        }

        @Override
        public void onSyncResult(int i, int i2) {
            // A result is handled like a finish, so the button is re-enabled whatever the result
            // code is.
            onSyncFinished(i);
        }

        @Override
        public void onSyncStarted(int i) {
            if (MoreActivity.this != null && !MoreActivity.this.isFinishing()) {
                MoreActivity.this.syncNotesButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the flag lets adjustLoginView show the syncing label again if
                        // the screen resumes while this sync is running.
                        CloudSyncManager.getInstance().setSyncing(true);
                        MoreActivity.this.setSyncButtonState(false, true);
                    }
                });
            }
        }

        @Override
        public void onSyncError(int errorCode) {
        }
    };
    /**
     * Created at the end of onCreate and used only for the permission check behind the sync
     * button.
     */
    private SyncPermissionHelper syncHelper;
    /**
     * Holds the latest grant dialog shown for the cloud row or the upgrade row; each such tap
     * replaces it with a newly created dialog.
     */
    private AlertDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language index is applied before setContentView inflates the layout and its
        // strings.
        currentTheme = AppPrefs.getLanguageIndex(this);
        AppPrefs.applyLanguage((Context) this, currentTheme);
        setContentView(R.layout.activity_more);
        getWindow().setSoftInputMode(48);
        this.appContext = getApplicationContext();
        // The application context, not the activity, is passed to CloudAccountManager.getInstance.
        this.accountManager = CloudAccountManager.getInstance(this.appContext);
        application = (NewNotesApplication) getApplication();
        // Published before initViews, so getInstance already returns this activity while views are
        // being set up.
        currentActivity = this;
        initViews();
        // adjustTextScale reads label fields that initViews fills, so it must run after initViews;
        // called earlier it would dereference null fields.
        adjustTextScale();

        // The listener is registered only after the views exist, because its handlers post through
        // syncNotesButton.
        loginStateManager = ImageTaskManager.getInstance();
        loginStateManager.addListener(stateListener);
        syncHelper = new SyncPermissionHelper();
    }

    /**
     * Returns the instance stored by the latest onCreate, or null once onDestroy has run.
     */
    public static MoreActivity getInstance() {
        return currentActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state, the sync button and the language label are refreshed on each resume because
        // they may have changed while another screen was in front.
        adjustLoginView();
        updateLanguageLabel(AppPrefs.getLanguageIndex(this));

        // Refreshes the share panel only while it is hidden, so an open panel is not rebuilt under
        // the user.
        if (shareView != null &&!shareView.isShowing()){
            shareView.refresh();
        }
    }

    /**
     * Finds all views, fills the banner, version, login and follow-handle views, then registers
     * click handlers. The four follow and language title views are looked up only after
     * adjustLoginView, so none of the helpers called before that point may use them.
     */
    private void initViews() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Starts the scroll view at the top each time the screen is created.
        scrollView.smoothScrollTo(0, 0);

        this.titleBarBack = (TextView) findViewById(R.id.setting_titlebar_back);
        this.banner = findViewById(R.id.setting_banner);
        this.bannerImage = (ImageView) findViewById(R.id.setting_banner_img);
        this.smilingCloudLayout = (RelativeLayout) findViewById(R.id.setting_smiling_cloud);
        this.cloudAccountText = (TextView) findViewById(R.id.setting_cloud_account);
        this.shareText = (TextView) findViewById(R.id.setting_share);
        this.googleShareText = (TextView) findViewById(R.id.setting_google_share);
        this.checkUpgradeLayout = (RelativeLayout) findViewById(R.id.more_check_upgradation);
        this.gradeText = (TextView) findViewById(R.id.setting_grade);
        this.current_language = (TextView) findViewById(R.id.current_language);
        this.switchLanguageLayout = (RelativeLayout) findViewById(R.id.setting_switch_language);
        this.feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);
        this.lawInfoLayout = (RelativeLayout) findViewById(R.id.setting_law_info);
        this.userExperienceLayout = (RelativeLayout) findViewById(R.id.setting_user_experience);
        this.footerSwitchLayout = (RelativeLayout) findViewById(R.id.setting_footer_switch);
        this.textScaleLayout = (RelativeLayout) findViewById(R.id.setting_text_scale);
        this.backgroundColorLayout = (RelativeLayout) findViewById(R.id.setting_background_color);
        this.markdownModeLayout = (RelativeLayout) findViewById(R.id.setting_markdown_mode);
        this.encryptionLayout = (RelativeLayout) findViewById(R.id.setting_encryption);
        this.moreProductView = (AppsView) findViewById(R.id.setting_more_product);
        this.followWeixinLayout = (RelativeLayout) findViewById(R.id.setting_follow_weixin);
        this.followWeiboLayout = (RelativeLayout) findViewById(R.id.setting_follow_weibo);
        this.followWebsiteLayout = (RelativeLayout) findViewById(R.id.setting_follow_website);
        this.syncNotesButton = (TextView) findViewById(R.id.sync_notes);
        this.languageBarLayout = (RelativeLayout) findViewById(R.id.setting_language_bar);
        this.appList = (ListView) findViewById(R.id.app_list);
        // Keeping the list unfocusable stops it from taking focus inside the scroll view and
        // moving the scroll position away from the top.
        appList.setFocusable(false);

        setupSurveyBanner();
        showVersion();
        adjustLoginView();
        updateWeiboName();

        this.wechatAccountTitle = (TextView) findViewById(R.id.wechat_account_title);
        this.wechatAccountContent = (TextView) findViewById(R.id.wechat_account_content);
        this.official_website_title = (TextView) findViewById(R.id.official_website_title);
        this.official_website_content = (TextView) findViewById(R.id.official_website_content);
        this.language_title = (TextView) findViewById(R.id.language_text);

        titleBarBack.setOnClickListener(this);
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
        this.encryptionLayout.setOnClickListener(this);
        languageBarLayout.setOnClickListener(this);
        // The filing-number row bypasses onClick and goes straight to openBeianWebsite.
        findViewById(R.id.tv_filing_number).setOnClickListener(v -> openBeianWebsite(v));
        // ShareView is created last; onResume and the fallback branch of onClick use it, and both
        // run only after initViews has finished.
        shareView = new ShareView(this);
        updateSettingsVisibility();
    }

    /**
     * Hands the fixed filing page to whichever app handles ACTION_VIEW for web links.
     */
    private void openBeianWebsite(View v) {
        Uri uri = Uri.parse("https://beian.miit.gov.cn/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Shows the banner only when SurveyManager reports a survey; otherwise the banner keeps the
     * visibility set in the layout. Its height is derived from its width after the first layout,
     * and the image comes from the remote banner URL or from a bundled drawable.
     */
    private void setupSurveyBanner() {
        Log.d(TAG, "checkSurvey:" + SurveyManager.hasSurvey());
        if (SurveyManager.hasSurvey()) {
            // Width is zero until the first layout pass, so the height is set from inside a global
            // layout listener rather than right away.
            bannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits for a non-zero width; the listener removes itself only after one
                    // resize, so later layouts don't change the height again.
                    if (bannerImage.getWidth() != 0) {
                        Log.d(TAG, "init banner");
                        //图片原始高宽比
                        float defaultRatio = 0.32520324f;
                        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
                        // Example: a 1080px wide image gives 1080 × 0.32520324 ≈ 351.2, which
                        // intValue truncates to 351px.
                        params.height = Float.valueOf(bannerImage.getWidth() * defaultRatio).intValue();
                        bannerImage.setLayoutParams(params);
                        bannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            banner.setOnClickListener(v -> onSurveyBannerClick(v));
            Log.d(TAG, "bannerUrl:" + SurveyBannerHelper.getSurveyBannerUrl());
            String bannerUrl = SurveyBannerHelper.getSurveyBannerUrl();
            banner.setVisibility(View.VISIBLE);
            // An empty URL uses the bundled survey image at once; a failed remote load falls back
            // to the same image in onLoadingFailed.
            if (TextUtils.isEmpty(bannerUrl)) {
                bannerImage.setImageResource(R.drawable.img_survey);
            } else {
                ImageLoader.getInstance().displayImage(Uri.parse(bannerUrl).toString(), bannerImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d(TAG, "banner onLoadingFailed");
                        bannerImage.setImageResource(R.drawable.img_survey);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "banner onLoadingComplete");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * When offline a network toast is shown, but openSurvey is still called; success chains to
     * openSurveyPage and an integer error code goes to showSurveyError.
     */
    private void onSurveyBannerClick(View v) {
        if (!HttpRequestHelper.isNetworkAvailable(this)) {
            //无网络提示
            ToastHelper.show(R.string.network_error, Toast.LENGTH_LONG);
        }
        SurveyManager.openSurvey(this, () -> openSurveyPage(), integer ->showSurveyError(integer));
    }

    /**
     * After the survey opens, survey state is refreshed and the banner is hidden if no survey
     * remains.
     */
    private void openSurveyPage() {
        SurveyManager.refreshSurvey(() -> hideSurveyBanner());
    }

    private void hideSurveyBanner() {
        // The banner stays visible if refreshSurvey still reports a survey.
        if (!SurveyManager.hasSurvey()) {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Static because it only shows a toast; any code other than -2 gets the generic open-survey
     * error message.
     */
    private static void showSurveyError(Integer result) {
        if (result == -2) {
            //网络连接失败
            ToastHelper.show(R.string.network_error, Toast.LENGTH_LONG);
        } else {
            ToastHelper.show(R.string.open_survey_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * For the channel matched by isOfficialChannel, the upgrade row becomes the top item with its
     * own margin and background, googleShareText and the rating entry appear and shareText hides.
     * Other channels hide googleShareText and the rating entry and leave shareText as the layout
     * has it.
     */
    private void updateSettingsVisibility(){
        boolean isCurChannel = isOfficialChannel();
        if (isCurChannel) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row keeps full width and its own
            // height.
            LinearLayout.LayoutParams checkparamsup = new LinearLayout.LayoutParams(-1, -2);
            // The margin turns a dp integer resource into pixels: if the resource were 16 on a
            // screen with density 2.75, the top margin would be (int) 44.0 = 44px.
            checkparamsup.setMargins(0, (int) (getResources().getInteger(R.integer.setting_item_top_int) * getResources().getDisplayMetrics().density), 0, 0);
            this.checkUpgradeLayout.setLayoutParams(checkparamsup);
            this.checkUpgradeLayout.setBackgroundResource(R.drawable.setting_item_up);
            this.shareText.setVisibility(View.GONE);
            this.googleShareText.setVisibility(View.VISIBLE);
            this.gradeText.setVisibility(View.VISIBLE);
            this.moreProductView.setVisibility(View.GONE);
        } else {
            this.googleShareText.setVisibility(View.GONE);
            this.gradeText.setVisibility(View.GONE);
            this.moreProductView.setVisibility(DeviceUtils2.isVendorDevice() ? View.GONE : View.VISIBLE);
        }
        this.moreProductView.setVisibility(View.GONE);
    }

    /**
     * Dividing each label's pixel size by the system fontScale gives its size before system
     * scaling; the method then sets chosen labels back to that base or to 1.2 times it, according
     * to AppPrefs. Example: with fontScale 1.3, a 26px title has a 20px base, and the scale-all
     * case sets it to 24px.
     */
    public void adjustTextScale() {
        float factor = getResources().getConfiguration().fontScale;
        float wxTitleSize = wechatAccountTitle.getTextSize() / factor;
        float wxContentSize = wechatAccountContent.getTextSize() / factor;
        float offTitleSize = official_website_title.getTextSize() / factor;
        float offContentSize = official_website_content.getTextSize() / factor;
        float langContent = current_language.getTextSize() / factor;
        float langTitle = language_title.getTextSize() / factor;

        // When the default size is kept, only the two follow-account labels are reset to their
        // unscaled size; the website and language labels keep the size the system gave them.
        if (AppPrefs.keepsDefaultTextSize(this)) {
            wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, wxTitleSize);
            wechatAccountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, wxContentSize);
            return;
        }

        // Below a font scale of 1.3 nothing else changes, so every label keeps its system-scaled
        // size.
        if (factor >= 1.3f) {
            if (AppPrefs.scalesAllLabels(this)) {
                wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, wxTitleSize * 1.2f);
                official_website_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, offTitleSize * 1.2f);
                official_website_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, offContentSize * 1.2f);
                // The language labels grow only when the app follows the system language (index 0)
                // and the current locale's language is English.
                if (AppPrefs.getLanguageIndex(this) == 0) {
                    Locale locale = LocaleUtils.getCurrentLocale();
                    if (locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage())){
                        current_language.setTextSize(TypedValue.COMPLEX_UNIT_PX, langContent * 1.2f);
                        language_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, langTitle * 1.2f);
                    }
                }
            } else if (AppPrefs.scalesTitleOnly(this)){
                // Title-only mode enlarges just the follow-account title, leaving its content
                // label at the system-scaled size.
                wechatAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, wxTitleSize * 1.2f);
            }
        }
    }

    /**
     * Single dispatcher for every row registered in initViews; an id that matches no branch only
     * closes the share panel if it is showing.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        // Disables the tapped view for 500 ms so a double tap doesn't open a screen or start a
        // sync twice; the re-enable is posted before any branch runs, so it is scheduled even when
        // the branch finishes the activity.
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 500);
        int id = view.getId();
        if (id == R.id.setting_titlebar_back) {
            finish();
            // The same exit animation as onBackPressed, so both ways out of the screen look alike.
            overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
        } else if (id == R.id.setting_smiling_cloud) {
            // The cloud row needs both a connection and the network grant; without the grant the
            // grant dialog is shown instead of the sync screen.
            if (!HttpRequestHelper.isNetworkAvailable(this)) {
                Toast toast = Toast.makeText(MoreActivity.this, MoreActivity.this.getString(R.string.networkError), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            if (NotesHelper.isNetworkGranted()) {
                runWhenInitialized(this::onSyncLoginGranted);
            } else {
                permissionDialog = GrantUtils.createGrantDialog(this, this);
                // The dialog is shown only while the activity isn't finishing, since showing a
                // dialog on a finishing activity can fail for lack of a valid window.
                if (permissionDialog != null && !this.isFinishing()) {
                    permissionDialog.show();
                }
            }
        } else if ((id == R.id.setting_share) || (id == R.id.setting_google_share)) {
            showShareView();
        } else if (id == R.id.more_check_upgradation) {
            // The update entry also needs the network grant; the channel matched by
            // isOfficialChannel opens the app market, and other channels run the in-app update
            // check.
            if (NotesHelper.isNetworkGranted()) {
                boolean isOfficialChannel = isOfficialChannel();
                if (isOfficialChannel) {
                    openAppMarket();
                } else {
                    checkForUpdate();
                }
            } else {
                permissionDialog = GrantUtils.createGrantDialog(this, this);
                if (permissionDialog != null && !this.isFinishing()) {
                    permissionDialog.show();
                }
            }
        } else if ((id == R.id.setting_switch_language) || (id == R.id.setting_language_bar)) {
            openLanguageSwitch();
        } else if (id == R.id.setting_feedback) {
            openFeedback();
        } else if (id == R.id.setting_law_info) {
            openLawInformation();
        } else if (id == R.id.setting_user_experience) {
            openUserExperience();
        } else if (id == R.id.setting_grade) {
            openAppMarket();
        } else if (id == R.id.setting_footer_switch) {
            openFooterSwitch();
        } else if (id == R.id.setting_text_scale) {
            openTextScale();
        } else if (id == R.id.setting_background_color) {
            openBackgroundColor();
        } else if (id == R.id.setting_markdown_mode) {
            openMarkdownSetting();
        } else if (id == R.id.setting_follow_weixin) {
            showFollowMenu(true);
        } else if (id == R.id.setting_follow_weibo) {
            showFollowMenu(false);
        } else if (id == R.id.setting_follow_website) {
            openOfficialWebsite();
        } else if (id == R.id.sync_notes) {
            // Sync button chain: connection check, then the auto-sync setting, then runtime
            // permissions, then ReleaseInitializer, and only after all of them startSync.
            if (!NetworkUtils
                    .isConnected(getApplicationContext())) {
                ToastHelper.show(R.string.toast_net_error, Toast.LENGTH_SHORT);
            } else {
                boolean autoSyncEnabled = SyncUtils.isAutoSyncEnabled(this);
                // With auto-sync off the user is asked to turn on background data, and no sync
                // starts on this tap.
                if (!autoSyncEnabled) {
                    //开启后台数据
                    NotesHelper.showBackgroundDataDialog((Activity) this, (DialogInterface.OnDismissListener) null);
                } else {
                    syncHelper.checkPermissions(this, new PermissionCheckActivity.PermissionResultCallback() {
                        @Override
                        public void onRequestPermissionsResult(boolean grantedAllPermission) {
                            // If any permission is denied, nothing else happens on this tap and
                            // the button keeps its current state.
                            if (grantedAllPermission) {
                                ReleaseInitializer initializer = ReleaseInitializer.getInstance();
                                if (initializer.isInited()) {
                                    startSync();
                                } else {
                                    String deviceId = AppLogDeviceIdAgent.getInstance().getDid();
                                    // With a device id already known, init runs with that id and
                                    // sync starts at once; otherwise the registered callback
                                    // starts sync when the initializer reports success, or shows a
                                    // network toast on failure.
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        initializer.init(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
                                        startSync();
                                    } else {
                                        initializer.setInitCallback(new DeviceIdCollector.DeviceIdCallback() {
                                            @Override
                                            public void onSuccess() {
                                                startSync();
                                            }

                                            @Override
                                            public void onFailure() {
                                                Toast.makeText(MoreActivity.this, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.setting_encryption) {
            // Without the network grant this tap has no effect.
            if (NotesHelper.isNetworkGranted()) {
                runWhenInitialized(this::onEncryptionGranted);
            }
        } else {
            // Any other id only closes the share panel, and only if it is showing.
            if (shareView.isShowing()) {
                shareView.dismiss();
            }
        }
    }

    /**
     * Method references to this and onEncryptionGranted are what runWhenInitialized defers until
     * the initializer is ready.
     */
    private void onSyncLoginGranted() {
        openMainSync();
    }

    private void onEncryptionGranted() {
        openNotesEncryption();
    }

    /**
     * Passes the back-animation pair as an int array extra plus a fixed origin tag, then applies
     * the forward slide for the new screen.
     */
    private void openMainSync() {
        Intent intent = new Intent(getApplicationContext(), MainSyncActivity.class);
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[]{R.anim.left_in, R.anim.right_out});
        intent.putExtra("smartisan_origin_app_tag", "login_sync");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * do something after initialized
     */
    private void runWhenInitialized(final Runnable runnable) {
        // Runs the action at once if the initializer is ready; otherwise it registers a callback
        // and starts init with the current device id, so the action runs on success and a network
        // toast appears on failure.
        final ReleaseInitializer initializer = ReleaseInitializer.getInstance();
        CommonLog.debug("initter.isInited(): " + initializer.isInited());
        if (initializer.isInited()) {
            runnable.run();
        } else {
            // The callback is registered before init is called, so it is already in place whenever
            // init reports back.
            initializer.setInitCallback(new DeviceIdCollector.DeviceIdCallback() {
                @Override
                public void onSuccess() {
                    runnable.run();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(MoreActivity.this, getString(R.string.networkError), Toast.LENGTH_SHORT)
                            .show();
                }
            });
            initializer.init(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
        }
    }

    /**
     * Uses the same slide-down exit animation as the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared sync manager before the superclass teardown, then destroys the
        // product view, unregisters stateListener and clears the static instance, so neither the
        // listener nor getInstance keeps this activity.
        CloudSyncManager.getInstance().release();
        super.onDestroy();
        if (moreProductView != null) {
            moreProductView.destroy();
        }
        loginStateManager.removeListener(stateListener);
        currentActivity = null;
    }

    /**
     * Shows the installed versionName with a leading v, for example versionName 3.2.1 gives
     * v3.2.1; if the package lookup fails the text keeps its layout value.
     */
    private void showVersion() {
        TextView versionTxt = (TextView) findViewById(R.id.setting_version_txt);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionTxt.setText("v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 shows the follow-system label, and any other index shows the entry at that position
     * in language_current. The array is read before that check, so the index must be a valid
     * position in the array even when it is 0.
     */
    private void updateLanguageLabel(int index) {
        Resources res = getResources();
        String languageFollowSys = res.getString(R.string.language_system_txt);

        String[] Languages = res.getStringArray(R.array.language_current);
        String currentLanguage = Languages[index];
        boolean languageChanged = index == 0;
        String display = languageChanged ? languageFollowSys : currentLanguage;
        current_language.setText(display);
    }

    /**
     * Derives the account text, the sync button and the stored logged-in flag from the account
     * manager. Signed in with sync on: the button is disabled with the syncing label while a
     * manual sync runs or the feature is disabled, and enabled otherwise. Signed out: the account
     * text is hidden and the button is disabled with the normal label.
     */
    private void adjustLoginView() {
        // With no account manager the user is stored as signed out, and the views keep whatever
        // they showed before.
        if (accountManager == null) {
            AppPrefs.setLoggedIn(this, false);
            return;
        }
        if (accountManager.hasAccount()) {
            cloudAccountText.setVisibility(View.VISIBLE);
            cloudAccountText.setText(getAccountDisplayName());
            boolean autoSyncEnabled = accountManager.isSyncEnabled(3);
            if (autoSyncEnabled) {
                boolean manualSyncing = CloudSyncManager.getInstance().isSyncing();
                if (manualSyncing || NotesHelper.isFeatureDisabled()) {
                    setSyncButtonState(false, true);
                } else {
                    setSyncButtonState(true, false);
                }
            } else {
                setSyncButtonState(true, false);
            }
            AppPrefs.setLoggedIn(this, true);
        } else {
            // INVISIBLE keeps the account text's layout space, so the row height stays the same
            // between signed-in and signed-out states.
            cloudAccountText.setVisibility(View.INVISIBLE);
            setSyncButtonState(false, false);
            AppPrefs.setLoggedIn(this, false);
        }

    }

    /**
     * enabled controls taps and syncing only picks the label, so the two are independent: (false,
     * false) for signed out, (false, true) while syncing, (true, false) when idle.
     */
    private void setSyncButtonState(boolean enabled, boolean syncing) {
        syncNotesButton.setEnabled(enabled);
        boolean value = syncing;
        if (value) {
            syncNotesButton.setText(R.string.syning_notes);
        } else {
            syncNotesButton.setText(R.string.sync_notes);
        }
    }

    private void updateWeiboName() {
        ((TextView) findViewById(R.id.follow_weibo_name)).setText(getWeiboHandle());
    }

    private String getWeiboHandle() {
        String weibo = getResources().getString(R.string.follow_weibo_content);
        String handle = null;
        if (!TextUtils.isEmpty(weibo)) {
            handle = "@" + weibo;
        }
        return handle;
    }

    /**
     * Records the event, marks the button as syncing, installs a callback on the shared
     * CloudSyncManager and starts sync with the application object. When there is no connection,
     * the button is reset and a toast is shown.
     */
    private void startSync() {
        Tracker.track("sync_notes");
        setSyncButtonState(false, true);
        if (!NetworkUtils.isConnected(this)) {
            setSyncButtonState(true, false);
            ToastHelper.show(R.string.toast_net_error, Toast.LENGTH_SHORT);
        }
        // Each handler checks the static currentActivity rather than this instance, then posts its
        // UI change through the sync button so it runs on the UI thread.
        CloudSyncManager.getInstance().setSyncCallback(new NotesApplication.LoadCallback() {
            @Override
            public void onStart() {
                if (MoreActivity.currentActivity != null && !MoreActivity.currentActivity.isFinishing()) {
                    MoreActivity.this.syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            MoreActivity.this.setSyncButtonState(false, true);
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                DebugLog.log("Setting sync success");
                if (MoreActivity.currentActivity != null && !MoreActivity.currentActivity.isFinishing()) {
                    MoreActivity.this.syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            MoreActivity.this.setSyncButtonState(true, false);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String errorCode) {
                DebugLog.log("Setting sync fail, errorCode:" + errorCode);
                if (MoreActivity.currentActivity != null && !MoreActivity.currentActivity.isFinishing()) {
                    MoreActivity.this.syncNotesButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error codes choose the reaction: 1010 shows the sync error dialog,
                            // 1602 and 1225 show the sync limit dialog, and 429 or any other code
                            // is only logged. The button is re-enabled in every case.
                            if ("1010".equals(errorCode)) {
                                NotesHelper.showSyncErrorDialog((Activity) MoreActivity.currentActivity, (DialogInterface.OnDismissListener) null);
                            } else if ("1602".equals(errorCode) || "1225".equals(errorCode)) {
                                NotesHelper.showSyncLimitDialog(MoreActivity.currentActivity, null);
                            } else if (TextUtils.equals(errorCode, "429")) {
                                CommonLog.error("sync fail, too many requests.");
                            } else {
                                CommonLog.error("sync fail for unkown reason:" + errorCode + ", trace:" + CommonLog.getStackTrace());
                            }
                            MoreActivity.this.setSyncButtonState(true, false);
                        }
                    });
                }
            }
        });
        CloudSyncManager.getInstance().startSync(application);
    }

    private void showShareView() {
        shareView.show();
    }


    /**
     * The new label is picked up later by onResume, which rereads the language index.
     */
    private void openLanguageSwitch() {
        Intent intent = new Intent();
        intent.setClass(this, SwitchLanguageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Uses the settings title as back text only when that string is non-empty; theme, app name,
     * package and back-animation extras are always passed.
     */
    private void openFeedback() {
        String settingName = null;
        Resources res = getResources();
        if (res != null) {
            settingName = res.getString(R.string.title_activity_setting);
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RlsFeedbackActivity.class);
        intent.putExtra("theme_style", "light");
        intent.putExtra("app_name", getString(R.string.app_name));
        intent.putExtra("package_name", getPackageName());
        if (!TextUtils.isEmpty(settingName)) {
            intent.putExtra("back_text", settingName);
        }
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[]{R.anim.left_in, R.anim.right_out});
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Like the other plain launchers here, it starts its screen and applies the right-in/left-out
     * slide used for forward navigation in this class.
     */
    private void openLawInformation() {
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

    /**
     * Fallback for openAppMarket that opens the store's web page for this package; if no app
     * handles it, the exception is only logged.
     */
    private void openGooglePlay() {
        String mUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Uri uri = Uri.parse(mUrl);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mIntent);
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

    /**
     * Text size changes made on that screen reach the labels here only when adjustTextScale runs
     * again, which happens in onCreate.
     */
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

    private void openMarkdownSetting(){
        Intent intent = new Intent(this, RlsSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Setting the action string and the data separately gives the same intent as the ACTION_VIEW
     * constructor used in openBeianWebsite.
     */
    private void openOfficialWebsite() {
        Uri uri = Uri.parse("http://www.company.example");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    private void openNotesEncryption() {
        Intent intent;
        intent = new Intent();
        intent.setClass(this, NotesEncryptionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Builds a fresh menu on each tap with the copy action and the title for the chosen account;
     * actionMenu is a field so the negative button's listener can reach it to dismiss it.
     */
    private void showFollowMenu(boolean isWechat) {
        actionMenu = new NotesActionMenu(this);
        List<NotesActionMenu.ActionItem> actions = buildFollowActions(isWechat);
        actionMenu.addActionItem(actions);
        if (isWechat) {
            actionMenu.setMenuTitle(R.string.follow_dialog_weixin_title_text);
        } else {
            actionMenu.setMenuTitle(R.string.follow_dialog_weibo_title_text);
        }

        actionMenu.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
            }
        });
        actionMenu.show();
    }

    /**
     * Targets the store app's activity by explicit class name for a market URI; if that activity
     * is not installed, ActivityNotFoundException sends the user to the web page in
     * openGooglePlay.
     */
    private void openAppMarket() {
        String mUrl = "market://details?id=" + getPackageName();
        Uri uri = Uri.parse(mUrl);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            openGooglePlay();
        }
    }

    /**
     * Reads the integer AppChannel meta-data and compares it with 101; a failed package lookup
     * leaves the value at -1, which returns false.
     */
    private boolean isOfficialChannel() {
        int channel = -1;
        try {
            ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appinfo != null) {
                channel = (Integer) appinfo.metaData.get("AppChannel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel == 101;
    }

    /**
     * Runs the update check, swapping the version text for a progress bar while the check
     * continues and back when it completes. The two views are looked up when the anonymous status
     * object is created, which happens after initViews.
     */
    private void checkForUpdate() {
        UpdateManager.checkUpdate(this, true, new AutoUpdateUtilsCompat
                .UpdateStatus() {

            TextView mVersionNameView = (TextView) findViewById(R.id.setting_version_txt);
            ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

            @Override
            public void checkContinue() {
                mVersionNameView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void checkComplete() {
                mVersionNameView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns a one-item list holding a copy action that puts the account text,
     * follow_weixin_content or the handle from getWeiboHandle, on the clipboard with the label
     * Notes and then shows a toast.
     */
    protected List<NotesActionMenu.ActionItem> buildFollowActions(boolean isWechat) {
        final String text;
        if (isWechat) {
            text = getResources().getString(R.string.follow_weixin_content);
        } else {
            text = getWeiboHandle();
        }
        List<NotesActionMenu.ActionItem> actions = new ArrayList<NotesActionMenu.ActionItem>();
        actions.add(new NotesActionMenu.ActionItem(R.string.follow_dialog_coyp_text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);// 获取系统剪贴板
                cm.setPrimaryClip(ClipData.newPlainText("Notes", text));
                String copyText = getResources().getString(R.string.follow_dialog_coyp_toast_text);
                Toast toast = Toast.makeText(MoreActivity.this, copyText, Toast.LENGTH_SHORT);
                toast.show();
            }
        }));
        return actions;
    }

    /**
     * Falls back from nickname to email to phone number, skipping empty values; it returns null
     * when there is no manager or no user. Example: an empty nickname with an email set returns
     * the email, and the phone value is returned even if it is empty.
     */
    private String getAccountDisplayName() {
        String display = null;
        if (accountManager != null) {
            UserInfo user = accountManager.getAccount();
            if (user != null) {
                display = user.getNickname();
                if (TextUtils.isEmpty(display)) {
                    display = user.getEmail();
                    if (TextUtils.isEmpty(display)) {
                        display = user.getCellphone();
                    }
                }
            }
        }
        return display;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission tip is dismissed first, then the superclass and the shared
        // PermissionUtils each receive the result.
        PermissionTipHelper.dismissTip();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Returns the layout root as the parent the base class uses for permission description views.
     */
    @Override
    public ViewGroup getPermissionDescParent() {
        return (ViewGroup) findViewById(R.id.root);
    }

    /**
     * Always true, so the base class's check is on for this screen.
     */
    @Override
    public boolean shouldCheckMustPermissionAfterAgreeAgent() {
        return true;
    }
}
