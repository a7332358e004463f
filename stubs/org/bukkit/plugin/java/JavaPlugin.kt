// Stand-in for Paper's JavaPlugin; the loader in Server sets its server, description and data folder.
package org.bukkit.plugin.java

import java.io.File
import java.io.InputStream
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginDescriptionFile

abstract class JavaPlugin : Plugin {
    lateinit var server: Server
    lateinit var description: PluginDescriptionFile
    lateinit var dataFolder: File

    open fun onEnable() {}

    fun getResource(filename: String): InputStream? = javaClass.classLoader.getResourceAsStream(filename)

    fun getCommand(name: String): PluginCommand? = server.commands[name]
}
