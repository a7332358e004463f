// Stand-in for Paper's item meta.
package org.bukkit.inventory.meta

import org.bukkit.enchantments.Enchantment

interface ItemMeta {
    var isUnbreakable: Boolean
    val enchants: Map<Enchantment, Int>
}

interface Damageable : ItemMeta {
    var damage: Int
}
