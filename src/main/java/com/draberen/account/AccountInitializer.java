/*
 * Sets up account token handling and account sync once per process through a lazily created
 * singleton. init runs initAccount and then initSync. initAccount registers API host prefixes,
 * requests a refresh and sets a timeout, configures and starts the token manager, and installs an
 * enabled supplier. initSync hands a fixed hourly sync configuration to AccountSyncManager and
 * takes the install id from AppLogHelper.
 */
package com.draberen.account;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.account.sync.AccountSyncManager;
import com.draberen.applogdeviceid.AppLogHelper;
import com.ss.android.TimeoutConfig;
import com.ss.android.account.token.TokenInterceptor;
import com.ss.android.token.TokenConfig;
import com.ss.android.token.TokenManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountService;
import unnamed.AccountClient;
import unnamed.ApiFactory;
import unnamed.ApiHosts;
import unnamed.AppContext;
import unnamed.BridgeHostImpl;
import unnamed.TaskRunner;

public class AccountInitializer {
    private static AccountInitializer sInstance;
    private volatile boolean mInitialized = false;

    private AccountInitializer() {
    }

    public static AccountInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new AccountInitializer();
        }
        return sInstance;
    }

    /**
     * Only initAccount is guarded by mInitialized, so initSync runs again on each call to init.
     */
    public void init(Context context) {
        initAccount(context);
        initSync(context);
    }

    public void initAccount(Context context) {
        Log.d("Account", "initAccount,isInit:" + mInitialized);
        // mInitialized is set only at the very end, so if an earlier step throws outside the try
        // block, the next call repeats the whole setup.
        if (mInitialized) {
            return;
        }
        AppContext.setBridgeHost(new BridgeHostImpl(context));

        // 设置Api前缀
        List<String> preFixList = new ArrayList();
        preFixList.add("snsdk.com");
        preFixList.add("i.snssdk.com");
        preFixList.add(ApiHosts.HOST);
        preFixList.add(ApiHosts.BACKUP_HOST);
        // DEVICE_BIND_HOST is added only when it is not already present, which keeps it from
        // appearing twice when it equals one of the earlier entries.
        if (!preFixList.contains(ApiHosts.DEVICE_BIND_HOST)) {
            preFixList.add(ApiHosts.DEVICE_BIND_HOST);
        }
        TokenManager.addTokenKeys(preFixList);

        AccountService accountService = AccountClient.getService(context);
        try {
            // The timeout config (10 * 60 * 1000 = 600000 ms, ten minutes) sits in the same try
            // block, so it is set only when requestRefresh does not throw.
            accountService.requestRefresh("polling");
            TimeoutConfig timeoutConfig = new TimeoutConfig();
            timeoutConfig.setTimeoutMillis(10 * 60 * 1000L);
            AppContext.setTimeoutConfig(timeoutConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token manager refreshes every 600000 ms and uses the same host list that was
        // registered with addTokenKeys. Its test-mode provider always answers false.
        final TokenConfig tokenConfig = new TokenConfig()
                .setUpdateInterval(10 * 60 * 1000L)
                .setTestModeProvider(() -> {
                    return isTestMode();
                })
                .setHostList(preFixList)
                .setBeatHost(ApiHosts.BASE_URL);

        // token服务初始化
        ApiFactory.register(new TokenInterceptor());
        TokenManager.init(context, tokenConfig);

        // The supplier reads isSyncEnabled each time it is asked, and that method currently
        // returns false.
        AppContext.setEnabledSupplier(() -> {
            return isSyncEnabled();
        });

        mInitialized = true;
    }

    private void initSync(Context context) {
        // The 3600-second value given to the sync adapter matches getSyncIntervalSeconds below, an
        // interval of one hour.
        AccountSyncManager.getInstance().setupSyncAdapter(context, 3600L);
        AccountSyncManager.getInstance().init(new AccountSyncManager.SyncConfig() {
            @Override
            public void runInBackground(Runnable runnable) {
                // Sync work runs on TaskRunner rather than on the calling thread.
                TaskRunner.execute(runnable);
            }

            @Override
            public long getSyncIntervalSeconds() {
                return 3600L;
            }

            @Override
            public boolean isAutoSyncEnabled() {
                return true;
            }

            @Override
            public String getInstallId() {
                // Reads the install id that AppLogHelper takes from AppLog.
                return AppLogHelper.getInstallId();
            }
        });
    }

    private static boolean isSyncEnabled() {
        return false;
    }

    private static boolean isTestMode() {
        return false;
    }
}
