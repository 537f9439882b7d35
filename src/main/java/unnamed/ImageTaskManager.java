/*
 * Runs background work on three thread pools owned by one process-wide instance: sync tasks keyed
 * by an integer type in a priority-ordered pool, and file downloads and uploads keyed by a string
 * task id in two pools of three threads each. A task is recorded in its map when submitted and
 * removed again by the manager's own listener when it finishes, so the maps double as "already
 * running or queued" checks. Sync task progress is then fanned out to registered TaskListeners,
 * and the last state per task type is kept in lastSyncData so a listener registered later is told
 * the most recent result. clearTasks cancels and forgets everything queued and resets that
 * history.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 1. 支持超过一个任务的并发执行。(ThreadPoolExecutor: 1-3)
 *
 * 2. 支持任务有优先级。(PriorityBlockingQueue)
 *
 * 3. 如果有相同同步任务正在执行，提示任务存在。
 *
 */

public class ImageTaskManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile ImageTaskManager instance;

    /**
     * Service is available while this is below 2; submissions are refused with -2 otherwise.
     */
    private int serviceState;

    private ThreadPoolExecutor executor;
    /**
     * Download and upload maps are keyed by task id and each guarded by synchronizing on itself.
     */
    private HashMap<String, FileTask> downloadTasks;
    private HashMap<String, FileTask> uploadTasks;
    /**
     * At most one sync task per type; the map is the lock for itself and for matching removals
     * from asyncTaskQueue.
     */
    private HashMap<Integer, BaseSyncTask> asyncTasks;
    private CopyOnWriteArrayList<TaskListener> listeners;
    /**
     * Last reported state per task type: 0 started, 1 succeeded, 2 failed.
     */
    private HashMap<Integer, Integer> lastSyncData;

    private int maxThreads;
    private BlockingQueue<Runnable> asyncTaskQueue;

    private BlockingQueue<Runnable> downloadQueue;
    private ThreadPoolExecutor downloadExecutor;

    private BlockingQueue<Runnable> uploadQueue;
    private ThreadPoolExecutor uploadExecutor;

    /**
     * Removes a finished download from the queue and the map, so a later task with the same id can
     * be submitted again.
     */
    protected FileTaskListener downloadListener = new FileTaskListener() {
        @Override
        public void onStart(String taskId) {
            SyncUtils.log("ThreadExecutorManager", "mDownloadListener onStart and task is " + taskId);
        }

        @Override
        public void onFinish(String taskId) {
            SyncUtils.log("ThreadExecutorManager", "mDownloadListener onEnd and task is " + taskId);
            synchronized (downloadTasks) {
                downloadQueue.remove(downloadTasks.get(taskId));
                downloadTasks.remove(taskId);
            }
        }
    };

    /**
     * Same cleanup as the download listener, applied to the upload queue and map.
     */
    protected FileTaskListener uploadListener = new FileTaskListener() {
        @Override
        public void onStart(String taskId) {
            SyncUtils.log("ThreadExecutorManager", "mUpListener onStart and task is " + taskId);
        }

        @Override
        public void onFinish(String taskId) {
            SyncUtils.log("ThreadExecutorManager", "mUpListener onEnd and task is " + taskId);
            synchronized (uploadTasks) {
                uploadQueue.remove(uploadTasks.get(taskId));
                uploadTasks.remove(taskId);
            }
        }
    };

    private ImageTaskManager(int maxThreads) {
        executor = null;
        downloadTasks = new HashMap<>();
        uploadTasks = new HashMap<>();
        asyncTasks = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();
        lastSyncData = new HashMap<>();
        this.maxThreads = maxThreads;

        // Core and maximum threads are equal and the queue is unbounded, so the pool stays at
        // maxThreads and extra tasks wait in the queue, ordered by TaskComparator. A task
        // submitted while fewer than maxThreads threads exist starts on a new thread without
        // entering the queue.
        asyncTaskQueue = new PriorityBlockingQueue<>(6, new TaskComparator<>());
        executor = new ThreadPoolExecutor(this.maxThreads, this.maxThreads, 60L, TimeUnit.SECONDS, asyncTaskQueue);

        downloadQueue = new LinkedBlockingQueue<>();
        // Downloads and uploads each run on three threads with first-in, first-out waiting queues.
        downloadExecutor = new ThreadPoolExecutor(3, 3, 180L, TimeUnit.SECONDS, downloadQueue);

        uploadQueue = new LinkedBlockingQueue<>();
        uploadExecutor = new ThreadPoolExecutor(3, 3, 180L, TimeUnit.SECONDS, uploadQueue);
    }

    public static ImageTaskManager getInstance() {
        if (instance == null) {
            synchronized (ImageTaskManager.class) {
                if (instance == null) {
                    // The shared instance runs sync tasks on a single thread, so queued sync tasks
                    // run one at a time in priority order.
                    instance = new ImageTaskManager(1);
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * Records the new state before notifying, so a listener that registers during the notification
     * still gets this state replayed.
     */
    private void notifyListeners(int type, int taskType, Object... data) {
        synchronized (lastSyncData) {
            lastSyncData.put(taskType, type);
        }
        SyncUtils.log("ThreadExecutorManager", "notify all Listeners and task is " + taskType + " type " + type);
        for (TaskListener listener : listeners) {
            notifyListener(listener, type, taskType, data);
        }
    }

    /**
     * Synchronized on the manager so callbacks to listeners never run concurrently; an unknown
     * type is ignored and an error without a code is reported as 0.
     */
    private synchronized void notifyListener(TaskListener listener, int type, int taskType, Object... data) {
        SyncUtils.log("ThreadExecutorManager", "notify Listener and task is " + taskType + " type " + type);
        switch (type) {
            case 0:
                listener.onStart(taskType);
                break;
            case 1:
                listener.onSuccess(taskType);
                break;
            case 2:
                if (data.length > 0)
                    listener.onError(taskType, (Integer) data[0]);
                else
                    listener.onError(taskType, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Executes a task and notifies the listeners of its progress.
     *
     * @return: 0-成功；
     * -1-失败；
     * -2-服务不可用；
     * -3-任务已存在
     */
    public int executeTask(BaseSyncTask task) {
        // Returns -1 for a null or negative-type task, -2 when the service is unavailable and -3
        // when a task of the same type is already tracked.
        if (task == null || executor == null || asyncTasks == null || task.getType() < 0) {
            return -1;
        }

        if (!isServiceAvailable()) {
            SyncUtils.log("ThreadExecutorManager", "can't run service, return error and task is " + task.getType() + " type = 2");
            return -2;
        }

        SyncUtils.log("ThreadExecutorManager", "executeTask and task is " + task.getType());
        // A duplicate submission is reported to listeners as a start event for that type rather
        // than as an error.
        if (hasTask(task.getType())) {
            SyncUtils.log("ThreadExecutorManager", "executeTask fail because task exists and task is " + task.getType() + " type = 0");
            notifyListeners(0, task.getType());
            return -3;
        }

        // The manager's own listener must be attached before the task runs so finishing removes it
        // from asyncTasks and informs the registered listeners.
        task.setListener(asyncTaskListener);
        synchronized (asyncTasks) {
            asyncTasks.put(task.getType(), task);
            try {
                // A rejected submission is only logged; the task stays in asyncTasks and 0 is
                // still returned.
                executor.execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Same return codes as executeTask, with duplicates detected by task id instead of type.
     */
    public int executeDownloadTask(FileTask task) {
        if (task == null || downloadExecutor == null) {
            return -1;
        }

        if (!isServiceAvailable()) {
            SyncUtils.log("ThreadExecutorManager", "executeDownloadTask can't run service, return error and task is " + task.getTaskId() + " type = 2");
            return -2;
        }

        SyncUtils.log("ThreadExecutorManager", "executeDownloadTask and task is " + task.getTaskId());
        synchronized (downloadTasks) {
            if (downloadTasks.get(task.getTaskId()) != null) {
                SyncUtils.log("ThreadExecutorManager", "executeDownloadTask and task already exist ");
                return -3;
            }
        }

        task.setListener(downloadListener);
        synchronized (downloadTasks) {
            downloadTasks.put(task.getTaskId(), task);
            try {
                downloadExecutor.execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Registers a listener for callbacks while an asynchronous
     * operation executes.
     */
    public void addListener(TaskListener listener) {
        // A null or already registered listener is ignored, so a listener is replayed to at most
        // once per registration.
        if (listener == null)
            return;

        if (!listeners.contains(listener)) {
            //通知新的监听者，上次同步结果
            HashMap<Integer, Integer> snapshot;
            // Copies the history under its lock so the replay callbacks run without holding
            // lastSyncData. The replay passes no error code, so a failed type is replayed as
            // onError(type, 0).
            synchronized (lastSyncData) {
                snapshot = new HashMap<>(lastSyncData);
            }
            for (Integer key : snapshot.keySet()) {
                SyncUtils.log("ThreadExecutorManager", "registerListener and task is " + key + " type " + snapshot.get(key));
                notifyListener(listener, snapshot.get(key), key);
            }

            //保存监听者
            listeners.add(listener);
        }
    }

    /**
     * Receives progress from every sync task; success and error both drop the task from the map
     * and the waiting queue before passing the state on.
     */
    protected TaskListener asyncTaskListener = new TaskListener() {
        @Override
        public void onStart(int taskType) {
            SyncUtils.log("ThreadExecutorManager", "mOnAsyncTaskExecuteListener onStart and task is " + taskType);
            notifyListeners(0, taskType);
        }

        @Override
        public void onSuccess(int taskType) {
            SyncUtils.log("ThreadExecutorManager", "mOnAsyncTaskExecuteListener onSuccess and task is " + taskType);
            synchronized (asyncTasks) {
                BaseSyncTask task = asyncTasks.get(taskType);
                asyncTasks.remove(taskType);
                asyncTaskQueue.remove(task);
            }
            notifyListeners(1, taskType);
        }

        @Override
        public void onError(int taskType, int errorCode) {
            SyncUtils.log("ThreadExecutorManager", "mOnAsyncTaskExecuteListener onError and task is " + taskType);
            synchronized (asyncTasks) {
                BaseSyncTask task = asyncTasks.get(taskType);
                asyncTasks.remove(taskType);
                asyncTaskQueue.remove(task);
            }
            notifyListeners(2, taskType, errorCode);
        }

        @Override
        public void onCancel(int taskType) {
        }
    };

    /**
     * Unregister a previously registered listener.
     */
    public void removeListener(TaskListener listener) {
        if (listener == null)
            return;

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Remove task from queue.
     */
    public boolean removeTask(int taskType) {
        // Returns false for a negative type or an unknown task; otherwise cancels it if still idle
        // or running and forgets it. Removing from the queue has no effect once the task has left
        // it to run.
        SyncUtils.log("ThreadExecutorManager", "remove task " + taskType);
        if (taskType < 0 || asyncTasks == null || asyncTaskQueue == null)
            return false;

        synchronized (asyncTasks) {
            //1.取出任务
            BaseSyncTask task = asyncTasks.get(taskType);
            if (task == null)
                return false;

            //2.取消任务
            if (task.getStatus() == BaseSyncTask.TaskStatus.IDLE || task.getStatus() == BaseSyncTask.TaskStatus.RUNNING) {
                task.cancel();
            }

            //3.从Map中移除
            asyncTasks.remove(taskType);

            //4.从队列中移除
            asyncTaskQueue.remove(task);
            return true;
        }
    }

    /**
     * Same flow as executeDownloadTask, using the upload pool, map and listener.
     */
    public int executeUploadTask(FileTask task) {
        if (task == null || uploadExecutor == null) {
            return -1;
        }

        if (!isServiceAvailable()) {
            SyncUtils.log("ThreadExecutorManager", "executeUploadTask can't run service, return error and task is " + task.getTaskId() + " type = 2");
            return -2;
        }

        SyncUtils.log("ThreadExecutorManager", "executeUploadTask and task is " + task.getTaskId());
        synchronized (uploadTasks) {
            if (uploadTasks.get(task.getTaskId()) != null) {
                SyncUtils.log("ThreadExecutorManager", "executeUploadTask and task already exist ");
                return -3;
            }
        }

        task.setListener(uploadListener);

        synchronized (uploadTasks) {
            uploadTasks.put(task.getTaskId(), task);
            try {
                uploadExecutor.execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public boolean isServiceAvailable() {
        return serviceState < 2;
    }

    public boolean hasTask(int taskType) {
        synchronized (asyncTasks) {
            if (asyncTasks.get(taskType) != null) {
                return true;
            }
            return false;
        }
    }

    public synchronized void clearTasks() {
        BaseSyncTask task;
        // Iterates over a copy because removeTask deletes entries from asyncTasks during the loop.
        Iterator<BaseSyncTask> iterator = new ArrayList<>(asyncTasks.values()).iterator();
        while (iterator.hasNext()) {
            task = iterator.next();
            removeTask(task.getType());
        }

        SyncUtils.log("ThreadExecutorManager", "clear  mLastSyncData ");
        // Clearing the history means listeners registered afterwards receive no replay.
        synchronized (lastSyncData) {
            lastSyncData.clear();
        }

        // Waiting uploads and downloads are pulled from their queues, and every id is forgotten so
        // the same ids can be submitted again.
        synchronized (uploadTasks) {
            for (FileTask fileTask : uploadTasks.values()) {
                uploadQueue.remove(fileTask);
            }
            uploadTasks.clear();
        }

        synchronized (downloadTasks) {
            for (FileTask fileTask : downloadTasks.values()) {
                downloadQueue.remove(fileTask);
            }
            downloadTasks.clear();
        }
    }

    public int getTaskCount() {
        synchronized (asyncTasks) {
            return asyncTasks.size();
        }
    }

    /**
     * Orders sync tasks by ascending getPriority, so a waiting task with priority 2 runs before
     * one with priority 5; any pair that is not two BaseSyncTasks compares as equal.
     */
    private static class TaskComparator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            int result = 0;
            if (o1 instanceof BaseSyncTask && o2 instanceof BaseSyncTask) {
                BaseSyncTask task1 = (BaseSyncTask) o1;
                BaseSyncTask task2 = (BaseSyncTask) o2;
                if (task1.getPriority() < task2.getPriority()) {
                    result = -1;
                }
                else if (task1.getPriority() > task2.getPriority()) {
                    result = 1;
                }
            }
            return result;
        }
    }
}
