// Stand-in server console: loads SimpleTimber as Paper would, for one player, and reads that player's lines.
package stubserver

import java.io.File
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Meta

fun main() {
    val server = Server()
    server.load(File("target/server/plugins/SimpleTimber"))
    val world = server.world
    val player = Player(world)
    while (true) {
        val line = readLine() ?: break
        if (line.isBlank() || line.startsWith("#")) continue
        try {
            val words = line.trim().split(" ")
            fun block() = world.getBlockAt(words[1].toInt(), words[2].toInt(), words[3].toInt())
            when (words[0]) {
                "setblock" -> block().type = Material.valueOf(words[4])
                "give" -> player.inventory.setItemInMainHand(ItemStack(Material.valueOf(words[1])).apply {
                    val meta = itemMeta as Meta
                    meta.damage = words.getOrNull(2)?.toInt() ?: 0
                    words.getOrNull(3)?.let { meta.enchants[Enchantment.UNBREAKING] = it.toInt() }
                })
                "gamemode" -> player.gameMode = GameMode.valueOf(words[1].uppercase())
                "sneak" -> player.isSneaking = words[1] == "on"
                "op" -> player.isOp = words[1] == "on"
                "break" -> server.breakBlock(player, block())
                "tab" -> println("tab: " + server.tabComplete(player, line.substringAfter(" ")))
                else -> if (line.startsWith("/")) server.dispatchCommand(player, line) else error("unknown line: $line")
            }
            // Unlike a Paper server, which ticks on its own, time here moves only while runAll
            // drains the scheduled tasks after each line.
            server.scheduler.runAll()
        } catch (e: Exception) {
            println("error: ${e.cause ?: e}")
        }
        player.messages.forEach { println("message: $it") }
        player.messages.clear()
        world.changes.forEach(::println)
        world.changes.clear()
        val hand = player.inventory.itemInMainHand
        println("hand: ${hand.type} damage ${(hand.itemMeta as Meta).damage}")
    }
}
