/*
 * Runs a subcommand chosen by the single argument and offers tab completion for it. "about" prints
 * plugin details from the plugin description. "toggle" flips the "enabled" setting in the config
 * document, then saves and reloads it through the shared ConfigManager. "reload" hands off to the
 * manager's reload methods. Both admin subcommands check a permission first, and every reply is
 * the prefix plus text run through MessageUtils.setColercodes.
 */
package dev.belnodex.simpleTimber.commands;

import dev.belnodex.simpleTimber.Main;
import dev.belnodex.simpleTimber.utils.ConfigManager;
import dev.belnodex.simpleTimber.utils.MessageUtils;
import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class SimpleTimber_cmd implements CommandExecutor, TabCompleter {

    /**
     * These fields are initialized when the executor is constructed, so Main.getInstance() and its
     * ConfigManager must already be set up by then.
     */
    private Main main = Main.getInstance();
    private String prefix = main.PREFIX;

    private ConfigManager configManager = main.getConfigManager();
    private YamlDocument cfg = configManager.getConfig();
    private YamlDocument msgs = configManager.getMessages();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Re-read on every call, since the field initializer copied PREFIX only once, at
        // construction.
        prefix = main.PREFIX;

        // Exactly one argument is accepted; returning false also makes Bukkit show the command's
        // usage text from the plugin description.
        if(args.length != 1) {
            sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simpletimber.usage")));
            return false;
        }

        // Matching is case-sensitive, so "Reload" falls through to the default usage reply.
        switch (args[0]) {
            case "about":
                sender.sendMessage(prefix);
                sender.sendMessage(prefix + MessageUtils.setColercodes("&7Name: &e" + main.getDescription().getName()));
                sender.sendMessage(prefix + MessageUtils.setColercodes("&7Authors: &e" + main.getDescription().getAuthors()));
                sender.sendMessage(prefix + MessageUtils.setColercodes("&7Version: &e" + main.getDescription().getVersion()));
                sender.sendMessage(prefix + MessageUtils.setColercodes("&7MC-Version: &e" + main.getDescription().getAPIVersion()));
                sender.sendMessage(prefix);
                break;

            case "toggle":
                if(!(sender.hasPermission("simpletimber.admin.toggle"))) {
                    sender.sendMessage(prefix + MessageUtils.setColercodes(cfg.getString("messages.noPerms")));
                    return false;
                }

                // Example: with enabled true, the value becomes false and the toggle-off message
                // is sent; the next run sets it back to true.
                boolean isEnabled = cfg.getBoolean("enabled");

                if(isEnabled) {
                    cfg.set("enabled", false);

                    sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simpletimber.toggle-off")));

                }else if(!isEnabled) {
                    cfg.set("enabled", true);

                    sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simpletimber.toggle-on")));

                }else {
                    sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simpletimber.toggle-error")));
                }

                // Runs after either branch, so the flipped value is saved before the document is
                // reloaded.
                configManager.saveConfig();
                configManager.reloadConfig();

                break;

            case "reload":
                if(!(sender.hasPermission("simpletimber.admin.reload"))) {
                    sender.sendMessage(prefix + MessageUtils.setColercodes(cfg.getString("messages.noPerms")));
                    return false;
                }

                sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("reload.reloading")));
                configManager.reloadConfigs(sender);
                configManager.reloadConfigsSilence();

                break;

            default:
                sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simpletimber.usage")));
                return false;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only subcommands the sender may use are offered; "about" needs no permission.
        List<String> completions = new ArrayList<>();
        List<String> types = new ArrayList<>();

        types.add("about");
        if(sender.hasPermission("simpletimber.admin.reload"))types.add("reload");
        if(sender.hasPermission("simpletimber.admin.toggle"))types.add("toggle");


        if(args.length == 0) {
            String partial = args[0];
            for (String str : types) {
                if (str.startsWith(partial))completions.add(str);
            }

        }else if(args.length == 1) {
            // Keeps the entries that start with the typed text: "re" gives "reload" when
            // permitted, and an empty argument gives every allowed entry.
            String partial = args[0];
            for (String str : types) {
                if (str.startsWith(partial))completions.add(str);
            }
        }

        // Empty when two or more arguments are typed, so no suggestions appear after the first
        // word.
        return completions;
    }
}
