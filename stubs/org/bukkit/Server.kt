// Stand-in for the Paper server (Paper can't be had here): the few org.bukkit types SimpleTimber uses,
// with Paper's names, and the host's part: a world of blocks, the plug-in loader, events and commands.
package org.bukkit

import dev.dejvokep.boostedyaml.YamlDocument
import java.io.File
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.plugin.PluginDescriptionFile
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler

enum class Material(val maxDurability: Short = 0) {
    AIR, DIRT, COARSE_DIRT, ROOTED_DIRT, GRASS_BLOCK, PODZOL,
    OAK_LOG, OAK_LEAVES, OAK_SAPLING, BIRCH_LOG, BIRCH_LEAVES, BIRCH_SAPLING,
    SPRUCE_LOG, SPRUCE_LEAVES, SPRUCE_SAPLING, JUNGLE_LOG, JUNGLE_LEAVES, JUNGLE_SAPLING,
    ACACIA_LOG, ACACIA_LEAVES, ACACIA_SAPLING, DARK_OAK_LOG, DARK_OAK_LEAVES, DARK_OAK_SAPLING,
    CHERRY_LOG, CHERRY_LEAVES, CHERRY_SAPLING, PALE_OAK_LOG, PALE_OAK_LEAVES, PALE_OAK_SAPLING,
    CRIMSON_STEM, WARPED_STEM, NETHER_WART_BLOCK, WARPED_WART_BLOCK, SHROOMLIGHT,
    WOODEN_AXE(59), STONE_AXE(131), IRON_AXE(250), GOLDEN_AXE(32), DIAMOND_AXE(1561), NETHERITE_AXE(2031)
}

enum class Sound { BLOCK_GRASS_PLACE, BLOCK_GRASS_BREAK, BLOCK_WOOD_BREAK, ENTITY_ITEM_BREAK }

enum class SoundCategory { BLOCKS, PLAYERS }

enum class GameMode { SURVIVAL, CREATIVE }

object ChatColor {
    @JvmStatic
    fun translateAlternateColorCodes(altColorChar: Char, textToTranslate: String): String =
        Regex(Regex.escape("$altColorChar") + "([0-9a-fk-orx])", RegexOption.IGNORE_CASE)
            .replace(textToTranslate) { "§" + it.groupValues[1].lowercase() }
}

class Location(val world: World)

class World(private val server: Server) {
    private val blocks = HashMap<Block, Material>()
    /** Each change of a block, with the tick it happened in. */
    val changes = mutableListOf<String>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    fun getType(block: Block) = blocks[block] ?: Material.AIR

    fun setType(block: Block, type: Material) {
        val old = getType(block)
        if (old == type) return
        blocks[block] = type
        // Setting a block to the type it already has records no change.
        changes += "tick ${server.scheduler.currentTick}: ${block.x} ${block.y} ${block.z} $old -> $type"
    }

    fun playSound(location: Location, sound: Sound, category: SoundCategory, volume: Float, pitch: Float) {} // no audio here
}

class Server {
    val scheduler = BukkitScheduler()
    val pluginManager = PluginManager()
    val world = World(this)
    val commands = HashMap<String, PluginCommand>()

    /** The plug-in loader: plugin.yml from the classpath, its main class created by reflection, then onEnable. */
    fun load(dataFolder: File): JavaPlugin {
        val yml = YamlDocument.create(javaClass.classLoader.getResourceAsStream("plugin.yml"))
        for (name in yml.getSection("commands").getRoutesAsStrings(false)) commands[name] = PluginCommand(name, yml.getString("commands.$name.usage"))
        val plugin = Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.dataFolder = dataFolder
        plugin.description = PluginDescriptionFile(yml.getString("name"), yml.getStringList("authors"),
            yml.getString("version"), yml.getString("api-version"))
        plugin.onEnable()
        return plugin
    }

    /** A player breaks a block: the event first, then the block, as Paper does. */
    fun breakBlock(player: Player, block: Block) {
        // The event cannot be cancelled here and the block always turns to air without drops; in
        // Paper a cancelled event keeps the block.
        pluginManager.callEvent(BlockBreakEvent(block, player))
        block.breakNaturally()
    }

    fun dispatchCommand(sender: CommandSender, line: String) {
        val (command, args) = parse(line)
        // Paper prints the usage of plugin.yml when the executor returns false
        if (!command.executor.onCommand(sender, command, command.name, args)) sender.sendMessage(command.usage)
    }

    fun tabComplete(sender: CommandSender, line: String): List<String>? {
        val (command, args) = parse(line)
        return command.tabCompleter.onTabComplete(sender, command, command.name, args)
    }

    private fun parse(line: String): Pair<PluginCommand, Array<String>> {
        val words = line.removePrefix("/").split(" ")
        // An unknown command throws here; Paper's dispatchCommand returns false instead.
        return Pair(commands[words[0]] ?: error("unknown command ${words[0]}"), words.drop(1).toTypedArray())
    }
}
