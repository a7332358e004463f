/*
 * Plugin entry point: on enable it stores itself in the static instance, builds the ConfigManager
 * and loads every config, then makes one object both executor and tab completer of the
 * simpletimber command and registers the timber listener. The instance must be set first, because
 * ConfigManager's static getConfig reaches the manager through it.
 */
package dev.belnodex.simpleTimber;

import dev.belnodex.simpleTimber.commands.SimpleTimber_cmd;
import dev.belnodex.simpleTimber.listeners.TimberListener;
import dev.belnodex.simpleTimber.utils.ConfigManager;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    public static Main instance;
    public static MiniMessage miniMessage = MiniMessage.miniMessage();

    public String PREFIX;
    private ConfigManager configManager;

    public static Main getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public void onEnable() {
        instance = this;
        configManager = new ConfigManager(this);
        // Loading here sets PREFIX before the command or listener can send any message.
        configManager.reloadConfigsSilence();

        SimpleTimber_cmd simpleTimberCmd = new SimpleTimber_cmd();
        // Bukkit gives null when plugin.yml declares no such command, and then the next line
        // throws.
        PluginCommand command = getCommand("simpletimber");
        command.setExecutor(simpleTimberCmd);
        command.setTabCompleter(simpleTimberCmd);

        getServer().getPluginManager().registerEvents(new TimberListener(), this);
    }
}
