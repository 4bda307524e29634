// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {
    private Player player;
    private String message;
    private boolean cancelled;

    public PlayerEvent with(Player player, String message) {
        this.player = player;
        this.message = message;
        return this;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Join and quit events are cancellable here, unlike Bukkit.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
