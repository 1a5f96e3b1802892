// Small replacement for AdvancedAsyncTask: an AsyncTask-like job whose background work runs on a shared thread pool, by priority, and whose results come back on the main thread.
package net.sjava.advancedasynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AdvancedAsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "AdvancedAsyncTask #" + THREAD_COUNT.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final QueuePriority queuePriority;
    private final ThreadPriority threadPriority;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private Thread worker;

    public AdvancedAsyncTask() {
        this(QueuePriority.MEDIUM, ThreadPriority.MEDIUM);
    }

    public AdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority) {
        this.queuePriority = queuePriority;
        this.threadPriority = threadPriority;
    }

    protected void onPreExecute() {}

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {}

    protected void onPostExecute(Result result) {}

    protected void onCancelled() {}

    /** Then onCancelled runs instead of onPostExecute; a running doInBackground is interrupted if asked. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled || finished) {
            return false;
        }
        cancelled = true;
        synchronized (this) {
            if (mayInterruptIfRunning && worker != null) {
                worker.interrupt();
            }
        }
        return true;
    }

    final void execute(Params[] params) {
        if (started) {
            throw new IllegalStateException("A task can be executed only once");
        }
        started = true;
        onPreExecute();
        EXECUTOR.execute(new Job(queuePriority, () -> runInBackground(params)));
    }

    private void runInBackground(Params[] params) {
        Result result = null;
        if (!cancelled) {
            synchronized (this) {
                worker = Thread.currentThread();
            }
            try {
                Process.setThreadPriority(threadPriority.value);
                result = doInBackground(params);
            } finally {
                synchronized (this) {
                    worker = null;
                }
                Thread.interrupted();
            }
        }
        Result done = result;
        mainHandler.post(() -> {
            finished = true;
            if (cancelled) {
                onCancelled();
            } else {
                onPostExecute(done);
            }
        });
    }

    /** Queued work, ordered by queue priority, then by arrival. */
    private static final class Job implements Runnable, Comparable<Job> {

        private final QueuePriority priority;
        private final Runnable work;
        private final long sequence = SEQUENCE.getAndIncrement();

        Job(QueuePriority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }
}
