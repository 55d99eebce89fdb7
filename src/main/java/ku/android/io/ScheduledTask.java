/*
 * Runs one repeating task on a single-thread scheduled executor that can be stopped and started
 * again. stopTask shuts the executor down, and since a shut-down executor rejects new work, the
 * next startTask first builds a new one.
 */
package ku.android.io;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledTask {

    private ScheduledExecutorService scheduler;
    private boolean isShutdown = false;

    public ScheduledTask() {
        scheduler = Executors.newScheduledThreadPool(1);
    }

    public void startTask(Runnable task, long initialDelay, long period, TimeUnit unit) {
        if (isShutdown) {
            scheduler = Executors.newScheduledThreadPool(1);
            isShutdown = false;
        }
        scheduler.scheduleAtFixedRate(task, initialDelay, period, unit);
    }

    public void stopTask() {
        if (!isShutdown) {
            scheduler.shutdown();
            isShutdown = true;
        }
    }

}
