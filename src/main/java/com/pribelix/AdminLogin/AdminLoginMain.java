/*
 * Sets up the plugin's configuration, registers the join listener, and handles the /adminlogin
 * command that lets a permitted player reset their own password. Passwords live in the shared
 * FileConfiguration, keyed by the player's UUID string and stored as hashes from hashPassword,
 * which the listener also calls to check chat input. The listener reads the same configuration
 * object, so defaults must exist before it is constructed.
 */
package com.pribelix.AdminLogin;

import java.io.File;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AdminLoginMain extends JavaPlugin {

    private FileConfiguration config;
    private String header = ChatColor.GOLD + "[" + ChatColor.RED + "AdminLogin" + ChatColor.GOLD + "] ";

    @Override
    public void onEnable() {
        // The file has to exist before getConfig loads it, so the bundled defaults are copied
        // first.
        createConfig();
        config = getConfig();

        addDefaults();
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
    }

    @Override
    public void onDisable() {
        // Writes out passwords set through the command, since changePassword only stores them in
        // memory.
        saveConfig();
    }

    public FileConfiguration getConfigFile() {
        return config;
    }

    public String getHeader() {
        return header;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (command.getName().equalsIgnoreCase("adminlogin")) {
                if (args.length > 0) {
                    switch (args[0]) {
                        case "change":
                            if (args.length == 2) {
                                changePassword(p, args[1]);
                            } else
                                p.sendMessage(getHeader() + ChatColor.GOLD + "Command Usage: /adminlogin change <password>");
                            break;
                        default:
                            helpText(p);
                            break;
                    }
                } else
                    helpText(p);
            }
        }
        // Always reports success, so Bukkit never prints the command's usage text; senders that
        // are not players get no reply at all.
        return true;
    }

    private void changePassword(Player p, String pass) {
        if (p.hasPermission("AdminLogin.ChangePassword.Self")) {
            p.sendMessage(header + ChatColor.GOLD + "Password set to: " + pass);
            // Overwrites any earlier hash for this UUID; the change reaches disk only when the
            // config is next saved.
            config.set(p.getUniqueId().toString(), hashPassword(p, pass));
        } else
            p.sendMessage(getHeader() + ChatColor.RED + "You need the permission AdminLogin.ChangePassword.Self to do that!");
    }

    /**
     * Uses PBKDF2 with HMAC-SHA256 at 65536 iterations, with the UUID string's bytes as salt and a
     * 256-bit key, so one password gives different hashes for different players. 256 bits is 32
     * bytes, returned as 64 hex characters. Any crypto failure is rethrown unchecked.
     */
    public String hashPassword(Player p, String pass) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), p.getUniqueId().toString().getBytes(), 65536, 256);
            return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void helpText(Player p) {
        String[] helpMenu = {
                header + ChatColor.GOLD + "AdminLogin Commands\n",
                ChatColor.RED + "/adminlogin change <password>" + ChatColor.GOLD + " - Changes your login password."
        };
        p.sendMessage(helpMenu);
    }

    /**
     * Sets only keys that are absent, so values an admin has edited survive restarts: login-timer
     * defaults to true and login-timer-time to 30 seconds.
     */
    private void addDefaults() {
        if (!config.contains("login-timer")) {
            config.set("login-timer", true);
        }

        if (!config.contains("login-timer-time")) {
            config.set("login-timer-time", 30);
        }
        saveConfig();
    }

    /**
     * saveDefaultConfig copies the config.yml bundled with the plugin; errors are printed and
     * enabling continues.
     */
    private void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "config.yml");
            if (!file.exists()) {
                getLogger().info("Config.yml not found, creating!");
                saveDefaultConfig();
            } else {
                getLogger().info("Config.yml found, loading!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
