/*
 * Runs one event instance: each incoming event is stamped by the Session, passed through the
 * instance's receiver, queued, and followed by a send on the single worker thread. A send waits
 * until the instance is started and enabled and a device id exists, snapshots the queue, groups
 * the events by kind into one JSON pack, gzips it when encryption is on and posts it. Events leave
 * the queue only after a reply whose message is success. A separate daemon scheduler runs the
 * config worker when due and refreshes the sampling monitor from the kept config, rescheduling
 * itself every time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.applog.UserInfoProvider;
import com.bytedance.applog.monitor.MonitorKey;
import com.bytedance.applog.monitor.MonitorState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance's engine: events are stamped with the session and user, checked, queued, and, once
 * the instance is started and the device registered, uploaded in one pack
 * ({magic_tag, header, event_v3: [...], launch..., _gen_time}) to the log server; a pack stays
 * queued until the server answers "success". Network work runs on the instance's worker thread.
 */
public class AppRuntime {
    static final String DEFAULT_HOST = "https://log.install-service.example";
    static final String DEFAULT_SEND_URL = "https://log.install-service.example" + UriConfig.APP_LOG_PATH;

    private final AppLogInstance appLog;
    private final ConfigStore store;
    private final HeaderManager header;
    private final InstallService install;
    private final Session session = new Session();
    /**
     * Shared between callers of receive and the worker; every access locks the list itself.
     */
    private final List<BaseEvent> queue = new ArrayList<>();
    /**
     * One thread, so sends never overlap and each sees the queue left by the previous one.
     */
    private final ExecutorService worker;
    /**
     * Replaced by the config thread and read by other threads, hence volatile.
     */
    private volatile SamplingMonitor statsRecorder;
    private final ConfigWorker configWorker;
    private final ScheduledExecutorService configScheduler;

    public AppRuntime(AppLogInstance appLog, ConfigStore store, HeaderManager header, InstallService install,
                      Object runtimeOption, PendingEventCache pending) {
        this.appLog = appLog;
        this.store = store;
        this.header = header;
        this.install = install;
        this.worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "applog_" + appLog.getAppId()));
        this.configWorker = new ConfigWorker(this);
        this.configScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "applog_config_" + appLog.getAppId());
            thread.setDaemon(true);
            return thread;
        });
        pending.drainTo(this);
        // The first config check runs right away on the config thread; it then reschedules itself.
        configScheduler.execute(this::checkConfig);
    }

    public AppLogInstance getAppLog() {
        return appLog;
    }

    public Context getContext() {
        return appLog.getContext();
    }

    public Session getSession() {
        return session;
    }

    public Session getAccountState() {
        return session;
    }

    public String getSessionKey() {
        return header.getSessionId();
    }

    public SamplingMonitor getStatsRecorder() {
        return statsRecorder;
    }

    /** Uploads what is queued (when started and registered). */
    public void start() {
        worker.execute(this::send);
    }

    public void flush(String reason, boolean now) {
        worker.execute(this::send);
    }

    public void receive(BaseEvent event) {
        // Stamped before the receiver decides, so rejected events still use up an index: of three
        // events with the second rejected, the queued ones carry 1 and 3.
        session.process(event);
        if (!appLog.getEventReceiver().accept(event)) {
            return;
        }
        synchronized (queue) {
            queue.add(event);
        }
        // Observers hear of the event only once it is queued.
        appLog.getEventProcessor().notifyObservers(event);
        worker.execute(this::send);
    }

    /** Events in their IPC JSON form (from another instance or process). */
    public void receiveEvents(String[] events) {
        for (String json : events) {
            BaseEvent event = BaseEvent.fromIpcJson(json);
            // Strings that fromIpcJson cannot turn into an event are skipped.
            if (event != null) {
                receive(event);
            }
        }
    }

    private String sendUrl() {
        InitConfig config = store.getConfig();
        UriConfig uri = config == null ? null : config.getUriConfig();
        // Uses the first configured send URL; a missing config, a null array or an empty array
        // falls back to the default.
        if (uri != null && uri.getSendUrls() != null && uri.getSendUrls().length > 0) {
            return uri.getSendUrls()[0];
        }
        return DEFAULT_SEND_URL;
    }

    /**
     * Picks the pack key: launch events under launch, misc and data events under log_data, legacy
     * events under event, the rest under event_v3.
     */
    private static String category(BaseEvent event) {
        if (event instanceof LaunchEvent) {
            return "launch";
        } else if (event instanceof MiscEvent || event instanceof DataEvent) {
            return "log_data";
        } else if (event instanceof LegacyEvent) {
            return "event";
        }
        return "event_v3";
    }

    private void send() {
        if (!appLog.isStarted() || !appLog.isEnabled() || TextUtils.isEmpty(install.getDeviceId())) {
            // Kept until the instance is started and the device registered.
            return;
        }
        List<BaseEvent> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // Copied under the lock so the network call runs without it and new events can still
            // be queued meanwhile.
            batch = new ArrayList<>(queue);
        }
        long begin = System.currentTimeMillis();
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", header.getHeader());
            // Events of one kind share an array created on first use; two custom events and a
            // launch give event_v3 with two entries and launch with one.
            for (BaseEvent event : batch) {
                String key = category(event);
                JSONArray list = body.optJSONArray(key);
                if (list == null) {
                    list = new JSONArray();
                    body.put(key, list);
                }
                list.put(event.toPackJson());
            }
            body.put("_gen_time", begin);
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            // Only gzip is applied here, marked by the Content-Encoding header.
            if (appLog.isEncryptEnabled()) {
                headers.put("Content-Encoding", "gzip");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                    gz.write(data);
                }
                data = bos.toByteArray();
            }
            String reply = appLog.getNetworkClient().postBytesWithHeaders(sendUrl(), data, headers);
            // A reply that is null or not JSON throws and is caught below; any other message keeps
            // the batch for the next send.
            if ("success".equals(new JSONObject(reply).optString("message"))) {
                synchronized (queue) {
                    // Removes only the sent events, so those queued during the upload stay for the
                    // next pack.
                    queue.removeAll(batch);
                }
                // Only successful packs are recorded, with their time from build to reply.
                appLog.getMonitor().record(MonitorKey.pack, MonitorState.success, System.currentTimeMillis() - begin);
            }
        } catch (Exception e) {
            appLog.getLogger().warn("upload failed, events kept: {}", e);
        }
    }

    /**
     * The user the events are stamped with: the user id set on the instance, or the odin user the
     * account SDK gave (odinFlag 0 while it is the current one).
     */
    public class Session {
        public volatile long userId;
        public volatile long odinUserId;
        public volatile int odinFlag;
        /**
         * Counts the events stamped by this runtime; the first one gets 1.
         */
        private volatile long eventIndex;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getUserIdValue() {
            return userId;
        }

        /** Stamps the event with this session, its index and the user. */
        public void process(BaseEvent event) {
            // The session id is read from the header for each event, so events follow whatever
            // session the header holds at that moment.
            event.sessionId = header.getSessionId();
            event.teaEventIndex = ++eventIndex;
            event.userId = userId;
            UserInfoProvider user = appLog.getUserInfo();
            if (user != null) {
                event.userUniqueId = user.getUserUniqueId();
            }
            // The ab version is set only when the instance has an ab config.
            if (appLog.getAbConfig() != null) {
                event.abVersion = appLog.getAbConfig().getAbSdkVersion();
            }
        }
    }

    public ConfigStore getConfigStore() {
        return store;
    }

    public HeaderManager getHeaderInfo() {
        return header;
    }

    /** The instance's hosts: the init config's, else the default log host. */
    public UriConfig getNetworkConfig() {
        InitConfig config = store.getConfig();
        UriConfig uri = config == null ? null : config.getUriConfig();
        return uri != null ? uri : UriConfig.createByDomain(DEFAULT_HOST, null);
    }

    /** The event filter the fetched config describes (null: none). */
    public void applyConfig(AbstractEventFilter filter) {
        appLog.setDataBridge(filter);
    }

    /**
     * Runs the config worker when due (once the instance is started and the device registered, as
     * uploads wait for them), takes the sampling rules of the kept config, and checks again when
     * the next fetch is due.
     */
    private void checkConfig() {
        // The next check defaults to one second from now, used when the worker is not due or the
        // pass fails.
        long next = System.currentTimeMillis() + 1000;
        try {
            if (appLog.isStarted() && header.isValid() && configWorker.shouldRun()) {
                next = configWorker.computeNextDelay(0);
            }
            // The sampling monitor is rebuilt from the kept config on every pass that finds
            // sampling_config in it.
            JSONObject kept = store.getLogback();
            if (kept != null && kept.has("sampling_config")) {
                statsRecorder = SamplingMonitor.create(this, kept.optString("sampling_config"));
            }
        } catch (Throwable e) {
            appLog.getLogger().warn("config check failed", e);
        }
        // Scheduled outside the try so a failure still leads to another check; the delay is never
        // under one second.
        configScheduler.schedule(this::checkConfig, Math.max(next - System.currentTimeMillis(), 1000), TimeUnit.MILLISECONDS);
    }
}
