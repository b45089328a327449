package Tallador.gateKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The player-facing objectives screen: one item per dimension with its state, percent and goals.
 * It only shows; every click in it is cancelled.
 */
public final class ProgressMenu implements Listener {
    private final GateKeeper plugin;
    public ProgressMenu(GateKeeper plugin){this.plugin=plugin;}

    /**
     * Marks this screen, so onMenuClick leaves every other inventory alone.
     */
    private static final class ProgressHolder implements InventoryHolder {
        Inventory inventory;
        @Override public Inventory getInventory(){return inventory;}
    }

    /**
     * Slot 11 shows the Nether and slot 15 the End.
     */
    public void open(Player player) {
        ProgressHolder holder=new ProgressHolder();
        Inventory inv=Bukkit.createInventory(holder,27,ChatColor.DARK_AQUA+text("Your objectives","Ваши цели"));
        holder.inventory=inv;
        inv.setItem(11, dimensionItem(player,"nether",Material.NETHERRACK));
        inv.setItem(15, dimensionItem(player,"the_end",Material.END_STONE));
        player.openInventory(inv);
    }

    /**
     * Goals come from conditions(), so legacy unlock-conditions show when there are no rules.
     */
    private ItemStack dimensionItem(Player player,String dimension,Material icon){
        ConditionEngine engine=plugin.getConditionEngine();
        boolean unlocked=plugin.isDimensionUnlocked(player,dimension);
        List<String> lore=new ArrayList<>();
        lore.add("§7"+text("Status: ","Статус: ")+(unlocked?plugin.getMessagesConfig().getString("status.unlocked","UNLOCKED"):plugin.getMessagesConfig().getString("status.locked","LOCKED")));
        lore.add("§7"+text("Progress: ","Прогресс: ")+"§f"+engine.completionPercent(player,dimension)+"%");
        List<Map<?,?>> goals=engine.conditions(dimension);
        if(goals.isEmpty()) lore.add("§8"+text("No goals are set.","Цели не заданы."));
        for(Map<?,?> goal:goals){
            String id=String.valueOf(goal.get("id"));
            lore.add("§e"+engine.conditionLabel(goal)+": §f"+engine.getConditionProgress(player,dimension,id)+"/"+engine.getConditionRequired(dimension,id));
        }
        ItemStack stack=new ItemStack(icon);
        ItemMeta meta=stack.getItemMeta();
        meta.setDisplayName((unlocked?"§a":"§c")+plugin.displayDimension(dimension));
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Cancelled whichever inventory was clicked while this screen is on top, so nothing is taken
     * out or moved in.
     */
    @EventHandler public void onMenuClick(InventoryClickEvent event){if(event.getView().getTopInventory().getHolder() instanceof ProgressHolder)event.setCancelled(true);}

    private String text(String english,String russian){return plugin.isRussian()?russian:english;}
}
