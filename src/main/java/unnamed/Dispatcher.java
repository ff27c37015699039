package unnamed;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The push service's task queue and event bus. Queued tasks run one at a time on a worker thread, by their
 * scheduled time and then by priority. Dispatched objects wait until flush hands each to the handlers in
 * the order that they registered, until one returns false; a failed task goes the same way to
 * canHandleMessage when it was queued to report.
 */
public class Dispatcher {
    private static Dispatcher instance;

    /**
     * The earlier runAt comes first. At equal times the higher priority wins, since y and x are
     * swapped. Long.compare avoids the overflow of subtracting times.
     */
    private final PriorityQueue<QueuedTask> queue = new PriorityQueue<QueuedTask>(11, new Comparator<QueuedTask>() {
        @Override
        public int compare(QueuedTask x, QueuedTask y) {
            return x.runAt != y.runAt ? Long.compare(x.runAt, y.runAt) : Integer.compare(y.getPriority(), x.getPriority());
        }
    });
    /**
     * Copy-on-write lets register run while flush or a failed task is walking the list.
     */
    private final List<TaskBase> handlers = new CopyOnWriteArrayList<TaskBase>();
    /**
     * Events wait here until flush is called, and they are delivered on that caller's thread.
     */
    private final Queue<Object> pending = new ConcurrentLinkedQueue<Object>();
    private Thread worker;

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public void register(TaskBase handler) {
        handlers.add(handler);
    }

    /**
     * Queues a task: now runs it without waiting for its scheduled time; report hands its failure to the
     * handlers.
     */
    public synchronized void enqueue(QueuedTask task, boolean now, boolean report) {
        if (now) {
            // 0 is always in the past, so next hands the task out at once.
            task.runAt = 0;
        }
        task.report = report;
        queue.add(task);
        // The worker starts with the first enqueue only. It is a daemon, so it does not keep the
        // process alive.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "push-dispatcher");
            worker.setDaemon(true);
            worker.start();
        }
        // This wakes next to look at the head again, since a new task may be due before the one it
        // is waiting for.
        notifyAll();
    }

    /**
     * Queues a request to url (a GET when body is null), sent delay milliseconds from now.
     */
    public void enqueueRequest(String url, int delay, byte[] body) {
        HttpRequestTask task = new HttpRequestTask(new RawDataRequest(url, body));
        task.schedule(delay, TimeUnit.MILLISECONDS);
        enqueue(task, false, true);
    }

    public void dispatch(Object event) {
        pending.add(event);
    }

    public void flush() {
        for (Object event; (event = pending.poll()) != null; ) {
            for (TaskBase handler : handlers) {
                // A handler returns true to pass an event on. false keeps it from the handlers
                // registered after it.
                if (!handler.canHandleObject(event, null)) {
                    break;
                }
            }
        }
    }

    private synchronized QueuedTask next() throws InterruptedException {
        while (true) {
            QueuedTask task = queue.peek();
            if (task == null) {
                // Both waits release the lock, so enqueue can add tasks in the meantime.
                wait();
            } else if (task.runAt <= System.currentTimeMillis()) {
                return queue.poll();
            } else {
                wait(task.runAt - System.currentTimeMillis());
            }
        }
    }

    private void work() {
        while (true) {
            QueuedTask task;
            try {
                task = next();
            } catch (InterruptedException e) {
                // Interrupting the worker ends its loop.
                return;
            }
            run(task);
        }
    }

    private void run(QueuedTask task) {
        try {
            // If any of the three steps throws, onStart included, onAbort runs instead of the
            // rest.
            task.onStart();
            task.execute();
            task.onFinish();
        } catch (Throwable e) {
            task.onAbort();
            if (task.report) {
                TaskResult result = new TaskResult(e);
                for (TaskBase handler : handlers) {
                    if (!handler.canHandleMessage(task, result)) {
                        break;
                    }
                }
            }
        } finally {
            // release runs after success and failure alike, before any requeue.
            task.release();
        }
        // A repeating task goes back in at the runAt its last schedule call left. Without a new
        // call that time has passed, so it runs again at once. onAbort sets stopped, so a failed
        // task is not requeued unless onAbort is overridden.
        if (task.repeating && !task.stopped && !task.stopRequested) {
            enqueue(task, false, task.report);
        } else {
            task.done = true;
        }
    }
}
