/*
 * Defines the base for analytics event records and moves them through three forms. The first is a
 * SQLite row: getColumns, createTableSql, writeToValues and readFromCursor must all keep the same
 * column order. The second is an inter-process JSON object: toIpcJson tags it with the event name
 * under k_cls, and fromIpcJson copies the matching prototype from a lazily built name map and
 * refills it with loadFromJson. The third is the upload payload: toPackJson sets timeString and
 * then calls the subclass's toJsonData. The date formatter and the prototype map are static and
 * shared by every instance.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent implements Cloneable {

    /**
     * Locale.US keeps the formatted digits and separators ASCII on any device locale; formatTime
     * uses this pattern, for example "2000-01-02 03:04:05".
     */
    private static final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
    /**
     * The map is built by createEventMap and keyed by getEventName; fromIpcJson only ever copies
     * its entries and never hands them out directly.
     */
    private static final LazyValue<HashMap<String,BaseEvent>> eventClassMap=new LazyValue<HashMap<String, BaseEvent>>() {
        @Override
        protected HashMap<String, BaseEvent> create(Object... args) {
            return createEventMap();
        }
    };
    public long localTimeMs;
    protected String appId;

    public long teaEventIndex;
    public String localEventId;
    public long userId;
    public long uid;
    public String sessionId;
    public String userUniqueId;
    public String abVersion;
    public int userType=0;
    public int netType;
    public int userIsLogin=0;
    public int userIsAuth=0;

    /**
     * The default of -1 matches the fallback that loadFromJson uses when "priority" is absent from
     * the JSON.
     */
    int priority=-1;
    int forward=0;
    String timeString;
    protected List<String> tagList;
    /**
     * Filled from the "_id" column by readFromCursor and reset to 0 by loadFromJson; writeToValues
     * never writes it, so the autoincrement key is left to SQLite.
     */
    long rowId;

    public BaseEvent() {
        setLocalTimeMs(0L);
        // getEventName is called here, before any subclass field initialisers have run, so an
        // override must not depend on its own instance fields.
        tagList=Collections.singletonList(getEventName());
        // An id is assigned at construction only when isIdGenerationEnabled returns false;
        // otherwise localEventId stays null until copy or loadFromJson sets it.
        if (!ConfigRegistry.isIdGenerationEnabled()) {
            localEventId= com.bytedance.applog.util.AppLogUtils.newEventId();
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId=appId;
    }

    public void setLocalTimeMs(long localTimeMs) {
        // Zero means "now", so both the constructor's setLocalTimeMs(0L) and any caller passing 0
        // get the current wall-clock time.
        this.localTimeMs=localTimeMs==0L?System.currentTimeMillis():localTimeMs;
    }

    abstract String getEventName();

    /**
     * Registers the four built-in types and then those from createEventTypes; a later put under an
     * existing name replaces the earlier prototype.
     */
    public static HashMap<String,BaseEvent> createEventMap() {
        HashMap<String,BaseEvent> eventMap=new HashMap<>();
        putEvent(eventMap,new LaunchEvent());
        putEvent(eventMap,new PageEvent());
        putEvent(eventMap,new CustomEvent());
        putEvent(eventMap,new MiscEvent());
        BaseEvent[] source=createEventTypes();
        for(BaseEvent event:source){
            putEvent(eventMap,event);
        }
        return eventMap;
    }

    public static BaseEvent[] createEventTypes() {
        // These instances serve only as prototypes: their names key the map, and fromIpcJson works
        // on copies of them.
        return new BaseEvent[] {
                new ActionEvent(),
                new ErrorEvent(null,null,false,null),
                new BatchEvent(null,"",new JSONObject())
        };
    }

    private static void putEvent(HashMap<String,BaseEvent> eventMap,BaseEvent event) {
        eventMap.put(event.getEventName(),event);
    }

    protected List<String> getColumns() {
        // Entries alternate name and SQL type, 16 pairs in all. readFromCursor reads them by
        // position and writeToValues writes them by name, so adding or reordering a column means
        // changing all three together.
        return Arrays.asList(
                "_id","integer primary key autoincrement",
                "local_time_ms","integer",
                "tea_event_index","integer",
                "nt","integer",
                "user_id","integer",
                "uid","integer",
                "session_id","varchar",
                "user_unique_id","varchar",
                "ab_sdk_version","varchar",
                "user_type","integer",
                "user_is_login","integer",
                "user_is_auth","integer",
                "_app_id","varchar",
                "priority","integer",
                "forward","integer",
                "_local_event_id","varchar"
        );
    }

    /**
     * The cursor must be on a row whose first 16 columns follow getColumns order. The returned
     * index (16) tells a subclass override where its own columns begin.
     */
    public int readFromCursor(Cursor cursor) {
        int i=0;
        rowId=cursor.getLong(i++);
        localTimeMs=cursor.getLong(i++);
        teaEventIndex=cursor.getLong(i++);
        netType=cursor.getInt(i++);
        userId=cursor.getLong(i++);
        uid=cursor.getLong(i++);
        sessionId=cursor.getString(i++);
        userUniqueId=cursor.getString(i++);
        abVersion=cursor.getString(i++);
        userType=cursor.getInt(i++);
        userIsLogin=cursor.getInt(i++);
        userIsAuth=cursor.getInt(i++);
        appId=cursor.getString(i++);
        priority=cursor.getInt(i++);
        forward=cursor.getInt(i++);
        localEventId=cursor.getString(i++);

        return i;
    }

    protected void writeToValues(ContentValues values) {
        // "_id" is left out, so an insert lets SQLite assign the row id.
        values.put("local_time_ms",localTimeMs);
        values.put("tea_event_index",teaEventIndex);
        values.put("nt",netType);
        values.put("user_id",userId);
        values.put("uid",uid);
        values.put("session_id",sessionId);
        values.put("user_unique_id",userUniqueId);
        values.put("ab_sdk_version",abVersion);
        values.put("user_type",userType);
        values.put("user_is_login",userIsLogin);
        values.put("user_is_auth",userIsAuth);
        values.put("_app_id",appId);
        values.put("priority",priority);
        values.put("forward",forward);
        values.put("_local_event_id",localEventId);
    }

    final ContentValues toContentValues(ContentValues cv) {
        // A passed-in ContentValues is reused but cleared first, so values left from a previously
        // written event never leak into this row.
        if (cv==null) {
            cv=new ContentValues();
        } else {
            cv.clear();
        }
        writeToValues(cv);
        return cv;
    }

    final String createTableSql() {
        List<String> columns=getColumns();
        if (columns!=null) {
            StringBuilder sb=new StringBuilder(128);
            sb.append("create table if not exists ");
            sb.append(getEventName());
            sb.append("(");

            // Columns are read two at a time, so the list must have an even length or get(i+1)
            // throws. For example, the pairs (_id, integer primary key autoincrement) and (nt,
            // integer) give "create table if not exists <name>(_id integer primary key
            // autoincrement,nt integer)".
            for(int i=0;i<columns.size();i+=2) {
                sb.append(columns.get(i));
                sb.append(" ");
                sb.append(columns.get(i+1));
                sb.append(",");
            }
            // Drops the trailing comma appended after the last pair.
            sb.delete(sb.length()-1,sb.length());
            sb.append(")");
            return sb.toString();
        }
        return null;
    }

    public static String formatTime(long timeMs) {
        return dateFormat.format(new Date(timeMs));
    }

    abstract protected JSONObject toJsonData() throws JSONException;

    /**
     * 向JSON数据中填入当前事件的参数
     *
     * @throws JSONException
     */
    protected void fillJson(JSONObject jo) throws JSONException {
        jo.put("local_time_ms",localTimeMs);
        jo.put("_app_id",appId);
        jo.put("priority",priority);
        jo.put("forward",forward);
        jo.put("_local_event_id",localEventId);
    }

    /**
     * 由JSON数据中读取事件信息，通常用于进程间传送
     *
     * @param jo json数据
     * @return the event loaded
     */
    protected BaseEvent loadFromJson(JSONObject jo) {
        localTimeMs=jo.optLong("local_time_ms",0L);
        // 忽略数据库字段
        rowId=0L;
        // Fields that exist only in the database row are zeroed or nulled so that a reused or
        // copied object keeps none of its previous values.
        teaEventIndex=0L;
        netType=0;
        userId=0L;
        uid=0L;
        sessionId=null;
        userUniqueId=null;
        abVersion=null;
        userType=0;
        userIsLogin=0;
        userIsAuth=0;

        // optString returns "" for a missing key, so appId becomes empty rather than null.
        appId=jo.optString("_app_id");
        priority=jo.optInt("priority",-1);
        forward=jo.optInt("forward");
        // When the sender included no id, a fresh one is generated so the event still has a unique
        // local id.
        localEventId=jo.optString("_local_event_id",com.bytedance.applog.util.AppLogUtils.newEventId());
        return this;
    }

    /**
     * 生成用于进程间传送的JSON数据
     */
    public final JSONObject toIpcJson() {
        JSONObject json=new JSONObject();
        try {
            // k_cls is the key fromIpcJson uses to pick the prototype. On an exception the partly
            // filled object is still returned after logging.
            json.put("k_cls",getEventName());
            fillJson(json);
        } catch (Throwable thr) {
            getLogger().error(tagList,"toIpcJson failed",thr);
        }
        return json;
    }

    /**
     * 生成待发送的打包JSON数据结构
     */
    public final JSONObject toPackJson() {
        JSONObject json=new JSONObject();
        try {
            // timeString is set before toJsonData runs, so subclasses can read it while building
            // the payload.
            timeString=formatTime(localTimeMs);
            json=toJsonData();
        } catch (Throwable thr) {
            // If toJsonData throws, json is still the empty object created above. The failure is
            // recorded on the monitor only when an app instance is found for appId.
            com.bytedance.applog.AppLogInstance contextInstance=com.bytedance.applog.AppSelector.findAppByName(appId);
            if (contextInstance!=null) {
                contextInstance.getMonitor().record(this,com.bytedance.applog.monitor.MonitorState.f_to_pack);
                contextInstance.getMonitor().record(com.bytedance.applog.monitor.MonitorKey.f_to_pack_event,com.bytedance.applog.monitor.MonitorUtils.getEventName(this));
            }
            getLogger().error(tagList,"toPackJson failed",thr);
        }
        return json;
    }

    public static BaseEvent fromIpcJson(String jsonData) {
        try {
            JSONObject jo=new JSONObject(jsonData);
            // An unknown or missing k_cls makes the lookup return null, so the method logs and
            // returns null. Malformed JSON returns null through the catch block.
            BaseEvent sourceType=eventClassMap.get().get(jo.optString("k_cls",""));
            if (sourceType==null) {
                CoreLogger.getInstance().info("from ipc class not recognized");
                return null;
            }
            // copy gives the clone a new id, but loadFromJson then replaces it with the sender's
            // "_local_event_id" whenever that key is present.
            return sourceType.copy().loadFromJson(jo);
        } catch (Throwable thr) {
            CoreLogger.getInstance().error("from ipc failed",thr);
            return null;
        }
    }

    /**
     * 复制事件，并为副本生成新的本地事件ID
     */
    public BaseEvent copy() {
        try {
            // Object.clone is a shallow field copy, so references such as tagList are shared with
            // the source. Only localEventId is replaced. Failures are logged and yield null rather
            // than an exception.
            BaseEvent event=(BaseEvent) super.clone();
            event.localEventId= com.bytedance.applog.util.AppLogUtils.newEventId();
            return event;
        } catch (Throwable thr) {
            getLogger().error(tagList,"Clone data failed",thr);
            return null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes every clone through copy, so a clone also gets a new local event id.
        return copy();
    }

    @Override
    public String toString() {
        String eventName=getEventName();
        // The class name is appended only when it differs from the event name, ignoring case.
        if (!getClass().getSimpleName().equalsIgnoreCase(eventName)) {
            eventName+=", "+getClass().getSimpleName();
        }
        String filter="-";
        if (sessionId!=null) {
            int ch1=sessionId.indexOf("-");
            // Only the text before the first '-' is shown. For example, sessionId "ab-cd-ef" with
            // localTimeMs 1000 gives "{name, sid:ab-cd-ef, ab, 1000}".
            filter=ch1>=0?sessionId.substring(0,ch1):sessionId;
        }
        return "{"
                +eventName+", "
                +getSessionTag()+", "
                +filter+", "
                +localTimeMs+"}";
    }

    protected String getSessionTag() {
        return "sid:"+sessionId;
    }

    protected String getExtraTag() {
        return null;
    }

    protected final void putUserFields(JSONObject monitor) throws JSONException {

        com.bytedance.applog.AppLogInstance instance=com.bytedance.applog.AppSelector.findAppByName(appId);
        // Privacy mode is in effect only when an app instance is found for appId and reports
        // privacy mode.
        boolean isPrivacy=instance!=null&&instance.isPrivacyMode();

        // In privacy mode all five fields are written, even when zero. Otherwise only positive
        // values are written: with userId 0 and uid 7, only "uid" appears.
        if (isPrivacy||userId>0) {
            monitor.put("user_id",userId);
        }
        if (isPrivacy||uid>0) {
            monitor.put("uid",uid);
        }
        if (isPrivacy||userType>0) {
            monitor.put("user_type",userType);
        }
        if (isPrivacy||userIsLogin>0) {
            monitor.put("user_is_login",userIsLogin);
        }
        if (isPrivacy||userIsAuth>0) {
            monitor.put("user_is_auth",userIsAuth);
        }
    }

    public void setPriority(int priority) {
        this.priority=priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setForward(int forward) {
        this.forward=forward;
    }

    public int getForward() {
        return forward;
    }

    protected Logger2 getLogger() {
        // Falls back to the shared core logger when no logger is registered for this appId.
        Logger2 localLogger=AbstractLogger.forAppId(appId);
        if (localLogger!=null) {
            return localLogger;
        }
        return CoreLogger.getInstance();
    }

}
