// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        // Scheduling one Runnable twice keeps only the later run; Bukkit runs both.
        tasks.put(task, tick + delay);
    }

    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end;) {
            tick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                if (tasks.get(task) <= tick) {
                    tasks.remove(task);
                    task.run();
                }
            }
        }
    }
}
