package dev.belnodex.simpleTimber

import dev.dejvokep.boostedyaml.YamlDocument
import java.io.File
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Meta
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** SimpleTimber loaded from plugin.yml by the stand-in server, with one op player in survival. */
abstract class ServerTest {
    @TempDir
    lateinit var dataFolder: File
    val server = Server()
    val player = Player(server.world)

    @BeforeEach
    fun loadPlugin() {
        server.load(dataFolder)
    }

    fun block(x: Int, y: Int) = server.world.getBlockAt(x, y, 0)

    fun command(line: String): List<String> {
        // The returned list is the player's own list, not a copy, so a later command or breakBlock
        // clears and refills it.
        player.messages.clear()
        server.dispatchCommand(player, line)
        return player.messages
    }

    /** Writes a key into config.yml on disk, then reloads it with the command. */
    fun setConfig(key: String, value: Any) {
        // This reads the file as it is on disk, writes the one key back, and the reload command
        // then makes the plugin take it.
        YamlDocument.create(File(dataFolder, "config.yml")).apply { set(key, value); save() }
        command("/simpletimber reload")
    }

    fun give(type: Material, damage: Int = 0): Meta {
        player.inventory.setItemInMainHand(ItemStack(type))
        // The damage goes on the meta object the item keeps, so it stands for the axe's wear from
        // here on.
        return (player.inventory.itemInMainHand.itemMeta as Meta).also { it.damage = damage }
    }

    /** An oak of five logs on dirt at (x, 1..5), with leaves on three axes around its top log. */
    fun plantTree(x: Int, leaves: Boolean = true) {
        block(x, 0).type = Material.DIRT
        for (y in 1..5) block(x, y).type = Material.OAK_LOG
        if (leaves) listOf(block(x + 1, 5), server.world.getBlockAt(x, 5, 1), block(x, 6)).forEach { it.type = Material.OAK_LEAVES }
    }

    fun breakBlock(x: Int, y: Int = 1) {
        player.messages.clear()
        server.breakBlock(player, block(x, y))
        // runAll ticks until no task is left, so animated breaks and replanting are complete when
        // this returns.
        server.scheduler.runAll()
    }

    fun hand() = player.inventory.itemInMainHand

    fun damage() = (hand().itemMeta as Meta).damage
}

class StartTest : ServerTest() {
    @Test
    fun writesTheConfigsAndJoinsTheCommand() {
        assertTrue(File(dataFolder, "config.yml").isFile && File(dataFolder, "english.yml").isFile)
        // The plugin's usage line comes first, then the plugin.yml usage the stub server adds when
        // the executor returns false.
        assertEquals(listOf("STimber ⚡ Usage: /simpletimber about|toggle|reload", "/simpletimber about|toggle|reload"),
            command("/simpletimber"))
    }
}
