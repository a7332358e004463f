package dev.belnodex.simpleTimber.commands

import dev.belnodex.simpleTimber.ServerTest
import java.io.File
import org.bukkit.Material
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SimpleTimberCmdTest : ServerTest() {
    /**
     * Expected for every wrong call: the plugin's own line, then the one the server adds after a
     * false return.
     */
    private val usage = listOf("STimber ⚡ Usage: /simpletimber about|toggle|reload", "/simpletimber about|toggle|reload")

    private fun config() = File(dataFolder, "config.yml").readText()

    @Test
    fun aboutShowsPluginYml() {
        assertEquals(listOf("STimber ⚡ ", "STimber ⚡ Name: SimpleTimber", "STimber ⚡ Authors: [belnodex]",
            "STimber ⚡ Version: 1.0", "STimber ⚡ MC-Version: 1.21", "STimber ⚡ "), command("/simpletimber about"))
    }

    @Test
    fun toggleFlipsEnabledOnDiskAndFelling() {
        give(Material.IRON_AXE)
        // The shipped config has enabled true, so the first toggle turns felling off.
        assertEquals(listOf("STimber ⚡ Timber is now off."), command("/simpletimber toggle"))
        assertTrue("enabled: false" in config())
        plantTree(0)
        breakBlock(0)
        // With felling off only the broken base log goes, so the log above it stays.
        assertEquals(Material.OAK_LOG, block(0, 2).type)
        assertEquals(listOf("STimber ⚡ Timber is now on."), command("/simpletimber toggle"))
        assertTrue("enabled: true" in config())
        plantTree(10)
        breakBlock(10)
        // Air at the top log, y 5, shows the whole trunk came down.
        assertEquals(Material.AIR, block(10, 5).type)
    }

    @Test
    fun reloadTakesAnEditOnDisk() {
        // The file is changed behind the plugin's back; the first reply still has the old prefix
        // because it is sent before the reload, the second has the new one.
        File(dataFolder, "config.yml").writeText(config().replace("breakLeaves: false", "breakLeaves: true").replace("STimber", "Timber"))
        assertEquals(listOf("STimber ⚡ Reloading the configs...", "Timber ⚡ The configs are reloaded."), command("/simpletimber reload"))
        give(Material.IRON_AXE)
        plantTree(0)
        breakBlock(0)
        // Leaf breaking is now on, so the leaf above the top log at (0, 6) is cleared as well.
        assertEquals(Material.AIR, block(0, 6).type)
    }

    @Test
    fun wrongArgumentsGetTheUsage() {
        // A second argument and an unknown subcommand both get the usage.
        assertEquals(usage + usage, command("/simpletimber a b") + command("/simpletimber x"))
    }

    @Test
    fun tabCompletionFiltersByWhatIsTyped() {
        assertEquals(listOf("reload"), server.tabComplete(player, "/simpletimber r"))
        // With nothing typed after the space, all three subcommands come back in alphabetical
        // order.
        assertEquals(listOf("about", "reload", "toggle"), server.tabComplete(player, "/simpletimber "))
    }

    @Test
    fun withoutPermissionNothingChanges() {
        // The stub gives a non-op no permission at all, so toggle and reload are refused,
        // config.yml stays as it was and completion offers only about.
        player.isOp = false
        val noPerms = listOf("STimber ⚡ You don't have permission to do this.", "/simpletimber about|toggle|reload")
        val before = config()
        assertEquals(noPerms, command("/simpletimber toggle"))
        assertEquals(noPerms, command("/simpletimber reload"))
        assertEquals(before, config())
        assertEquals(listOf("about"), server.tabComplete(player, "/simpletimber "))
    }
}
