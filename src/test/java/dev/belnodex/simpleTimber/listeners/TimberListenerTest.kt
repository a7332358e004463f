/*
 * Tests the timber listener on the five-log oaks that ServerTest plants: which breaks fell the
 * whole trunk, how the axe wears and breaks, when felling is refused, how an animated fall is
 * timed and when a sapling is replanted. Results are read from block types, the held item's
 * damage, the player's messages and the world's change log, which records the tick of each change.
 */
package dev.belnodex.simpleTimber.listeners

import dev.belnodex.simpleTimber.ServerTest
import org.bukkit.GameMode
import org.bukkit.Material
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TimberListenerTest : ServerTest() {
    /** Breaks a log of the tree at x; true when all five logs are gone. */
    private fun fell(x: Int, y: Int = 1): Boolean {
        breakBlock(x, y)
        // The broken block becomes air in any case, so true also needs every other log of the
        // trunk gone.
        return (1..5).all { block(x, it).type == Material.AIR }
    }

    @Test
    fun treeFallsAtOnceWithOrWithoutItsLeaves() {
        setConfig("animatedBreak", false)
        give(Material.IRON_AXE)
        plantTree(0)
        // A log of another kind touching the base checks that felling leaves it alone.
        block(1, 1).type = Material.BIRCH_LOG
        assertTrue(fell(0))
        // Leaf breaking is off by default, so the leaf above the top log stays.
        assertEquals(Material.OAK_LEAVES, block(0, 6).type)
        assertEquals(Material.BIRCH_LOG, block(1, 1).type)
        // Five logs add five damage to a new iron axe.
        assertEquals(5, damage())
        setConfig("breakLeaves", true)
        plantTree(10)
        assertTrue(fell(10))
        assertEquals(Material.AIR, block(10, 6).type)
        // With animation off, every change of both trees happens before the first tick.
        assertTrue(server.world.changes.all { it.startsWith("tick 0:") })
    }

    @Test
    fun animatedFallGoesLayerByLayer() {
        // Animation is on by default, so only the delay needs setting.
        setConfig("animationDelay", 3)
        give(Material.IRON_AXE)
        plantTree(0)
        block(1, 1).type = Material.BIRCH_LOG
        assertTrue(fell(0))
        assertEquals(Material.BIRCH_LOG, block(1, 1).type)
        val changes = server.world.changes.takeLast(5)
        // One layer per delay: the log at y = n + 1 goes at tick 3n, so the base goes at tick 0
        // and the top log at y 5 at tick 12.
        assertEquals((0..4).map { "tick ${it * 3}: 0 ${it + 1} 0 OAK_LOG -> AIR" }, changes)
    }

    @Test
    fun axeWearsByTheLogsBrokenAndATooWeakAxeFellsNothing() {
        give(Material.IRON_AXE, 10)
        plantTree(0)
        assertTrue(fell(0))
        // From damage 10, five logs bring it to 15.
        assertEquals(15, damage())
        give(Material.DIAMOND_AXE, 1560)
        plantTree(10)
        // A diamond axe holds 1561, so at 1560 one use is left, fewer than five logs: the tree
        // stands, the player is told and the damage stays.
        assertFalse(fell(10))
        assertEquals(listOf("STimber ⚡ Your axe is too weak to fell this tree."), player.messages)
        assertEquals(Material.OAK_LOG, block(10, 2).type)
        assertEquals(1560, damage())
    }

    @Test
    fun wornOutAxeLeavesTheHandEmpty() {
        // A golden axe holds 32, and 27 plus five logs reaches it, so the axe is used up and the
        // hand is left empty.
        give(Material.GOLDEN_AXE, 27)
        plantTree(0)
        assertTrue(fell(0))
        assertEquals(Material.AIR, hand().type)
    }

    @Test
    fun saplingIsReplanted30TicksLater() {
        setConfig("autoReplantSaplings", true)
        give(Material.IRON_AXE)
        plantTree(0)
        breakBlock(0)
        // The sapling is set on the base block 30 ticks after the break.
        assertEquals("tick 30: 0 1 0 AIR -> OAK_SAPLING", server.world.changes.last())
    }

    @Test
    fun treeStandsWhenARuleSaysNo() {
        give(Material.IRON_AXE)
        // Each case is applied, tried on a tree 10 blocks further along x, then every setting is
        // put back so the next case starts from a survival player with felling on and an iron axe
        // allowed.
        val cases = listOf<Pair<String, () -> Unit>>(
            "not a listed tool" to { setConfig("validTools", listOf("STONE_AXE")) },
            "sneaking" to { player.isSneaking = true },
            "creative" to { player.gameMode = GameMode.CREATIVE },
            "disabled" to { setConfig("enabled", false) },
        )
        for ((x, case) in cases.withIndex()) {
            case.second()
            plantTree(x * 10)
            assertFalse(fell(x * 10), case.first)
            setConfig("validTools", listOf("IRON_AXE"))
            setConfig("enabled", true)
            player.isSneaking = false
            player.gameMode = GameMode.SURVIVAL
        }
        // A trunk without leaves is not taken for a tree.
        plantTree(50, leaves = false)
        assertFalse(fell(50), "no leaves")
        plantTree(60)
        // A break on the fourth log fells nothing, and the base log is still in place afterwards.
        assertFalse(fell(60, 4), "above the third log")
        assertEquals(Material.OAK_LOG, block(60, 1).type)
        // None of the refused cases wore the axe.
        assertEquals(0, damage())
    }

    @Test
    fun unbreakableAxeDoesNotWear() {
        // The flag is set on the meta the item keeps, so five logs leave the damage at 0.
        give(Material.IRON_AXE).isUnbreakable = true
        plantTree(0)
        assertTrue(fell(0))
        assertEquals(0, damage())
    }
}
