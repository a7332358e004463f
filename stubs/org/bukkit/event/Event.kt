// Stand-in for Paper's event types.
package org.bukkit.event

interface Listener

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

abstract class Event
