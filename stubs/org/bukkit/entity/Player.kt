// Stand-in for Paper's Player: one player that keeps the messages it was sent, as plain text.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.inventory.PlayerInventory

class Player(val world: World) : CommandSender {
    val inventory = PlayerInventory()
    var gameMode = GameMode.SURVIVAL
    var isSneaking = false
    var isOp = true
    val messages = mutableListOf<String>()
    val location get() = Location(world)

    /** An op has every permission, others none. */
    override fun hasPermission(name: String) = isOp

    override fun sendMessage(message: String) {
        // § codes are stripped here; Paper's player receives them as colours.
        messages += message.replace(Regex("§."), "")
    }

    fun sendMessage(message: Component) = sendMessage(LegacyComponentSerializer.legacySection().serialize(message))

    fun playSound(location: Location, sound: Sound, category: SoundCategory, volume: Float, pitch: Float) {} // no audio here
}
