/*
 * Keeps players with the AdminLogin.Login permission in a restricted state until they enter the
 * password stored under their UUID or, if none is stored, choose one by typing it twice in chat.
 * Membership in notLogged or choosingPassword is what the handlers below check to block chat,
 * commands, movement and interaction, and quitting or being kicked clears it. Chat input is hashed
 * with the plugin's hashPassword and compared with the stored value. Because the chat event may
 * arrive off the server thread, the maps are concurrent and kicks are scheduled back onto it.
 */
package com.pribelix.AdminLogin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinListener implements Listener {

    private AdminLoginMain plugin;
    private FileConfiguration config;
    /**
     * Players who still have to log in, each mapped to their count of wrong attempts.
     */
    private Map<Player, Integer> notLogged = new ConcurrentHashMap<>();
    /**
     * Players setting a first password: 0 while waiting for the first entry, 1 while waiting for
     * the confirmation.
     */
    private Map<Player, Integer> choosingPassword = new ConcurrentHashMap<>();
    private Map<Player, String> tempPasswords = new ConcurrentHashMap<>();
    private long loginTime;

    public JoinListener(AdminLoginMain pl) {
        plugin = pl;
        config = pl.getConfigFile();
        // Read once here, so later changes to this key are not seen by this listener.
        loginTime = config.getLong("login-timer-time");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        if (p.hasPermission("AdminLogin.Login")) {
            notLogged.put(p, 0);
            if (config.getBoolean("login-timer")) {
                // The delay is in ticks at 20 per second, so the default 30 seconds becomes 600
                // ticks; membership is checked when the task fires, so a player who has logged in
                // or left by then is not kicked.
                plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        if (notLogged.containsKey(p)) {
                            p.kickPlayer(plugin.getHeader() + ChatColor.RED + "You have not logged in within " + ChatColor.GOLD + loginTime + " seconds!");
                            notLogged.remove(p);
                        }
                    }
                }, loginTime * 20);
            }

            if (config.contains(p.getUniqueId().toString())) {
                p.sendMessage(plugin.getHeader() + ChatColor.GOLD + "Please enter your password...");

            } else {
                // Taken back out so the timer set above never kicks a player who is choosing a
                // first password.
                notLogged.remove(p);
                p.sendMessage(plugin.getHeader() + ChatColor.GOLD + "Please choose your password...");
                choosingPassword.put(p, 0);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        //Checks if player still has to log in
        if (notLogged.containsKey(e.getPlayer())) {
            e.setCancelled(true);
            //If player enters correct password
            if (plugin.hashPassword(e.getPlayer(), e.getMessage()).equals(config.getString(e.getPlayer().getUniqueId().toString()))) {
                notLogged.remove(e.getPlayer());
                e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.GREEN + "Login Successful!");
                plugin.getLogger().info(e.getPlayer().getName() + " has successfully logged in");
            } else {
                //If player failed login attempt
                e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.RED + "Password incorrect!");
                // computeIfPresent skips the increment if the player was removed meanwhile, in
                // which case getOrDefault reads 0.
                notLogged.computeIfPresent(e.getPlayer(), (p, count) -> count + 1);
                // With max-password-attempts at 3, the third wrong entry raises the count from 2
                // to 3 and triggers the kick.
                if (notLogged.getOrDefault(e.getPlayer(), 0) >= config.getInt("max-password-attempts")) {
                    // Kicking must happen on the server thread, so it is queued with zero delay
                    // instead of being done here.
                    plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                        e.getPlayer().kickPlayer(plugin.getHeader() + ChatColor.RED + "You have failed to login");
                        notLogged.remove(e.getPlayer());
                    }, 0);
                    plugin.getLogger().info(e.getPlayer().getName() + " has failed to login correctly");
                }
            }
        } else if (choosingPassword.containsKey(e.getPlayer())) {
            e.setCancelled(true);

            //If it is their first time entering
            if (choosingPassword.get(e.getPlayer()) == 0) {
                choosingPassword.replace(e.getPlayer(), 1);
                tempPasswords.put(e.getPlayer(), e.getMessage());
                e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.GOLD + "Please enter your password again to confirm");

            } else {
                //If passwords match
                if (e.getMessage().equals(tempPasswords.get(e.getPlayer()))) {
                    e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.GOLD + "Password set!");
                    // Both entries are equal here, so hashing the first is enough; saving at once
                    // puts the password on disk without waiting for onDisable.
                    plugin.getConfigFile().set(e.getPlayer().getUniqueId().toString(), plugin.hashPassword(e.getPlayer(), tempPasswords.get(e.getPlayer())));
                    plugin.saveConfig();
                    tempPasswords.remove(e.getPlayer());
                    choosingPassword.remove(e.getPlayer());
                } else {
                    //If the passwords do not match
                    e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.GOLD + "Passwords do not match, please try again");
                    // Back to stage 0, so the player must enter both copies again.
                    choosingPassword.replace(e.getPlayer(), 0);
                    tempPasswords.remove(e.getPlayer());
                }
            }
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        // Players in either state have every command blocked, /adminlogin included.
        if (notLogged.containsKey(e.getPlayer()) || choosingPassword.containsKey(e.getPlayer())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(plugin.getHeader() + ChatColor.RED + "You cannot do commands until you have finished logged in");
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (notLogged.containsKey(e.getPlayer()) || choosingPassword.containsKey(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityInteractEvent(PlayerInteractEntityEvent e) {
        if (notLogged.containsKey(e.getPlayer()) || choosingPassword.containsKey(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (notLogged.containsKey(e.getPlayer()) || choosingPassword.containsKey(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    /**
     * onJoin removes a player from notLogged before adding them to choosingPassword, so a player
     * is in at most one of the two and else-if clears whichever applies; a half-chosen password is
     * dropped too, so the next join starts over.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        if (notLogged.containsKey(e.getPlayer())) {
            notLogged.remove(e.getPlayer());
        } else if (choosingPassword.containsKey(e.getPlayer())) {
            choosingPassword.remove(e.getPlayer());
        }
        if (tempPasswords.containsKey(e.getPlayer())) tempPasswords.remove(e.getPlayer());
    }

    /**
     * Same cleanup as onQuit; it also runs for the kicks made by the timer and the failed-attempt
     * task.
     */
    @EventHandler
    public void onKick(PlayerKickEvent e) {
        if (notLogged.containsKey(e.getPlayer())) {
            notLogged.remove(e.getPlayer());
        } else if (choosingPassword.containsKey(e.getPlayer())) {
            choosingPassword.remove(e.getPlayer());
        }
        if (tempPasswords.containsKey(e.getPlayer())) tempPasswords.remove(e.getPlayer());
    }
}
