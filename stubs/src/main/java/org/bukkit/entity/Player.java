// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final Server server;

    public Player(String name, boolean op, Server server) {
        this.name = name;
        this.op = op;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    /**
     * Ignores the permission name; Bukkit also honours granted permissions and plugin.yml
     * defaults, not only op.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    public void sendMessage(String message) {
        server.print("to " + name + ": " + message);
    }

    public void sendMessage(String[] messages) {
        for (String message : messages) sendMessage(message);
    }
}
