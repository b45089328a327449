// Stand-in for the Minecraft server's (Paper) API, written for this project: a player completes a
// trade with a villager.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerTradeEvent extends PlayerEvent implements Cancellable {
    public PlayerTradeEvent(Player player) {
        super(player);
    }
}
