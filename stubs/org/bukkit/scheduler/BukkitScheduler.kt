// Stand-in for Paper's scheduler: a task runs at its tick when the server ticks.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitScheduler {
    var currentTick = 0L
        private set
    private val tasks = mutableListOf<Pair<Long, Runnable>>()

    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) {
        tasks += Pair(currentTick + delay, task)
    }

    /** Host side: ticks until no task is left. */
    fun runAll() {
        while (tasks.isNotEmpty()) {
            currentTick++
            val due = tasks.filter { it.first <= currentTick }
            tasks.removeAll(due)
            due.forEach { it.second.run() }
        }
    }
}
