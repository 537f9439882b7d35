/*
 * Performs device registration as a retrying task. On construction it reads the last successful
 * register time from preferences, clearing it when the current install result lacks a session or
 * device id. doRegister builds a request from the header provider's base header, posts it, and
 * passes the JSON reply to the handler. On success it stores the current time. The retry schedule
 * and the re-register interval are chosen from the header provider's retry strategy and the resume
 * state. Register-event statistics are updated around the request and on errors.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResumeSource;
import unnamed.IdGenerator;
import unnamed.JsonHandler;
import unnamed.UcLoginDetailEvent;
import unnamed.InstallHeader;
import unnamed.StatsManager;
import unnamed.PreferencesHelper;
import unnamed.IdProvider3;
import unnamed.ServiceRegistry;

class RegisterTask extends RetryTask
{

    /**
     * Strategy 0 retries quickly at first: 100, then 15000, rising to 540000, for 1615100 in total
     * across ten retries.
     */
    private static final long RETRY_DELAYS_0[] = {
        100L, 15000L, 20000L, 20000L, 60000L, 60000L, 180000L, 180000L, 540000L, 540000L
    };
    private static final long RETRY_DELAYS_1[] = {
        180000L, 360000L, 540000L, 540000L, 900000L, 1800000L
    };
    /**
     * Package-visible, unlike the other two schedules; used for strategy 2.
     */
    static final long RETRY_DELAYS_2[] = {
        10000L, 30000L, 60000L, 120000L, 120000L, 120000L, 180000L, 180000L
    };
    private final InstallHeader headerProvider;
    private final InstallConfig installConfig;
    private final ResumeSource registerStrategy;
    private final ServerConfig prefsProvider;
    private final JsonHandler registerResponseHandler;
    private final IdProvider3 registerMonitor;

    RegisterTask(InstallConfig config, InstallHeader headerProvider, ServerConfig prefsProvider, ResumeSource registerStrategy)
    {
        super(config.getAppId(), config, readRegisterTime(config.getContext(), config, headerProvider, prefsProvider));
        this.headerProvider = headerProvider;
        installConfig = config;
        this.registerStrategy = registerStrategy;
        this.prefsProvider = prefsProvider;
        // Same object as headerProvider, used through its response-handling role.
        registerResponseHandler = headerProvider;
        // Looked up by the config id string and handed to the response handler on each register
        // reply.
        registerMonitor = ServiceRegistry.getService(IdProvider3.class, String.valueOf(config.getId()));
    }

    // The stored register time is reset when the current install result lacks valid ids.
    private static long readRegisterTime(Context context, InstallConfig config, InstallHeader headerProvider, ServerConfig prefsProvider)
    {
        long registerTime = 0L;
        // Without preferences there is no stored time, so the task starts from 0.
        if(prefsProvider == null)
            return 0L;
        SharedPreferences prefs = prefsProvider.getPreferences(config);
        if(prefs == null)
            return 0L;
        long time = prefs.getLong("register_time", 0L);
        InstallResult result = headerProvider.getInstallResult();
        // Example: a stored time of 5000 with a missing device id writes 0 back and returns 0. If
        // the stored time is already 0, the else branch returns 0 without a write.
        if((result == null || !InstallUtils.hasNonZeroValue(result.getSessionId()) || !InstallUtils.hasNonZeroValue(result.getDeviceId())) && time != 0L)
        {
            prefs.edit().putLong("register_time", 0L).apply();
            return registerTime;
        } else
        {
            return time;
        }
    }

    @Override
    protected long getRegisterInterval()
    {
        if(registerStrategy.isResumed())
            return 21600000L;
        else
            return 43200000L;
    }

    @Override
    protected long[] getRetryDelays()
    {
        long delays[];
        switch(headerProvider.getRetryStrategy())
        {
        case 1:
            delays = RETRY_DELAYS_1;
            break;

        // Unknown strategy values are reported and fall back to the strategy-1 schedule.
        default:
            Logger2.reportUnexpected(null);
            delays = RETRY_DELAYS_1;
            break;

        case 0:
            delays = RETRY_DELAYS_0;
            break;

        case 2:
            delays = RETRY_DELAYS_2;
            break;
        }
        return delays;
    }

    @Override
    protected boolean doRegister()
        throws JSONException
    {
        Logger2.info("Register#doRegister");
        JSONObject result = sendRegisterRequest();
        if(Logger2.isDebugEnabled())
            Logger2.info((new StringBuilder()).append("Register#doRegister result = ").append(result).toString());
        // A null reply, from a failed post or an empty header, counts as an unsuccessful attempt.
        if(result != null)
        {
            boolean registered = registerResponseHandler.handle(result, prefsProvider, registerMonitor);
            if(registered)
                saveRegisterTime(System.currentTimeMillis());
            return registered;
        }
        return false;
    }

    private void saveRegisterTime(long time)
    {
        SharedPreferences prefs = prefsProvider.getPreferences(installConfig);
        if(prefs != null)
            prefs.edit().putLong("register_time", time).apply();
    }

    protected JSONObject sendRegisterRequest()
        throws JSONException
    {
        // Stays null if the post throws, so the finally block records a null result.
        JSONObject result = null;
        JSONObject jsonObject = buildRegisterHeader();
        if (jsonObject == null) {
            return null;
        } else {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("header", jsonObject);
            jsonObj.put("magic_tag", "ss_app_log");
            jsonObj.put("_gen_time", System.currentTimeMillis());
            if (Logger2.isDebugEnabled()) {
                Logger2.info((new StringBuilder()).append("register request header = ").append(jsonObj).toString());
            }

            // Each request gets a fresh req_id query parameter appended to the configured register
            // URL.
            String url = Uri.parse(prefsProvider.getConfig().getRegisterUrl()).buildUpon().appendQueryParameter("req_id", IdGenerator.nextId()).build().toString();
            // The syncing flag is always cleared in the finally block, even if the post throws.
            RequestSyncState.getInstance().setSyncing(true);

            // True only when the header already carries both a device_id and an install_id. It is
            // passed only to the Context-based post.
            boolean hasValue = !TextUtils.isEmpty(jsonObject.optString("device_id")) && !TextUtils.isEmpty(jsonObject.optString("install_id"));

            try {
                UcLoginDetailEvent event = StatsManager.getInstance().getRegisterEvent(installConfig.getId());
                if (event != null) {
                    event.markStart();
                }

                NetworkClient client = installConfig.getNetworkClient();
                result = client != null ? NetworkClient.post(client, url, jsonObj, installConfig.getCustomHeaders(), installConfig.getCookies())
                        : NetworkClient.post(installConfig.getContext(), url, jsonObj, installConfig.getCustomHeaders(), installConfig.getCookies(), hasValue);

                if (event != null) {
                    // Skipped if the post throws, leaving the event started but not ended.
                    event.markEnd();
                }
            } finally {
                RequestSyncState.getInstance().setSyncing(false);
                // Records the sent header together with the reply, or null, for every attempt that
                // reaches the post.
                StatsManager.record(installConfig, jsonObject, result);
            }
        }
        
        return result;
    }

    JSONObject buildRegisterHeader()
    {
        JSONObject header = headerProvider.getBaseHeader();

        JSONObject jsonObject = new JSONObject();
        // Copies the base header into a new object so fillHeader does not modify the provider's
        // own header.
        InstallUtils.mergeJson(jsonObject, header);
        headerProvider.fillHeader(jsonObject, prefsProvider);
        return jsonObject;
    }

    @Override
    protected void onRegisterError(int i)
    {
        UcLoginDetailEvent event = StatsManager.getInstance().getRegisterEvent(config.getId());
        if(event != null)
            event.setRetryCount(i);
    }

    @Override
    protected void markFirstRegister()
    {
        UcLoginDetailEvent event = StatsManager.getInstance().getRegisterEvent(installConfig.getId());
        SharedPreferences sharedpreferences = PreferencesHelper.getPreferences(installConfig.getContext(), installConfig);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        // The flag is written at most once per preferences store, so only the first successful
        // register marks the event as first.
        if(!sharedpreferences.getBoolean("is_first_register_for_app", false) && editor != null)
        {
            editor.putBoolean("is_first_register_for_app", true);
            editor.apply();
            event.setFirst(true);
        }
        // The register event is cleared after this, whether or not it was marked first.
        StatsManager.clearEvent(installConfig);
    }

    @Override
    protected void setSyncEnabled(boolean result)
    {
        StatsManager.getInstance().getRegisterEvent(installConfig.getId()).setResult(result);
    }

    @Override
    protected boolean needRetry() { return true; }

    @Override
    protected String getTag() { return "r"; }

    @Override
    public boolean isRecoverable()
    {
        return true;
    }
}
