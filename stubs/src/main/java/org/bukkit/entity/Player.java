/* Stand-in for the Bukkit API (no registry serves Bukkit): only the members this project calls. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

public interface Player extends Entity, CommandSender, Metadatable {

    void kickPlayer(String message);

    InetSocketAddress getAddress();
}
