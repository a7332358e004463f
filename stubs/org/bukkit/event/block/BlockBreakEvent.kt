// Stand-in for Paper's BlockBreakEvent.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Event

/**
 * Unlike Paper's event, this one cannot be cancelled.
 */
class BlockBreakEvent(val block: Block, val player: Player) : Event()
