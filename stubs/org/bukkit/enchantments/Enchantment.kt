// Stand-in for Paper's Enchantment.
package org.bukkit.enchantments

enum class Enchantment { UNBREAKING }
