/*
 * Loads and caches the plugin's YAML documents by name, each backed by name.yml in the data folder
 * with the jar resource of that name as its default. The config names the language file through
 * langFile, and getMessages follows it, so the language in use depends on the config being read
 * first.
 */
package dev.belnodex.simpleTimber.utils;

import dev.belnodex.simpleTimber.Main;
import dev.dejvokep.boostedyaml.YamlDocument;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;

public class ConfigManager {

    private final Main main;
    private final Map<String, YamlDocument> documents = new HashMap<>();

    public ConfigManager(Main main) {
        this.main = main;
    }

    //The document <name>.yml in the data folder, created from the jar's default when absent
    public static YamlDocument getConfig(String name) {
        return Main.getInstance().getConfigManager().load(name);
    }

    private YamlDocument load(String name) {
        // computeIfAbsent loads each name once and later calls get the cached document, so an edit
        // on disk shows only after reload; the IOException is wrapped because the lambda cannot
        // throw a checked exception.
        return documents.computeIfAbsent(name, key -> {
            try {
                return YamlDocument.create(new File(main.getDataFolder(), key + ".yml"), main.getResource(key + ".yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public YamlDocument getConfig() {
        return load("config");
    }

    public YamlDocument getMessages() {
        // With langFile absent this loads english.yml.
        return load(getConfig().getString("langFile", "english"));
    }

    public void saveConfig() {
        try {
            getConfig().save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try {
            getConfig().reload();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The MiniMessage prefix is turned into legacy § codes so it can be put in front of plain
        // strings.
        main.PREFIX = LegacyComponentSerializer.legacySection().serialize(Main.miniMessage.deserialize(getConfig().getString("prefix")));
    }

    public void reloadConfigs(CommandSender sender) {
        reloadConfigsSilence();
        sender.sendMessage(main.PREFIX + MessageUtils.setColercodes(getMessages().getString("reload.done")));
    }

    public void reloadConfigsSilence() {
        // The config goes first so that getMessages reads the current langFile; a newly named
        // language file is loaded fresh by load, then reloaded.
        reloadConfig();
        try {
            getMessages().reload();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
