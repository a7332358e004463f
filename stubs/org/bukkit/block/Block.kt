// Stand-in for Paper's Block: live, its type is read from the world; two Blocks at one position are equal.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

data class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    var type: Material
        get() = world.getType(this)
        set(value) = world.setType(this, value)

    val location get() = Location(world)

    fun getRelative(modX: Int, modY: Int, modZ: Int) = Block(world, x + modX, y + modY, z + modZ)

    fun breakNaturally() {
        // Only sets air here; Paper's breakNaturally also drops the block's items.
        type = Material.AIR
    }
}
