// Stand-in for Paper's Vector.
package org.bukkit.util

data class Vector(val blockX: Int, val blockY: Int, val blockZ: Int)
