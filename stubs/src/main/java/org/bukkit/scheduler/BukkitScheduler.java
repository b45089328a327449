// Stand-in for the Minecraft server's (Paper) API, written for this project: runs tasks on server
// ticks, once after a delay or again every period.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1L, period));
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one server tick and runs every task that is due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else task.cancel();
            task.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
