// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    GOLD, RED, GREEN;

    @Override
    public String toString() {
        return "\u00a7" + "6ca".charAt(ordinal());
    }
}
