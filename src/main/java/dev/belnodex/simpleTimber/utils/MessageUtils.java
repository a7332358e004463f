/*
 * Translates '&'-prefixed color codes in a message into Minecraft chat colors.
 */
package dev.belnodex.simpleTimber.utils;

import org.bukkit.ChatColor;

public class MessageUtils {

    public static String setColercodes(String message) {
        message = ChatColor.translateAlternateColorCodes('&', message);
        return message;
    }
}
