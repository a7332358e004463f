// Stand-in for Paper's command types.
package org.bukkit.command

interface CommandSender {
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<String>): List<String>?
}

open class Command(val name: String)

class PluginCommand(name: String, val usage: String) : Command(name) {
    /**
     * Unset, this throws; Paper falls back to the owning plugin.
     */
    lateinit var executor: CommandExecutor
    lateinit var tabCompleter: TabCompleter
}
