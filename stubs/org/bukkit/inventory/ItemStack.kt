// Stand-in for Paper's items: an item with its meta (damage, enchantments, unbreakable) and a main hand.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.meta.Damageable
import org.bukkit.inventory.meta.ItemMeta

class ItemStack(val type: Material) {
    /**
     * Every item, even air, gets one live Meta here; in Paper getItemMeta returns a copy and air
     * has none.
     */
    var itemMeta: ItemMeta? = Meta()
}

class Meta : Damageable {
    override var isUnbreakable = false
    override val enchants = HashMap<Enchantment, Int>()
    override var damage = 0
}

class PlayerInventory {
    private var mainHand = ItemStack(Material.AIR)
    val itemInMainHand get() = mainHand

    fun setItemInMainHand(item: ItemStack?) {
        mainHand = item ?: ItemStack(Material.AIR)
    }
}
