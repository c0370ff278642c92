// Stand-in for CraftBukkit's scheduler: one main thread ticking 20 times a second (sync tasks and host actions), a pool for async tasks.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger asyncThreads = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final Object tickLock = new Object();
    /**
     * The pool keeps four core threads and never grows past them, so at most four async tasks run
     * at once. Further ones wait in its queue. CraftBukkit's async executor is a cached pool that
     * adds threads as needed.
     */
    private final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(4, r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + asyncThreads.getAndIncrement());
        t.setDaemon(true);
        return t;
    });
    private final Thread mainThread;
    private volatile boolean running = true;
    private volatile long currentTick = 0, completedTick = 0;

    StandInScheduler(ClassLoader contextLoader) {
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setContextClassLoader(contextLoader);
        mainThread.setDaemon(true);
        mainThread.start();
    }

    boolean isMainThread() { return Thread.currentThread() == mainThread; }
    long currentTick() { return currentTick; }

    /** Runs a job on the main thread as soon as it is free, and waits for it. */
    void runOnMain(Runnable job) {
        if (isMainThread()) { job.run(); return; }
        FutureTask<Void> f = new FutureTask<>(job, null);
        jobs.add(f);
        try {
            f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        }
    }

    /** Waits until the main thread has finished the given tick. */
    void awaitTick(long tick) {
        synchronized (tickLock) {
            while (running && completedTick < tick) {
                try { tickLock.wait(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
            }
        }
    }

    void shutdown() {
        running = false;
        pool.shutdownNow();
        if (!isMainThread()) {
            try { mainThread.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running) {
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Runnable job;
                try { job = jobs.poll(wait, TimeUnit.NANOSECONDS); } catch (InterruptedException e) { continue; }
                if (job != null) { job.run(); continue; }
            }
            currentTick++;
            runDueTasks();
            synchronized (tickLock) { completedTick = currentTick; tickLock.notifyAll(); }
            next += TICK_NANOS;
            if (System.nanoTime() - next > 20 * TICK_NANOS) next = System.nanoTime() + TICK_NANOS;
        }
    }

    private void runDueTasks() {
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (t.sync && !t.cancelled && t.nextRun <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.nextRun = currentTick + t.period; else tasks.remove(t.id);
            t.execute();
        }
    }

    final class Task implements BukkitTask {
        final int id = ids.getAndIncrement();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;
        volatile Future<?> future;

        Task(Plugin owner, Runnable runnable, boolean sync, long period) { this.owner = owner; this.runnable = runnable; this.sync = sync; this.period = period; }

        void execute() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable ex) {
                StandInServer.serverLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", ex);
            } finally {
                if (!sync && period <= 0) tasks.remove(id);
            }
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() {
            cancelled = true;
            tasks.remove(id);
            Future<?> f = future;
            if (f != null) f.cancel(false);
        }
    }

    private static void validate(Plugin plugin, Object task) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
    }

    private Task sync(Plugin plugin, Runnable runnable, long delay, long period) {
        validate(plugin, runnable);
        Task t = new Task(plugin, runnable, true, period < 0 ? -1 : Math.max(1, period));
        t.nextRun = currentTick + Math.max(1, delay);
        tasks.put(t.id, t);
        return t;
    }

    private Task async(Plugin plugin, Runnable runnable, long delay, long period) {
        validate(plugin, runnable);
        Task t = new Task(plugin, runnable, false, period < 0 ? -1 : Math.max(1, period));
        tasks.put(t.id, t);
        // Async delay and period are turned into wall-clock time on this pool at 50 ms per tick,
        // for example delay 3 gives 150 ms, no matter how the tick loop is doing. CraftBukkit
        // counts async delays in server ticks, handing due async tasks to its pool from the main
        // thread's heartbeat, so there a lagging main thread holds them back.
        if (period < 0) t.future = pool.schedule(t::execute, Math.max(0, delay) * 50, TimeUnit.MILLISECONDS);
        else t.future = pool.scheduleAtFixedRate(t::execute, Math.max(0, delay) * 50, t.period * 50, TimeUnit.MILLISECONDS);
        return t;
    }

    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return sync(plugin, task, delay, -1).id; }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return sync(plugin, task, 0, -1).id; }
    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return sync(plugin, task, delay, period).id; }
    @Override public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        sync(plugin, future, 0, -1);
        return future;
    }
    @Override public void cancelTask(int taskId) { Task t = tasks.get(taskId); if (t != null) t.cancel(); }
    @Override public void cancelTasks(Plugin plugin) { for (Task t : tasks.values()) if (t.owner == plugin) t.cancel(); }
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return sync(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return async(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return sync(plugin, task, delay, -1); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return async(plugin, task, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return sync(plugin, task, delay, period); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return async(plugin, task, delay, period); }
}
