/*
 * Fells a whole tree when a player breaks one of its lowest logs with a tool named in the config.
 * onBlockBreak runs a chain of config and shape checks, and refuses with a message when the tool
 * has too little durability left. It then breaks the tree at once or layer by layer through
 * scheduled tasks, charges durability per log broken, and can replant saplings after a delay.
 * Every search is a breadth-first flood fill over the 26 neighbouring blocks with a cap on visited
 * blocks. Config values come from ConfigManager on each lookup and are not cached here.
 */
package dev.belnodex.simpleTimber.listeners

import dev.belnodex.simpleTimber.Main
import dev.belnodex.simpleTimber.utils.ConfigManager
import dev.dejvokep.boostedyaml.YamlDocument
import java.util.LinkedList
import java.util.Queue
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.block.Block
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.Damageable
import org.bukkit.util.Vector

/**
 * Holds no per-event state, so each BlockBreakEvent is handled on its own.
 */
class TimberListener : Listener {
    private val mm: MiniMessage = Main.miniMessage
    private val main : Main = Main.instance

    private fun getConfig() : YamlDocument {
        return ConfigManager.getConfig("config")
    }
    private fun getMessages() : YamlDocument {
        // The message document is named by the "langFile" config key, defaulting to "english".
        return ConfigManager.getConfig(getConfig().getString("langFile", "english"))
    }

    private fun getPrefix(): String {
        // A MiniMessage string that is put in front of every message sent to the player.
        return getConfig().getString("prefix") ?: "<#DB9438><b>STimber</b> <dark_gray>\u26a1 <gray>"
    }

    /**
     * Event-Handler
     */
    @EventHandler
    fun onBlockBreak(event: BlockBreakEvent) {
        val player = event.player
        val block = event.block
        val item = player.inventory.itemInMainHand

        // Cheap config and type checks run first, and the isTree flood fill runs only after they
        // pass.
        if(!getConfig().getBoolean("enabled")) return
        if(getConfig().getBoolean("sneakPrevent") && player.isSneaking) return
        if (!isLog(block)) return
        if (!isUsingAxe(player)) return
        if (!isTree(block)) return

        val treeBottom = getTreeBottom(block)
        // Only the bottom log or the two logs above it start a fell. For example, breaking the
        // fourth log of a straight trunk returns here and the vanilla break goes ahead.
        if (block != treeBottom && block != treeBottom.getRelative(0, 1, 0) && block != treeBottom.getRelative(0, 2, 0)) return

        val creative = (player.gameMode == GameMode.CREATIVE)

        if(!getConfig().getBoolean("allowCreativeMode") && creative) return

        val maxchoplimit = getConfig().getInt("maxChopLimit", 1000)
        // Counts same-type logs reachable from the broken block, with leaves also walked as
        // bridges.
        val numLogs = collectTreeLogs(block, maxchoplimit).size
        val remainingDurability = getRemainingDurability(item)
        val isUnbreakable = item.itemMeta?.isUnbreakable ?: false

        // Compares the log count with raw durability and ignores Unbreaking. With 40 logs and 30
        // uses left, the player gets the message and only the one block breaks, because the event
        // is not cancelled.
        if (numLogs > remainingDurability && getConfig().getBoolean("reduceDurability") && !creative && !isUnbreakable) {
            player.sendMessage(mm.deserialize((getPrefix()) + (getMessages().getString("listeners.treeCutting.axeTooWeak"))))
            return
        }

        var original = collectTreeLogs(block, maxchoplimit)
        var saplingBlock = emptySet<Block>()
        if(getConfig().getBoolean("autoReplantSaplings", false)){
            // Spots are taken before any block is broken, while the logs and the soil under them
            // still exist.
            saplingBlock = findSaplingSpots(original)
        }
        // collectTreeLogs keeps only blocks of its start block's type, so this count has a single
        // key: the bottom log's material.
        val logToBreak = collectTreeLogs(treeBottom)
        var logType = logToBreak
            .groupingBy { it.type }
            .eachCount()
            .maxByOrNull { it.value }?.key ?: block.type
        val breakLeaves = getConfig().getBoolean("breakLeaves", false)
        val animated = getConfig().getBoolean("animatedBreak", true)
        val delay = getConfig().getInt("animationDelay", 2)

        // In animated mode the count is known at once, while the blocks break in later ticks.
        val broken = if (animated) {
            breakTreeAnimated(treeBottom, breakLeaves, delay, maxchoplimit)
        } else {
            breakConnectedLogs(treeBottom, breakLeaves, maxchoplimit)
        }

        if (getConfig().getBoolean("reduceDurability") && !creative && !isUnbreakable) {
            // Durability is charged per log only, so broken leaves cost nothing.
            reduceDurability(item, player, broken)
        }

        if(getConfig().getBoolean("autoReplantSaplings", false)){
            // Waits 30 ticks before setting saplings into the spots found earlier.
            main.server.scheduler.runTaskLater(main, Runnable {
                // Log types with no entry in logToSapling, for example CRIMSON_STEM, are not
                // replanted.
                val sapling : Material = logToSapling[logType.name] ?: return@Runnable

                for (block in saplingBlock) {
                    // Sets the block type directly, so no sapling item is taken from the player.
                    block.type = sapling
                    block.world.playSound(block.location, Sound.BLOCK_GRASS_PLACE, SoundCategory.BLOCKS, 1f, 1f)
                }
            }, 30L)
        }
    }

    /**
     *
     * Hilfsmethoden
     *
     */

    //Check, if Block is a log
    private fun isLog(block: Block): Boolean {
        // OAK_LOG and CRIMSON_STEM pass, but STRIPPED_OAK_LOG does not.
        return (block.type.name.endsWith("_LOG") || block.type.name.endsWith("_STEM")) && !block.type.name.startsWith("STRIPPED_")
    }

    //Check, if block is a leave
    private fun isLeaf(block: Block): Boolean{
        // Nether wart blocks and shroomlight count as the leaves of nether fungi.
        return block.type.name.endsWith("_LEAVES")
                || block.type == Material.NETHER_WART_BLOCK
                || block.type == Material.WARPED_WART_BLOCK
                || block.type == Material.SHROOMLIGHT
    }

    //Check, if player holding a valid axe in main Hand
    private fun isUsingAxe(player: Player): Boolean {
        val tool = player.inventory.itemInMainHand.type.name
        val validTools : List<String> = getConfig().getStringList("validTools")
        // Matches the held Material name, for example "DIAMOND_AXE", against the list. An empty
        // list lets no tool qualify.
        return validTools.contains(tool)
    }

    //Check, if the given Block in some kind of a tree
    private fun isTree(block: Block): Boolean {
        if (!isLog(block)) return false

        val visited = mutableSetOf<Block>()
        val queue: Queue<Block> = LinkedList()
        queue.add(block)

        val maxNodes = 1000
        val type = block.type
        // For example, BIRCH_LOG becomes "BIRCH", which is then used as a prefix to match
        // BIRCH_LEAVES.
        val woodFamily = type.name.removeSuffix("_LOG").removeSuffix("_STEM")

        // Records each neighbour offset at which a matching leaf was seen from any log.
        val leafDirections = mutableSetOf<Vector>()

        while (queue.isNotEmpty()) {
            val logBlock = queue.poll()
            if (!visited.add(logBlock)) continue
            // Stops once the set reaches maxNodes, leaving the last added block unexpanded.
            if (visited.size >= maxNodes) break

            for (dir in getAllDirections3D()) {
                val neighbor = logBlock.getRelative(dir.blockX, dir.blockY, dir.blockZ)

                // Only logs of the exact starting material are walked, while leaves are recorded
                // but never entered.
                if (isLog(neighbor) && !visited.contains(neighbor) && neighbor.type == type) {
                    queue.add(neighbor)
                } else if (isLeaf(neighbor)) {
                    if (neighbor.type.name.startsWith(woodFamily)
                        || (type == Material.CRIMSON_STEM && neighbor.type == Material.NETHER_WART_BLOCK)
                        || (type == Material.WARPED_STEM && neighbor.type == Material.WARPED_WART_BLOCK)
                        || ((type == Material.WARPED_STEM || type == Material.CRIMSON_STEM) && neighbor.type == Material.SHROOMLIGHT)
                    ) {
                        leafDirections.add(dir)
                    }
                }
            }
        }

        // A connected group of fewer than 5 logs is never treated as a tree.
        if (visited.size < 5) return false
        // Each offset is keyed by its first non-zero component in the order x, z, y. For example,
        // (1,1,0) counts as X, and Y needs x and z both zero. Passing therefore needs a matching
        // leaf in an X-keyed offset, in a Z-keyed offset and directly above or below some log.
        val uniqueAxes = leafDirections.map { Triple(it.blockX, it.blockY, it.blockZ) }
            .distinctBy { (x, y, z) -> when {
                x != 0 -> "X"
                z != 0 -> "Z"
                y != 0 -> "Y"
                else -> ""
            }}

        return uniqueAxes.size >= 3
    }

    //Used to generate all possible directions
    private fun getAllDirections3D(): Set<Vector> {
        // Builds all 26 offsets in the 3×3×3 cube except the centre, and is rebuilt on every call.
        val directions = mutableSetOf<Vector>()
        for (x in -1..1) {
            for (y in -1..1) {
                for (z in -1..1) {
                    if (x != 0 || y != 0 || z != 0) {
                        directions.add(Vector(x, y, z))
                    }
                }
            }
        }
        return directions
    }

    //Finds all connected logs
    private fun collectTreeLogs(block: Block, maxlogs: Int = 1000): Set<Block> {
        val visited = mutableSetOf<Block>()
        val logResult = mutableSetOf<Block>()
        val queue: Queue<Block> = LinkedList()
        queue.add(block)

        val type = block.type

        while (queue.isNotEmpty()) {
            val current = queue.poll()
            if (!visited.add(current)) continue
            // The cap counts visited leaves as well as logs. With maxlogs 1000, at most 999 blocks
            // are expanded.
            if (visited.size >= maxlogs) break

            if (isLog(current) && current.type == type) {
                logResult += current
            }

            for (dir in getAllDirections3D()) {
                val neighbor = current.getRelative(dir.blockX, dir.blockY, dir.blockZ)
                if (!visited.contains(neighbor)) {
                    if (isLog(neighbor) && neighbor.type == type) {
                        queue.add(neighbor)
                    } else if (isLeaf(neighbor)) {
                        // Leaves are walked but not collected, so same-type logs joined through a
                        // shared canopy count too.
                        queue.add(neighbor)
                    }
                }
            }
        }

        return logResult
    }

    //Breaks all connected logs and, optionally, leaves
    private fun breakConnectedLogs(start: Block, breakLeaves: Boolean, maxlogs: Int = 1000): Int {
        val visited = mutableSetOf<Block>()
        val queue: Queue<Block> = LinkedList()
        queue.add(start)
        var logsBroken = 0
        val type = start.type

        while (queue.isNotEmpty()) {
            val current = queue.poll()
            if (!visited.add(current)) continue
            if (visited.size >= maxlogs) break

            if (isLeaf(current)) {
                current.location.world.playSound(current.location, Sound.BLOCK_GRASS_BREAK, SoundCategory.BLOCKS, 1f, 1f)
            } else if (isLog(current)) {
                current.location.world.playSound(current.location, Sound.BLOCK_WOOD_BREAK, SoundCategory.BLOCKS, 1f, 1f)
                // Any log reached counts, but only logs of the start block's material are ever
                // queued.
                logsBroken++;
            }

            // Drops items as if mined; leaves get here only when breakLeaves let them be queued.
            current.breakNaturally()

            for (dir in getAllDirections3D()) {
                val neighbor = current.getRelative(dir.blockX, dir.blockY, dir.blockZ)
                // When breakLeaves is false, the walk cannot cross leaves, unlike collectTreeLogs.
                if (!visited.contains(neighbor) && ((isLog(neighbor) && neighbor.type == type) || (breakLeaves && isLeaf(neighbor)))) {
                    queue.add(neighbor)
                }
            }
        }

        return logsBroken
    }

    //Animate breaking blocks
    private fun breakTreeAnimated(start: Block, breakLeaves: Boolean, delayPerLayer: Int, maxlogs: Int = 1000): Int {
        val visited = mutableSetOf<Block>()
        val queue: Queue<Pair<Block, Int>> = LinkedList()
        queue.add(Pair(start, 0))
        var logsBroken = 0
        val type = start.type

        while (queue.isNotEmpty()) {
            val (current, depth) = queue.poll()
            if (!visited.add(current)) continue
            // The whole walk runs now against the intact world, so neighbours are found before
            // anything breaks.
            if (visited.size >= maxlogs) break


            // Each block breaks depth × delayPerLayer ticks from now. With a delay of 2, a block
            // five steps from the bottom breaks after 10 ticks.
            main.server.scheduler.runTaskLater(main, Runnable {
                // The sound is chosen from the block's type when the task runs, not when it was
                // queued.
                if (isLeaf(current)) {
                    current.location.world.playSound(current.location, Sound.BLOCK_GRASS_BREAK, SoundCategory.BLOCKS, 1f, 1f)
                } else if (isLog(current)) {
                    current.location.world.playSound(current.location, Sound.BLOCK_WOOD_BREAK, SoundCategory.BLOCKS, 1f, 1f)
                }
                current.breakNaturally()
            }, (depth * delayPerLayer).toLong())

            if (isLog(current)) {
                // Counts scheduled logs, so the total is returned before they have actually
                // broken.
                logsBroken++
            }

            for (dir in getAllDirections3D()) {
                val neighbor = current.getRelative(dir.blockX, dir.blockY, dir.blockZ)
                if (visited.contains(neighbor)) continue

                if (isLog(neighbor) && neighbor.type == type) {
                    queue.add(Pair(neighbor, depth + 1))
                } else if (breakLeaves && isLeaf(neighbor)) {
                    queue.add(Pair(neighbor, depth + 1))
                }
            }
        }
        return logsBroken
    }

    //Returns the remaining durability of the given ItemStack
    private fun getRemainingDurability(item: ItemStack): Int {
        // An item with no meta or no Damageable reports unlimited durability, so the too-weak
        // check never blocks it.
        val meta = item.itemMeta ?: return Int.MAX_VALUE
        val damageable = meta as? Damageable ?: return Int.MAX_VALUE
        // For example, a diamond axe with max 1561 and damage 1500 has 61 left.
        return item.type.maxDurability - damageable.damage
    }

    //Function to calculate the durability-loss based in Unbreaking
    private fun reduceDurability(item: ItemStack, player: Player, amount: Int) {
        val meta = item.itemMeta ?: return
        val damageable = meta as? Damageable ?: return

        val respectUnbreaking = ConfigManager.getConfig("config").getBoolean("respectUnbreaking", true)

        val unbreakingLevel = if (respectUnbreaking) {
            (item.itemMeta?.enchants?.get(Enchantment.UNBREAKING)) ?: 0
        } else 0

        var actualDamage = 0
        repeat(amount) {
            // Each log has a 1/(level+1) chance to cost a point. At Unbreaking III that is 25%, so
            // 40 logs cost about 10.
            val chance = 100.0 / (unbreakingLevel + 1)
            if (Math.random() * 100 < chance) {
                actualDamage++
            }
        }

        damageable.damage += actualDamage

        // Reaching max durability removes the main-hand item and plays the break sound. Otherwise
        // the damaged meta is written back onto the stack.
        if (damageable.damage >= item.type.maxDurability) {
            player.inventory.setItemInMainHand(null)
            player.playSound(player.location, Sound.ENTITY_ITEM_BREAK, SoundCategory.PLAYERS, 1f, 1f)
        } else {
            item.itemMeta = damageable
        }
    }

    //Finds the lowest log directly below the given block
    private fun getTreeBottom(block: Block): Block {
        var bottom = block
        while (true) {
            val below = bottom.getRelative(0, -1, 0)
            // Follows any log type downward, not only the broken block's material.
            if (isLog(below)) {
                bottom = bottom.getRelative(0, -1, 0)
            } else {
                break
            }
        }
        return bottom
    }

    //Finds the possible spots for sapling-replanting
    private fun findSaplingSpots(logs: Set<Block>): Set<Block>{
        val validSoils = setOf(Material.DIRT, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.GRASS_BLOCK, Material.PODZOL)
        val res = mutableSetOf<Block>()
        for (log in logs) {
            val soilBlock = log.getRelative(0, -1, 0)
            if (validSoils.contains(soilBlock.type)) {
                // Stores the log positions themselves, which become the sapling positions. A 2×2
                // trunk on dirt yields four spots.
                res += log
            }
        }
        return res
    }

    // Maps log types to their saplings
    private val logToSapling: Map<String, Material> = mapOf(
        "OAK_LOG"       to Material.OAK_SAPLING,
        "BIRCH_LOG"     to Material.BIRCH_SAPLING,
        "SPRUCE_LOG"    to Material.SPRUCE_SAPLING,
        "JUNGLE_LOG"    to Material.JUNGLE_SAPLING,
        "ACACIA_LOG"    to Material.ACACIA_SAPLING,
        "DARK_OAK_LOG"  to Material.DARK_OAK_SAPLING,
        "CHERRY_LOG"    to Material.CHERRY_SAPLING,
        "PALE_OAK_LOG"  to Material.PALE_OAK_SAPLING,
    )
}
