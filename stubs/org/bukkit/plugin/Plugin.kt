// Stand-in for Paper's plug-in types: a listener's @EventHandler methods get each event of their type.
package org.bukkit.plugin

import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

interface Plugin

class PluginDescriptionFile(val name: String, val authors: List<String>, val version: String, private val apiVersion: String?) {
    fun getAPIVersion() = apiVersion
}

class PluginManager {
    private val listeners = mutableListOf<Listener>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listeners += listener
    }

    fun callEvent(event: Event) {
        for (listener in listeners) for (method in listener.javaClass.methods) {
            // Only public methods match here; Paper also registers a listener's private
            // @EventHandler methods.
            if (method.isAnnotationPresent(EventHandler::class.java) && method.parameterTypes.singleOrNull()?.isInstance(event) == true) {
                method.invoke(listener, event)
            }
        }
    }
}
