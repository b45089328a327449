/*
 * Builds the administrator chest-menu screens for dimension unlock settings and turns clicks on
 * them into config edits. Each screen is a Bukkit inventory whose MenuHolder records the screen
 * name (action), the dimension, a rule id or preset name, and a page. onMenuClick reads that
 * holder to pick a click handler, so every open method and its click method must agree on slot
 * numbers. Handlers write to the plugin config, directly or through the condition engine, then
 * call save to persist and audit, and reopen a screen so it redraws from the new values. Only the
 * two reset methods write the separate players config, and every label goes through text to pick
 * English or Russian.
 */
package Tallador.gateKeeper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps no per-admin state of its own: each open inventory carries its own MenuHolder, and every
 * redraw reads the settings back from the plugin's config.
 */
public final class SettingsMenu implements Listener {
    /**
     * Slots 9 to 44 are the 36 slots of rows two to five in the 54-slot rule list. Row one holds
     * the logic toggle at slot 4, and row six holds the paging and action buttons at 45 to 53. The
     * array length is the page size in openRules, and clickRules uses the same positions to map a
     * clicked slot back to a rule index.
     */
    private static final int[] RULE_SLOTS = {9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44};
    /**
     * Cycle order for updateRuleType. The type after the last wraps to the first, and a type not
     * in the list (indexOf gives -1) also lands on the first, mob_kills.
     */
    private static final List<String> TYPES = List.of("mob_kills","blocks_mined","items_mined","villager_trades","played_days","world_days","calendar_date","inventory_item");
    private final GateKeeper plugin;
    public SettingsMenu(GateKeeper plugin){this.plugin=plugin;}

    /**
     * Marks an inventory as one of these menus and carries the context a click needs. action names
     * the screen or confirmation kind and is the switch key in onMenuClick. ruleId holds a rule
     * id, or the preset name on the preset_confirm screen, and page is the list page to return to.
     * inventory() fills in the inventory field right after creation, so getInventory returns the
     * menu this holder belongs to.
     */
    private static final class MenuHolder implements InventoryHolder {
        final String dimension, action, ruleId; final int page; Inventory inventory;
        MenuHolder(String dimension,String action,String ruleId,int page){this.dimension=dimension;this.action=action;this.ruleId=ruleId;this.page=page;}
        @Override public Inventory getInventory(){return inventory;}
    }

    /**
     * Draws the 27-slot home screen; clickHome tests these same slot numbers. The three protection
     * toggles at 18, 20 and 22 show ON unless their key is false, which matches the true default
     * clickHome uses when flipping them.
     */
    public void open(Player player) {
        MenuHolder holder = holder("home","home","",0);
        Inventory inv = inventory(holder, text("GateKeeper Settings","Настройки GateKeeper"), 27);
        // Shows whatever getProgressMode reports. A click flips settings.mode in clickHome, and
        // this label is redrawn from the new value.
        inv.setItem(4, item(Material.REPEATER, "§b"+text("Progress mode","Режим прогресса")+": §f"+plugin.getProgressMode(), "§7"+text("Click to switch INDIVIDUAL / GLOBAL.","Нажмите, чтобы сменить личный / общий режим.")));
        inv.setItem(6, item(Material.WRITABLE_BOOK, "§b"+text("Language","Язык")+": §f"+(plugin.isRussian()?"Русский":"English"), "§7"+text("Switch the language for the whole server.","Сменить язык для всего сервера.")));
        inv.setItem(9, item(Material.PLAYER_HEAD, "§b"+text("Player progress view","Открыть меню прогресса"), "§7"+text("Preview the player-facing objectives screen.","Посмотреть меню целей игрока.")));
        inv.setItem(11, item(Material.NETHERRACK, "§c"+text("Configure Nether","Настроить Незер")));
        // These preset names are display text only; the clickable preset list is openPresets.
        inv.setItem(13, item(Material.CRAFTING_TABLE, "§6"+text("Progression presets","Пресеты прогрессии"), "§7Vanilla+", "§7Hardcore SMP", "§7Community Unlock"));
        inv.setItem(15, item(Material.END_STONE, "§5"+text("Configure The End","Настроить Энд")));
        inv.setItem(16, item(Material.NOTE_BLOCK, "§d"+text("Unlock announcements","Анонсы открытия"), "§7"+text("BossBar, title, sound and optional firework.","BossBar, заголовок, звук и фейерверк.")));
        inv.setItem(18, toggleItem("settings.protect-nether-portal-creation", Material.FLINT_AND_STEEL, "§c"+text("Protect Nether portal creation","Защита портала Незера")));
        inv.setItem(20, toggleItem("settings.protect-end-portal-frames", Material.END_PORTAL_FRAME, "§5"+text("Protect End portal frames","Защита рамок Энда")));
        inv.setItem(22, toggleItem("settings.protect-ender-pearls", Material.ENDER_PEARL, "§b"+text("Protect Ender Pearl travel","Защита от жемчуга Эндера")));
        inv.setItem(26, item(Material.BARRIER, "§c"+text("Close","Закрыть")));
        player.openInventory(inv);
    }

    /**
     * Public entry that skips the legacy editor and goes straight to the first page of the rule
     * list.
     */
    public void openConditionEditor(Player player, String dimension) { openRules(player, dimension, 0); }

    /**
     * The four toggles sit at slots 10, 12, 14 and 16, which clickAnnouncements matches.
     * toggleItem treats every key as on by default except firework-enabled, so a fresh config
     * shows BossBar, title and sound ON and firework OFF.
     */
    private void openAnnouncements(Player player){
        MenuHolder holder=holder("home","announcements","",0); Inventory inv=inventory(holder,text("Unlock announcements","Анонсы открытия"),27);
        inv.setItem(10, toggleItem("settings.announcements.bossbar-enabled", Material.BARREL, "§bBossBar"));
        inv.setItem(12, toggleItem("settings.announcements.title-enabled", Material.NAME_TAG, "§e"+text("Title and subtitle","Заголовок и подзаголовок")));
        inv.setItem(14, toggleItem("settings.announcements.sound-enabled", Material.NOTE_BLOCK, "§d"+text("Unlock sound","Звук открытия")));
        inv.setItem(16, toggleItem("settings.announcements.firework-enabled", Material.FIREWORK_ROCKET, "§c"+text("Firework (optional)","Фейерверк (необязательно)")));
        inv.setItem(22, item(Material.ARROW,"§e"+text("Back","Назад")));
        player.openInventory(inv);
    }

    /**
     * Editor for the flat keys enabled, requirement-mode, days-passed, required-item, mob-type and
     * mob-amount.
     */
    private void openDimension(Player player, String dimension){
        // When the condition engine reports custom conditions for the dimension, the rule list
        // replaces this screen.
        if(plugin.getConditionEngine().hasCustomConditions(dimension)) { openRules(player, dimension, 0); return; }
        String base="dimensions."+dimension, cond=base+".unlock-conditions";
        MenuHolder holder=holder(dimension,"legacy","",0);
        Inventory inv=inventory(holder,text("Settings: ","Настройки: ")+plugin.displayDimension(dimension),54);
        inv.setItem(7, item(Material.WRITABLE_BOOK,"§b"+text("Open condition builder","Открыть редактор условий"), "§7"+text("Convert the current requirements into editable rules.","Преобразовать текущие требования в редактируемые правила."), "§7"+text("Existing player progress is kept.","Текущий прогресс игроков сохранится.")));
        inv.setItem(10, item(Material.REDSTONE_TORCH,"§b"+text("Unlocked by default","Открыто по умолчанию")+": §f"+plugin.getConfig().getBoolean(base+".enabled",false)));
        // The logic label falls back first to the global settings.requirement-mode and then to
        // ANY. clickLegacy uses the same chain when flipping it, so with no key set the first
        // click writes ALL.
        inv.setItem(13, item(Material.COMPARATOR,"§b"+text("Condition logic","Логика условий")+": §f"+plugin.getConfig().getString(cond+".requirement-mode",plugin.getConfig().getString("settings.requirement-mode","ANY")).toUpperCase(Locale.ROOT), "§7ANY: "+text("one active condition is enough.","достаточно одного условия."), "§7ALL: "+text("every active condition is required.","нужно выполнить все условия.")));
        long days=plugin.getConfig().getLong(cond+".days-passed",0);
        // The -1 and +1 dyes carry the current value in their lore. clickLegacy floors the count
        // at zero on decrement.
        inv.setItem(20, item(Material.RED_DYE,"§c"+text("Days: -1","Дни: -1"),"§7"+days));
        inv.setItem(22, item(Material.CLOCK,"§b"+text("World age (days)","Возраст мира (дни)")+": §f"+days));
        inv.setItem(24, item(Material.LIME_DYE,"§a"+text("Days: +1","Дни: +1"),"§7"+days));
        // An unknown material name, including the NONE default, makes matchMaterial return null. A
        // chest is then shown as the icon, while the raw configured text stays in the label.
        String configuredItem=plugin.getConfig().getString(cond+".required-item","NONE"); Material itemMaterial=Material.matchMaterial(configuredItem);
        inv.setItem(29, item(itemMaterial==null?Material.CHEST:itemMaterial,"§b"+text("Required inventory item","Предмет в инвентаре")+": §f"+configuredItem,"§7"+text("Left click: use the held item; right click: disable.","ЛКМ — выбрать предмет в руке, ПКМ — отключить.")));
        String mob=plugin.getConfig().getString(cond+".mob-type","NONE");
        inv.setItem(31, item(Material.ZOMBIE_HEAD,"§b"+text("Required mob","Нужный моб")+": §f"+mob,"§7"+text("Left click: next mob; right click: disable.","ЛКМ — следующий моб, ПКМ — отключить.")));
        int amount=plugin.getConfig().getInt(cond+".mob-amount",0);
        inv.setItem(38, item(Material.RED_DYE,"§c"+text("Mob kills: -1","Убийства: -1"),"§7"+amount));
        inv.setItem(40, item(Material.PAPER,"§b"+text("Required kills","Нужно убийств")+": §f"+amount));
        inv.setItem(42, item(Material.LIME_DYE,"§a"+text("Mob kills: +1","Убийства: +1"),"§7"+amount));
        inv.setItem(49, item(Material.ARROW,"§e"+text("Back","Назад"))); player.openInventory(inv);
    }

    /**
     * Paged list of the conditions the engine returns for the dimension. Group members arrive in
     * the same list and are marked by their _group_id key.
     */
    private void openRules(Player player, String dimension, int requestedPage){
        List<Map<?,?>> rules=plugin.getConditionEngine().conditions(dimension);
        // The page count is a ceiling division with a minimum of one, and the requested page is
        // clamped into range, which lets clickRules step to page+1 without a bounds check.
        // Example: 37 rules give (37+35)/36 = 2 pages, and a request for page 5 becomes page 1.
        // With no rules there is one page.
        int pages=Math.max(1,(rules.size()+RULE_SLOTS.length-1)/RULE_SLOTS.length); int page=Math.max(0,Math.min(requestedPage,pages-1));
        MenuHolder holder=holder(dimension,"rules","",page); Inventory inv=inventory(holder,text("Conditions: ","Условия: ")+plugin.displayDimension(dimension)+" §8("+(page+1)+"/"+pages+")",54);
        // Root logic defaults to ALL here, while the legacy requirement-mode defaults to ANY.
        // clickRules uses the same ALL default when toggling this key.
        String logic=plugin.getConfig().getString("dimensions."+dimension+".unlock-conditions.logic","ALL").toUpperCase(Locale.ROOT);
        inv.setItem(4, item(Material.COMPARATOR,"§b"+text("Root logic","Логика верхнего уровня")+": §f"+logic, "§7ANY = one rule/group is enough", "§7ALL = every rule/group is required"));
        // start is the absolute index of the first rule on this page. The loop stops at the slot
        // count or at the end of the list, whichever comes first. In the 37-rule example, page 1
        // starts at 36 and draws only the last rule, in slot 9.
        int start=page*RULE_SLOTS.length;
        for(int i=0;i<RULE_SLOTS.length&&start+i<rules.size();i++){
            // id and type pass through String.valueOf, so a missing key shows as the text null
            // rather than throwing.
            Map<?,?> rule=rules.get(start+i); String id=String.valueOf(rule.get("id")), type=String.valueOf(rule.get("type")), target=plugin.getConditionEngine().conditionTarget(rule);
            // Rules with a _group_id belong to a nested group and show that group's id and logic.
            // The amount line appears only when the rule has an amount key, so the calendar_date
            // and inventory_item rules that updateRuleType builds show none.
            List<String> lore=new ArrayList<>(); lore.add("§7"+text("Type: ","Тип: ")+type); lore.add("§7"+text("Target: ","Цель: ")+target); if(rule.containsKey("amount")) lore.add("§7"+text("Amount: ","Количество: ")+rule.get("amount")); if(rule.containsKey("_group_id")) lore.add("§d"+text("Group","Группа")+" "+rule.get("_group_id")+" / "+rule.get("_group_logic")); lore.add("§e"+text("Click to edit","Нажмите, чтобы изменить"));
            inv.setItem(RULE_SLOTS[i], item(ruleIcon(type,target),"§e"+id,lore.toArray(String[]::new)));
        }
        // The hint uses slot 22, one of the rule slots, which is free only because the list is
        // empty.
        if(rules.isEmpty()) inv.setItem(22,item(Material.PAPER,"§7"+text("No rules yet. Add one below.","Пока нет условий. Добавьте первое ниже.")));
        // The previous and next buttons become grey panes on the first and last page. clickRules
        // ignores slot 45 on page 0, and the clamp above absorbs a slot 53 click on the last page.
        inv.setItem(45, item(page>0?Material.ARROW:Material.GRAY_STAINED_GLASS_PANE,"§e"+text("Previous page","Предыдущая страница")));
        inv.setItem(46, item(Material.ANVIL,"§b"+text("Custom command…","Своя цель через чат…"),"§7"+text("Click to paste commands for any material, mob or amount.","Нажмите, чтобы вставить команду с любым блоком, мобом и количеством.")));
        inv.setItem(47, item(Material.LIME_DYE,"§a"+text("Add condition","Добавить условие"),"§7"+text("Creates a mob-kill rule. Edit its type and target after adding.","Создаёт условие убийства моба; тип и цель можно изменить.")));
        inv.setItem(48, item(Material.CHEST,"§6"+text("Add nested ALL group","Добавить вложенную группу ALL"),"§7"+text("A nested group can use ALL or ANY logic.","В группе можно выбрать логику ALL или ANY.")));
        inv.setItem(49, item(Material.ARROW,"§e"+text("Back","Назад")));
        inv.setItem(50, item(Material.TNT,"§c"+text("Reset all progress for this dimension","Сбросить прогресс измерения всем"),"§7"+text("Requires confirmation. Rules and manual access remain.","Потребуется подтверждение. Условия и ручной доступ сохранятся.")));
        inv.setItem(53, item(page+1<pages?Material.ARROW:Material.GRAY_STAINED_GLASS_PANE,"§e"+text("Next page","Следующая страница")));
        player.openInventory(inv);
    }

    /**
     * Editor for one rule. returnPage is stored as the holder's page, so Back, delete and reset
     * can reopen the list at the page the rule was picked from. If no rule has this id any more,
     * the list opens at page 0 instead. amount falls back to 1 when the rule has no numeric
     * amount.
     */
    private void openRule(Player player,String dimension,String id){openRule(player,dimension,id,0);}private void openRule(Player player,String dimension,String id,int returnPage){Map<?,?> rule=findRule(dimension,id);if(rule==null){openRules(player,dimension,0);return;}String type=String.valueOf(rule.get("type"));String target=plugin.getConditionEngine().conditionTarget(rule); int amount=number(rule.get("amount"),1); MenuHolder holder=holder(dimension,"rule",id,returnPage); Inventory inv=inventory(holder,text("Edit condition: ","Изменить условие: ")+id,36);
        inv.setItem(4, item(ruleIcon(type,target),"§e"+id,"§7"+plugin.getConditionEngine().conditionLabel(rule),"§8"+text("Counters stay saved while editing.","Прогресс сохранится при изменении."))); inv.setItem(10,item(Material.WRITABLE_BOOK,"§b"+text("Type","Тип")+": §f"+type,"§7"+text("Click to cycle rule type.","Нажмите, чтобы сменить тип."))); inv.setItem(12,item(Material.PAPER,"§e"+text("Previous target","Предыдущая цель"),"§7"+target));inv.setItem(14,item(Material.PAPER,"§e"+text("Next target","Следующая цель"),"§7"+target));
        // calendar_date rules reuse slots 16, 20 and 24 for timezone and one-day date steps, and
        // clickRule branches on the type the same way. Other types get a scope cycler at 16 and
        // amount steps of -10, -1, +1 and +10. The group buttons at 18 and 26 appear only for
        // rules with a non-blank _group_id.
        if("calendar_date".equalsIgnoreCase(type)){inv.setItem(16,item(Material.CLOCK,"§b"+text("Timezone","Часовой пояс")+": §f"+(rule.containsKey("timezone")?rule.get("timezone"):"AUTO"),"§7AUTO, Pacific/Honolulu, UTC"));inv.setItem(20,item(Material.RED_DYE,"§c"+text("Date: -1 day","Дата: -1 день"),"§7"+target));inv.setItem(24,item(Material.LIME_DYE,"§a"+text("Date: +1 day","Дата: +1 день"),"§7"+target));}else{inv.setItem(16,item(Material.REPEATER,"§b"+text("Tracking scope","Область учёта")+": §f"+(rule.containsKey("scope")?rule.get("scope"):plugin.getProgressMode()),"§7"+text("Click to cycle INDIVIDUAL / GLOBAL / BOTH.","Личный / общий / оба счётчика.")));inv.setItem(20,item(Material.RED_DYE,"§c"+text("Amount: -10","Количество: -10"),"§7"+amount));inv.setItem(21,item(Material.REDSTONE,"§c"+text("Amount: -1","Количество: -1"),"§7"+amount));inv.setItem(23,item(Material.GLOWSTONE_DUST,"§a"+text("Amount: +1","Количество: +1"),"§7"+amount));inv.setItem(24,item(Material.LIME_DYE,"§a"+text("Amount: +10","Количество: +10"),"§7"+amount));} String groupId=String.valueOf(rule.containsKey("_group_id")?rule.get("_group_id"):""); if(!groupId.isBlank())inv.setItem(18,item(Material.COMPARATOR,"§d"+text("Group logic","Логика группы")+": §f"+rule.get("_group_logic"),"§7"+text("Click to switch ALL / ANY.","Нажмите, чтобы переключить ALL / ANY."))); if(!groupId.isBlank())inv.setItem(26,item(Material.LIME_DYE,"§a"+text("Add condition to this group","Добавить условие в эту группу"),"§7"+text("The new rule follows this group's logic.","Новое условие будет подчиняться логике группы.")));
        // Slot 25 closes the menu and pastes an editable set command into chat. Slots 29 and 31
        // open confirmation screens rather than acting at once.
        inv.setItem(25,item(Material.ANVIL,"§b"+text("Set any target or amount in chat…","Задать любую цель или количество в чате…"),"§7"+text("Click to paste a command with this rule's type and ID.","Вставит команду с типом и ID этого условия.")));inv.setItem(29,item(Material.TNT,"§c"+text("Reset this rule for everyone","Сбросить прогресс этого условия всем"))); inv.setItem(31,item(Material.BARRIER,"§c"+text("Delete condition","Удалить условие"))); inv.setItem(35,item(Material.ARROW,"§e"+text("Back to condition list","Назад к списку условий"))); player.openInventory(inv);}
    /**
     * Generic yes/no screen with confirm at 11 and cancel at 15. The action string becomes the
     * holder action, so onMenuClick finds its delete_confirm, rule_reset_confirm or
     * dimension_reset_confirm case. The five-argument overload returns to page 0.
     */
    private void openConfirm(Player player,String dimension,String action,String id,String description){openConfirm(player,dimension,action,id,0,description);}private void openConfirm(Player player,String dimension,String action,String id,int returnPage,String description){MenuHolder holder=holder(dimension,action,id,returnPage); Inventory inv=inventory(holder,text("Confirm action","Подтвердите действие"),27); inv.setItem(13,item(Material.PAPER,"§e"+description,"§7"+text("This cannot be undone.","Это действие нельзя отменить."))); inv.setItem(11,item(Material.LIME_CONCRETE,"§a"+text("Confirm","Подтвердить"))); inv.setItem(15,item(Material.RED_CONCRETE,"§c"+text("Cancel","Отмена"))); player.openInventory(inv);}
    /**
     * Preset buttons sit at 9, 11, 13 and 15. onMenuClick maps those slots to the same names and
     * sends them to openPresetConfirm.
     */
    private void openPresets(Player player){MenuHolder holder=holder("home","presets","",0);Inventory inv=inventory(holder,text("Progression presets","Пресеты прогрессии"),27);inv.setItem(9,item(Material.TARGET,"§bQuick Test","§7"+text("One-count rules for a short local test.","Условия по одному для быстрой проверки.")));inv.setItem(11,item(Material.GRASS_BLOCK,"§aVanilla+","§7"+text("Balanced individual goals.","Сбалансированные личные цели.")));inv.setItem(13,item(Material.IRON_SWORD,"§cHardcore SMP","§7"+text("Longer, tougher progression.","Более долгие и сложные цели.")));inv.setItem(15,item(Material.PLAYER_HEAD,"§bCommunity Unlock","§7"+text("Server-wide goals with a nested ANY group.","Общие цели и вложенная группа ANY.")));inv.setItem(22,item(Material.ARROW,"§e"+text("Back","Назад")));player.openInventory(inv);}
    /**
     * The chosen preset name rides in the holder's ruleId field, so the confirm click can hand it
     * to applyPreset.
     */
    private void openPresetConfirm(Player player,String preset){MenuHolder holder=holder("home","preset_confirm",preset,0);Inventory inv=inventory(holder,text("Apply preset?","Применить пресет?"),27);inv.setItem(13,item(Material.PAPER,"§e"+preset,"§7"+text("Replaces the two condition lists and progress settings.","Заменит списки условий и режим прогресса."),"§7"+text("Saved player counters are kept.","Счётчики игроков сохранятся.")));inv.setItem(11,item(Material.LIME_CONCRETE,"§a"+text("Apply","Применить")));inv.setItem(15,item(Material.RED_CONCRETE,"§c"+text("Cancel","Отмена")));player.openInventory(inv);}

    /**
     * A click is cancelled first whenever one of these menus is on top, including clicks in the
     * player's own inventory below, so the click moves no items. A clicker without
     * gatekeeper.admin has the menu closed. Clicks outside the top inventory stop after
     * cancelling. In the top inventory the raw slot equals the slot index the open methods used.
     */
    @EventHandler public void onMenuClick(InventoryClickEvent event){if(!(event.getView().getTopInventory().getHolder() instanceof MenuHolder holder))return;event.setCancelled(true);if(!(event.getWhoClicked() instanceof Player player)||!player.hasPermission("gatekeeper.admin")){event.getWhoClicked().closeInventory();return;}if(event.getClickedInventory()!=event.getView().getTopInventory())return;int slot=event.getRawSlot();
        // Dispatches on the screen that was opened. Confirmation cases act on slot 11, go back on
        // slot 15, and ignore every other slot. Each confirmed change is followed by save, which
        // writes the main config and records an audit entry, and then by a redraw of the screen
        // the user came from.
        switch(holder.action){case "home"->clickHome(player,slot);case "announcements"->clickAnnouncements(player,slot);case "legacy"->clickLegacy(player,holder.dimension,slot,event.isRightClick());case "rules"->clickRules(player,holder,slot);case "rule"->clickRule(player,holder,slot);case "delete_confirm"->{if(slot==11){plugin.getConditionEngine().removeCondition(holder.dimension,holder.ruleId);save(player,"RULE_DELETE",holder.dimension+"/"+holder.ruleId);openRules(player,holder.dimension,holder.page);}else if(slot==15)openRule(player,holder.dimension,holder.ruleId,holder.page);}case "rule_reset_confirm"->{if(slot==11){resetRuleProgress(holder.dimension,holder.ruleId);save(player,"RULE_PROGRESS_RESET",holder.dimension+"/"+holder.ruleId);openRule(player,holder.dimension,holder.ruleId,holder.page);}else if(slot==15)openRule(player,holder.dimension,holder.ruleId,holder.page);}case "dimension_reset_confirm"->{if(slot==11){resetDimensionProgress(holder.dimension);save(player,"DIMENSION_PROGRESS_RESET",holder.dimension);openRules(player,holder.dimension,0);}else if(slot==15)openRules(player,holder.dimension,0);}case "presets"->{String preset=slot==9?"Quick Test":slot==11?"Vanilla+":slot==13?"Hardcore SMP":slot==15?"Community Unlock":"";if(!preset.isBlank())openPresetConfirm(player,preset);else if(slot==22)open(player);}case "preset_confirm"->{if(slot==11){applyPreset(holder.ruleId);save(player,"PRESET_APPLY",holder.ruleId);open(player);}else if(slot==15)openPresets(player);}}}

    /**
     * Slot 4 sets settings.progress.mode to AUTO and writes the opposite of the current
     * isGlobalMode result to settings.mode. It then audits with the mode read back after the
     * change. Slot 6 stores EN or RU, and the reopened screen is already in the new language
     * because text reads isRussian on every call. Protection toggles flip from a true default, so
     * an unset key becomes false on the first click.
     */
    private void clickHome(Player player,int slot){if(slot==4){boolean global=plugin.isGlobalMode();plugin.getConfig().set("settings.progress.mode","AUTO");plugin.getConfig().set("settings.mode",global?"INDIVIDUAL":"GLOBAL");save(player,"MODE_CHANGE",plugin.getProgressMode());open(player);}else if(slot==6){String language=plugin.isRussian()?"EN":"RU";plugin.getConfig().set("settings.language",language);save(player,"LANGUAGE_CHANGE",language);open(player);}else if(slot==9)plugin.getProgressMenu().open(player);else if(slot==11)openDimension(player,"nether");else if(slot==13)openPresets(player);else if(slot==15)openDimension(player,"the_end");else if(slot==16)openAnnouncements(player);else if(slot==18||slot==20||slot==22){String key=slot==18?"settings.protect-nether-portal-creation":slot==20?"settings.protect-end-portal-frames":"settings.protect-ender-pearls";plugin.getConfig().set(key,!plugin.getConfig().getBoolean(key,true));save(player,"SETTING_CHANGE",key+"="+plugin.getConfig().getBoolean(key));open(player);}else if(slot==26)player.closeInventory();}
    /**
     * Back at 22 saves nothing, and any slot outside the four toggles gets a null key and returns
     * early. The flip uses the same default as toggleItem, so an unset firework key goes from
     * shown OFF to true, and the others from shown ON to false.
     */
    private void clickAnnouncements(Player player,int slot){if(slot==22){open(player);return;}String key=switch(slot){case 10->"settings.announcements.bossbar-enabled";case 12->"settings.announcements.title-enabled";case 14->"settings.announcements.sound-enabled";case 16->"settings.announcements.firework-enabled";default->null;};if(key==null)return;plugin.getConfig().set(key,!plugin.getConfig().getBoolean(key,!key.endsWith("firework-enabled")));save(player,"SETTING_CHANGE",key+"="+plugin.getConfig().getBoolean(key));openAnnouncements(player);}

    /**
     * Slot 7 converts the flat keys into rules and jumps to the rule list, and slot 49 goes home.
     * Every other handled slot edits one key and falls through to a single save and redraw;
     * unlisted slots return without saving. Slot 29 stores the main-hand material on left click
     * and changes nothing when the hand is empty; a right click writes NONE. Slot 31 advances
     * through nextMob, or writes NONE on right click.
     */
    private void clickLegacy(Player player,String dimension,int slot,boolean rightClick){String base="dimensions."+dimension,cond=base+".unlock-conditions";if(slot==7){importLegacy(dimension);save(player,"RULES_IMPORT",dimension);openRules(player,dimension,0);return;}switch(slot){case 10->plugin.getConfig().set(base+".enabled",!plugin.getConfig().getBoolean(base+".enabled",false));case 13->plugin.getConfig().set(cond+".requirement-mode","ALL".equalsIgnoreCase(plugin.getConfig().getString(cond+".requirement-mode",plugin.getConfig().getString("settings.requirement-mode","ANY")))?"ANY":"ALL");case 20->plugin.getConfig().set(cond+".days-passed",Math.max(0,plugin.getConfig().getLong(cond+".days-passed",0)-1));case 24->plugin.getConfig().set(cond+".days-passed",plugin.getConfig().getLong(cond+".days-passed",0)+1);case 29->{if(rightClick)plugin.getConfig().set(cond+".required-item","NONE");else{ItemStack hand=player.getInventory().getItemInMainHand();if(hand.getType()!=Material.AIR)plugin.getConfig().set(cond+".required-item",hand.getType().name());}}case 31->plugin.getConfig().set(cond+".mob-type",rightClick?"NONE":nextMob(plugin.getConfig().getString(cond+".mob-type","NONE")));case 38->plugin.getConfig().set(cond+".mob-amount",Math.max(0,plugin.getConfig().getInt(cond+".mob-amount",0)-1));case 42->plugin.getConfig().set(cond+".mob-amount",plugin.getConfig().getInt(cond+".mob-amount",0)+1);case 49->{open(player);return;}default->{return;}}save(player,"LEGACY_SETTING_CHANGE",dimension+"/slot="+slot);openDimension(player,dimension);}
    /**
     * Each button returns after acting; only when none matches does the loop map a rule slot to an
     * index. Example: on page 1, slot 12 is position 3 in RULE_SLOTS, giving index 1*36+3 = 39. A
     * slot past the last rule does nothing. New rules and group children start as 10 ZOMBIE kills
     * with ids from nextId. Adding a group returns to page 0, while adding a rule opens its
     * editor.
     */
    private void clickRules(Player player,MenuHolder holder,int slot){if(slot==4){String path="dimensions."+holder.dimension+".unlock-conditions.logic";plugin.getConfig().set(path,"ANY".equalsIgnoreCase(plugin.getConfig().getString(path,"ALL"))?"ALL":"ANY");save(player,"RULE_LOGIC_CHANGE",holder.dimension+"="+plugin.getConfig().getString(path));openRules(player,holder.dimension,holder.page);return;}if(slot==45&&holder.page>0){openRules(player,holder.dimension,holder.page-1);return;}if(slot==53){openRules(player,holder.dimension,holder.page+1);return;}if(slot==47){String id=nextId(holder.dimension,"rule");Map<String,Object> rule=new LinkedHashMap<>();rule.put("id",id);rule.put("type","mob_kills");rule.put("entity","ZOMBIE");rule.put("amount",10);plugin.getConditionEngine().addCondition(holder.dimension,rule);save(player,"RULE_ADD",holder.dimension+"/"+id);openRule(player,holder.dimension,id,holder.page);return;}if(slot==46){sendAddSuggestions(player,holder.dimension);return;}if(slot==48){String groupId=nextId(holder.dimension,"group"),childId=nextId(holder.dimension,"rule");Map<String,Object> child=new LinkedHashMap<>();child.put("id",childId);child.put("type","mob_kills");child.put("entity","ZOMBIE");child.put("amount",10);plugin.getConditionEngine().addGroup(holder.dimension,groupId,child);save(player,"RULE_GROUP_ADD",holder.dimension+"/"+groupId);openRules(player,holder.dimension,0);return;}if(slot==49){open(player);return;}if(slot==50){openConfirm(player,holder.dimension,"dimension_reset_confirm","",text("Reset all dimension progress for all players?","Сбросить весь прогресс измерения у всех игроков?"));return;}for(int i=0;i<RULE_SLOTS.length;i++)if(slot==RULE_SLOTS[i]){int index=holder.page*RULE_SLOTS.length+i;List<Map<?,?>> rules=plugin.getConditionEngine().conditions(holder.dimension);if(index<rules.size())openRule(player,holder.dimension,String.valueOf(rules.get(index).get("id")),holder.page);return;}}

    /**
     * Rereads the rule by id on every click, so a rule that has since disappeared sends the user
     * back to the list. Slots 35, 25, 31 and 29 navigate or open confirmations without editing,
     * and slot 26 opens the new child's editor. The other edits fall through to one RULE_EDIT save
     * and a redraw. Slot 18 has already saved under its own audit action, hence the slot!=18
     * check. On a calendar_date rule, slot 20 moves the date back a day and slots 21, 23 and 24
     * move it forward.
     */
    private void clickRule(Player player,MenuHolder holder,int slot){Map<?,?> existing=findRule(holder.dimension,holder.ruleId);if(existing==null){openRules(player,holder.dimension,holder.page);return;}String type=String.valueOf(existing.get("type"));if(slot==35){openRules(player,holder.dimension,holder.page);return;}if(slot==25){sendSetSuggestion(player,holder.dimension,holder.ruleId,existing);return;}if(slot==31){openConfirm(player,holder.dimension,"delete_confirm",holder.ruleId,holder.page,text("Delete rule ","Удалить условие ")+holder.ruleId);return;}if(slot==29){openConfirm(player,holder.dimension,"rule_reset_confirm",holder.ruleId,holder.page,text("Reset this rule's counter for everyone?","Сбросить счётчик этого условия у всех игроков?"));return;}if(slot==10)updateRuleType(holder.dimension,holder.ruleId,type);else if(slot==12||slot==14)changeTarget(holder.dimension,holder.ruleId,existing,slot==14?1:-1);else if(slot==16){if("calendar_date".equalsIgnoreCase(type))cycleTimezone(holder.dimension,holder.ruleId,existing);else cycleScope(holder.dimension,holder.ruleId,existing);}else if(slot==18&&existing.containsKey("_group_id")){String groupId=String.valueOf(existing.get("_group_id"));plugin.getConditionEngine().updateGroupLogic(holder.dimension,groupId);save(player,"RULE_GROUP_LOGIC",holder.dimension+"/"+groupId);}else if(slot==26&&existing.containsKey("_group_id")){String groupId=String.valueOf(existing.get("_group_id")),childId=nextId(holder.dimension,"rule");Map<String,Object> child=new LinkedHashMap<>();child.put("id",childId);child.put("type","mob_kills");child.put("entity","ZOMBIE");child.put("amount",10);plugin.getConditionEngine().addConditionToGroup(holder.dimension,groupId,child);save(player,"RULE_GROUP_RULE_ADD",holder.dimension+"/"+groupId+"/"+childId);openRule(player,holder.dimension,childId,holder.page);return;}else if(slot==20||slot==21||slot==23||slot==24){int delta=slot==20?-10:slot==21?-1:slot==23?1:10;if("calendar_date".equalsIgnoreCase(type))changeDate(holder.dimension,holder.ruleId,existing,slot==20?-1:1);else changeAmount(holder.dimension,holder.ruleId,existing,delta);}else return;if(slot!=18)save(player,"RULE_EDIT",holder.dimension+"/"+holder.ruleId+"/slot="+slot);openRule(player,holder.dimension,holder.ruleId,holder.page);}

    /**
     * Converts the flat keys into a rule list. days-passed above 0 gives a world_days rule with id
     * world_age, a required-item other than NONE gives an inventory_item rule, and a mob_kills
     * rule needs both a mob and a positive kill count. The old requirement-mode, falling back to
     * the global setting and then ANY, becomes the new logic. The list is written over the
     * conditions key, and the legacy keys are reset to their empty values. The caller saves.
     */
    private void importLegacy(String dimension){String base="dimensions."+dimension+".unlock-conditions";List<Map<String,Object>> rules=new ArrayList<>();long days=plugin.getConfig().getLong(base+".days-passed",0);if(days>0)rules.add(rule("world_age","world_days","amount",days));String item=plugin.getConfig().getString(base+".required-item","NONE");if(!"NONE".equalsIgnoreCase(item))rules.add(rule("inventory_item","inventory_item","material",item));String mob=plugin.getConfig().getString(base+".mob-type","NONE");int kills=plugin.getConfig().getInt(base+".mob-amount",0);if(!"NONE".equalsIgnoreCase(mob)&&kills>0)rules.add(rule("mob_kills","mob_kills","entity",mob,"amount",kills));plugin.getConfig().set(base+".logic",plugin.getConfig().getString(base+".requirement-mode",plugin.getConfig().getString("settings.requirement-mode","ANY")));plugin.getConfig().set(base+".conditions",rules);plugin.getConfig().set(base+".days-passed",0);plugin.getConfig().set(base+".required-item","NONE");plugin.getConfig().set(base+".mob-type","NONE");plugin.getConfig().set(base+".mob-amount",0);}
    /**
     * Moves the rule to the next type in TYPES and rebuilds it, keeping only id, scope and the old
     * amount for counted types. positive raises that amount to at least 1 and uses the type
     * default when it is missing or not a number. Example: a mob_kills rule with amount 25 becomes
     * blocks_mined on STONE with 25. An inventory_item rule wraps to mob_kills on ZOMBIE with 10.
     * calendar_date gets a date seven days ahead, cut to the minute, and the AUTO timezone.
     */
    private void updateRuleType(String dimension,String id,String currentType){String next=TYPES.get((TYPES.indexOf(currentType.toLowerCase(Locale.ROOT))+1+TYPES.size())%TYPES.size());plugin.getConditionEngine().updateCondition(dimension,id,rule->{Object oldAmount=rule.get("amount");Object scope=rule.get("scope");rule.clear();rule.put("id",id);rule.put("type",next);if(scope!=null)rule.put("scope",scope);switch(next){case "mob_kills"->{rule.put("entity","ZOMBIE");rule.put("amount",positive(oldAmount,10));}case "blocks_mined"->{rule.put("material","STONE");rule.put("amount",positive(oldAmount,100));}case "items_mined"->{rule.put("material","DIAMOND");rule.put("amount",positive(oldAmount,10));}case "villager_trades"->rule.put("amount",positive(oldAmount,10));case "played_days","world_days"->rule.put("amount",positive(oldAmount,5));case "calendar_date"->{rule.put("date",LocalDateTime.now().plusDays(7).withSecond(0).withNano(0).toString());rule.put("timezone","AUTO");}case "inventory_item"->rule.put("material","DIAMOND");}});}
    /**
     * Steps the target through a fixed list for the type. calendar_date moves its date by a day
     * instead, and types without a list are left unchanged. A target missing from the list has
     * index -1, so +1 picks the first entry and -1 the second-to-last; for mob_kills that is
     * (-1-1+10)%10 = 8, hostile. Every target key is removed before one is written, so the rule
     * ends with one target. hostile and peaceful go under mob-group, and other values under entity
     * or material.
     */
    private void changeTarget(String dimension,String id,Map<?,?> rule,int direction){String type=String.valueOf(rule.get("type")).toLowerCase(Locale.ROOT);if("calendar_date".equals(type)){changeDate(dimension,id,rule,direction);return;}List<String> choices=switch(type){case "mob_kills"->List.of("ZOMBIE","SKELETON","CREEPER","BLAZE","WARDEN","ENDER_DRAGON","WITHER","ANY","hostile","peaceful");case "blocks_mined"->List.of("STONE","COBBLESTONE","DEEPSLATE","DIAMOND_ORE","DEEPSLATE_DIAMOND_ORE","IRON_ORE","GOLD_ORE","ANCIENT_DEBRIS");case "items_mined","inventory_item"->List.of("DIAMOND","EMERALD","IRON_INGOT","GOLD_INGOT","COAL","RAW_IRON","NETHERITE_INGOT");default->List.<String>of();};if(choices.isEmpty())return;String old=plugin.getConditionEngine().conditionTarget(rule);int index=choices.indexOf(old);String next=choices.get((Math.max(-1,index)+direction+choices.size())%choices.size());plugin.getConditionEngine().updateCondition(dimension,id,mutable->{mutable.remove("entity");mutable.remove("mob-group");mutable.remove("material");mutable.remove("group");mutable.remove("entities");mutable.remove("materials");if("mob_kills".equals(type)){if("hostile".equalsIgnoreCase(next)||"peaceful".equalsIgnoreCase(next))mutable.put("mob-group",next);else mutable.put("entity",next);}else mutable.put("material",next);});}
    /**
     * Cycles INDIVIDUAL to GLOBAL to BOTH and back. A rule with no scope starts from
     * getProgressMode, and any unrecognised value restarts at INDIVIDUAL.
     */
    private void cycleScope(String dimension,String id,Map<?,?> rule){String current=String.valueOf(rule.containsKey("scope")?rule.get("scope"):plugin.getProgressMode()).toUpperCase(Locale.ROOT);String next=switch(current){case "INDIVIDUAL"->"GLOBAL";case "GLOBAL"->"BOTH";default->"INDIVIDUAL";};plugin.getConditionEngine().updateCondition(dimension,id,mutable->mutable.put("scope",next));}
    /**
     * A timezone not in the list has index -1 and moves to AUTO, the first entry. The last entry
     * also wraps to AUTO.
     */
    private void cycleTimezone(String dimension,String id,Map<?,?> rule){List<String> zones=List.of("AUTO","Pacific/Honolulu","UTC","Europe/Moscow","Asia/Omsk");String current=String.valueOf(rule.containsKey("timezone")?rule.get("timezone"):"AUTO");int index=zones.indexOf(current);String next=zones.get((index+1)%zones.size());plugin.getConditionEngine().updateCondition(dimension,id,mutable->mutable.put("timezone",next));}
    /**
     * A missing or unparsable date is replaced by now plus seven days before the step. Seconds and
     * nanoseconds are zeroed, so LocalDateTime.toString writes the ISO form that ends at the
     * minute.
     */
    private void changeDate(String dimension,String id,Map<?,?> rule,int delta){String old=String.valueOf(rule.containsKey("date")?rule.get("date"):LocalDateTime.now().plusDays(7).toString());LocalDateTime date;try{date=LocalDateTime.parse(old);}catch(RuntimeException ex){date=LocalDateTime.now().plusDays(7);}String next=date.plusDays(delta).withSecond(0).withNano(0).toString();plugin.getConditionEngine().updateCondition(dimension,id,mutable->mutable.put("date",next));}
    /**
     * A missing or non-numeric amount counts as 1, and the result is floored at 0. For example,
     * amount 5 with the -10 button becomes 0, not -5.
     */
    private void changeAmount(String dimension,String id,Map<?,?> rule,int delta){int amount=Math.max(0,number(rule.get("amount"),1)+delta);plugin.getConditionEngine().updateCondition(dimension,id,mutable->mutable.put("amount",amount));}

    /**
     * Clears one rule's stored counters in the players config. The counter key is the id
     * lowercased, with every character outside a-z, 0-9, underscore and hyphen turned into an
     * underscore, so "Rule 1!" becomes rule_1_. Progress sits under shared instead of the
     * dimension when dimension-scope is SHARED. Per-player counters clear for INDIVIDUAL or BOTH
     * scope, and the global counter for GLOBAL or BOTH; a rule without a scope uses
     * getProgressMode. mob_kills rules also clear their entity's kill tallies at the
     * dimension-named paths. The caller's save covers the main config.
     */
    private void resetRuleProgress(String dimension,String id){Map<?,?> rule=findRule(dimension,id);String safeId=id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]","_"),scope=String.valueOf(rule!=null&&rule.containsKey("scope")?rule.get("scope"):plugin.getProgressMode()),dimensionKey="SHARED".equalsIgnoreCase(plugin.getConfig().getString("settings.progress.dimension-scope","DIMENSION"))?"shared":dimension;ConfigurationSection players=plugin.getPlayersConfig().getConfigurationSection("players");if(players!=null)for(String playerId:players.getKeys(false)){if("INDIVIDUAL".equalsIgnoreCase(scope)||"BOTH".equalsIgnoreCase(scope))plugin.getPlayersConfig().set("players."+playerId+".progress."+dimensionKey+"."+safeId,null);}if("GLOBAL".equalsIgnoreCase(scope)||"BOTH".equalsIgnoreCase(scope))plugin.getPlayersConfig().set("global.progress."+dimensionKey+"."+safeId,null);if(rule!=null&&"mob_kills".equalsIgnoreCase(String.valueOf(rule.get("type")))){String entity=String.valueOf(rule.get("entity"));for(String playerId:players==null?List.<String>of():players.getKeys(false)){plugin.getPlayersConfig().set("players."+playerId+".progress."+dimension+".kills."+entity,null);plugin.getPlayersConfig().set("players."+playerId+"."+dimension+".kills."+entity,null);}plugin.getPlayersConfig().set("global."+dimension+".kills."+entity,null);}plugin.savePlayersConfig();}
    /**
     * Removes every player's progress section and both kill-tally paths for the dimension, plus
     * the matching global sections. When dimension-scope is SHARED, all players' shared progress
     * and the global shared section are removed as well, since that section stands in for either
     * dimension's name. Rules and settings in the main config are left as they are.
     */
    private void resetDimensionProgress(String dimension){ConfigurationSection players=plugin.getPlayersConfig().getConfigurationSection("players");if(players!=null)for(String playerId:players.getKeys(false)){plugin.getPlayersConfig().set("players."+playerId+".progress."+dimension,null);plugin.getPlayersConfig().set("players."+playerId+".progress."+dimension+".kills",null);plugin.getPlayersConfig().set("players."+playerId+"."+dimension+".kills",null);if("SHARED".equalsIgnoreCase(plugin.getConfig().getString("settings.progress.dimension-scope","DIMENSION")))plugin.getPlayersConfig().set("players."+playerId+".progress.shared",null);}plugin.getPlayersConfig().set("global.progress."+dimension,null);plugin.getPlayersConfig().set("global."+dimension+".kills",null);if("SHARED".equalsIgnoreCase(plugin.getConfig().getString("settings.progress.dimension-scope","DIMENSION")))plugin.getPlayersConfig().set("global.progress.shared",null);plugin.savePlayersConfig();}
    /**
     * Chooses the preset by the start of its lowercased name: quick, vanilla and hardcore each
     * have a branch, and any other name, Community Unlock included, takes the last one. Each
     * branch sets settings.mode and unlock-order and fills the nether and end lists with rule().
     * The community branch nests two goals in a group map with ANY logic and marks its end rules
     * with GLOBAL scope.
     */
    private void applyPreset(String name){String selected=name.toLowerCase(Locale.ROOT);List<Map<String,Object>> nether=new ArrayList<>(),end=new ArrayList<>();if(selected.startsWith("quick")){plugin.getConfig().set("settings.mode","INDIVIDUAL");plugin.getConfig().set("settings.progress.unlock-order","INDEPENDENT");nether.add(rule("test_zombie","mob_kills","entity","ZOMBIE","amount",1));nether.add(rule("test_stone","blocks_mined","material","STONE","amount",1));nether.add(rule("test_cobble","items_mined","material","COBBLESTONE","amount",1));nether.add(rule("test_trade","villager_trades","amount",1));nether.add(rule("test_date","calendar_date","date","2020-01-01T00:00:00","timezone","AUTO"));end.add(rule("test_end_zombie","mob_kills","mob-group","hostile","amount",1));end.add(rule("test_end_stone","blocks_mined","group","stone","amount",1));end.add(rule("test_end_trade","villager_trades","amount",1));}else if(selected.startsWith("vanilla")){plugin.getConfig().set("settings.mode","INDIVIDUAL");plugin.getConfig().set("settings.progress.unlock-order","NETHER_THEN_END");nether.add(rule("nether_zombies","mob_kills","entity","ZOMBIE","amount",25));nether.add(rule("nether_stone","blocks_mined","material","STONE","amount",128));end.add(rule("end_blazes","mob_kills","entity","BLAZE","amount",20));end.add(rule("end_diamonds","items_mined","material","DIAMOND","amount",20));end.add(rule("end_days","played_days","amount",5));}else if(selected.startsWith("hardcore")){plugin.getConfig().set("settings.mode","INDIVIDUAL");plugin.getConfig().set("settings.progress.unlock-order","NETHER_THEN_END");nether.add(rule("hc_hostile","mob_kills","mob-group","hostile","amount",250));nether.add(rule("hc_trades","villager_trades","amount",25));nether.add(rule("hc_age","world_days","amount",10));end.add(rule("hc_wither","mob_kills","entity","WITHER","amount",1));end.add(rule("hc_dragon","mob_kills","entity","ENDER_DRAGON","amount",1));end.add(rule("hc_diamonds","items_mined","material","DIAMOND","amount",64));}else{plugin.getConfig().set("settings.mode","GLOBAL");plugin.getConfig().set("settings.progress.unlock-order","NETHER_THEN_END");nether.add(rule("community_trades","villager_trades","amount",50));Map<String,Object> group=new LinkedHashMap<>();group.put("id","community_either_goal");group.put("type","group");group.put("logic","ANY");group.put("conditions",List.of(rule("community_mob_goal","mob_kills","mob-group","hostile","amount",500),rule("community_mining_goal","blocks_mined","group","stone","amount",2000)));nether.add(group);end.add(rule("community_end_dragon","mob_kills","entity","ENDER_DRAGON","amount",1,"scope","GLOBAL"));end.add(rule("community_end_wither","mob_kills","entity","WITHER","amount",3,"scope","GLOBAL"));end.add(rule("community_end_diamonds","items_mined","material","DIAMOND","amount",100,"scope","GLOBAL"));}
        // Common tail for every preset. progress.mode becomes AUTO, both dimensions are set not
        // enabled, the flat keys are cleared, root logic is forced to ALL, and the new lists
        // replace the conditions. The players config is not written here, so saved counters stay;
        // the caller saves and audits.
        plugin.getConfig().set("settings.progress.mode","AUTO");plugin.getConfig().set("settings.requirement-mode","ALL");for(String dimension:List.of("nether","the_end")){plugin.getConfig().set("dimensions."+dimension+".enabled",false);String conditionBase="dimensions."+dimension+".unlock-conditions";plugin.getConfig().set(conditionBase+".days-passed",0);plugin.getConfig().set(conditionBase+".required-item","NONE");plugin.getConfig().set(conditionBase+".mob-type","NONE");plugin.getConfig().set(conditionBase+".mob-amount",0);}plugin.getConfig().set("dimensions.nether.unlock-conditions.logic","ALL");plugin.getConfig().set("dimensions.nether.unlock-conditions.conditions",nether);plugin.getConfig().set("dimensions.the_end.unlock-conditions.logic","ALL");plugin.getConfig().set("dimensions.the_end.unlock-conditions.conditions",end);}

    /**
     * findRule matches ids case-insensitively and returns the first match, or null. nextId picks
     * the lowest free number, so with rule_1 and rule_2 taken it returns rule_3. rule() builds an
     * ordered map from id, type and key/value pairs and drops a trailing unpaired key. For
     * example, rule("a","villager_trades","amount",5) holds id, type and amount in that order.
     * save writes the main config before recording the audit entry.
     */
    private Map<?,?> findRule(String dimension,String id){for(Map<?,?> rule:plugin.getConditionEngine().conditions(dimension))if(id.equalsIgnoreCase(String.valueOf(rule.get("id"))))return rule;return null;}private String nextId(String dimension,String prefix){int n=1;while(plugin.getConditionEngine().hasNodeId(dimension,prefix+"_"+n))n++;return prefix+"_"+n;}private Map<String,Object> rule(String id,String type,Object...pairs){Map<String,Object> result=new LinkedHashMap<>();result.put("id",id);result.put("type",type);for(int i=0;i+1<pairs.length;i+=2)result.put(String.valueOf(pairs[i]),pairs[i+1]);return result;}private void save(Player actor,String action,String detail){plugin.saveConfig();plugin.audit(action,actor.getName(),detail);}
    /**
     * Closes the menu and sends one clickable line per condition kind. Each line is a ready add
     * command for this dimension: type, example id and amount, then key=value settings.
     */
    private void sendAddSuggestions(Player player,String dimension){player.closeInventory();player.sendMessage("§6"+text("Click a line to paste the command, then edit the target or amount and send it:","Нажмите строку, чтобы вставить команду; измените цель или количество и отправьте её:"));suggestion(player,text("Any block, e.g. 1000 dirt","Любой блок, например 1000 земли"),"/gatekeeper condition add "+dimension+" blocks_mined dirt_1000 1000 material=DIRT");suggestion(player,text("A mob or any mob","Конкретный моб или любой моб"),"/gatekeeper condition add "+dimension+" mob_kills zombies_25 25 entity=ZOMBIE");suggestion(player,text("A mob group","Группа мобов"),"/gatekeeper condition add "+dimension+" mob_kills hostile_500 500 mob-group=hostile");suggestion(player,text("Several mob types","Несколько видов мобов"),"/gatekeeper condition add "+dimension+" mob_kills mixed_mobs_50 50 entities=ZOMBIE,SKELETON");suggestion(player,text("Mined item drops","Предметы, выпавшие при добыче"),"/gatekeeper condition add "+dimension+" items_mined diamonds_20 20 material=DIAMOND");suggestion(player,text("Villager trades","Торговля с жителями"),"/gatekeeper condition add "+dimension+" villager_trades villager_trades_50 50");suggestion(player,text("Player playtime","Наигранное время игрока"),"/gatekeeper condition add "+dimension+" played_days playtime_20 20");suggestion(player,text("World age","Возраст мира"),"/gatekeeper condition add "+dimension+" world_days world_age_20 20");suggestion(player,text("An item in inventory","Предмет в инвентаре"),"/gatekeeper condition add "+dimension+" inventory_item diamond_item 1 material=DIAMOND");suggestion(player,text("A specific date and timezone","Дата и часовой пояс"),"/gatekeeper condition add "+dimension+" calendar_date release_date 1 date=2030-01-01T00:00:00 timezone=Pacific/Honolulu");player.sendMessage("§7"+text("Optional setting: scope=INDIVIDUAL|GLOBAL|BOTH. Use group=stone or mob-group=hostile for configured groups.","Дополнительно: scope=INDIVIDUAL|GLOBAL|BOTH. Для групп используйте group=stone или mob-group=hostile."));}
    /**
     * Rebuilds the rule as a set command: dimension, id, type and amount (1 if absent), then each
     * target or option key the rule has, in a fixed order. List values such as entities are joined
     * with commas, matching the entities=ZOMBIE,SKELETON form in the add examples.
     */
    private void sendSetSuggestion(Player player,String dimension,String id,Map<?,?> rule){player.closeInventory();String type=String.valueOf(rule.get("type")),amount=String.valueOf(rule.containsKey("amount")?rule.get("amount"):1);StringBuilder command=new StringBuilder("/gatekeeper condition set ").append(dimension).append(' ').append(id).append(' ').append(type).append(' ').append(amount);for(String key:List.of("entity","entities","mob-group","material","materials","group","date","timezone","scope"))if(rule.containsKey(key)){Object value=rule.get(key);String textValue=value instanceof List<?>list?String.join(",",list.stream().map(String::valueOf).toList()):String.valueOf(value);command.append(' ').append(key).append('=').append(textValue);}player.sendMessage("§6"+text("Edit this rule's custom target or amount. Click to paste, then change the values:","Измените цель или количество условия. Нажмите, чтобы вставить команду и поправить значения:"));suggestion(player,id+" ("+type+")",command.toString());}
    /**
     * SUGGEST_COMMAND puts the command into the player's chat input when the line is clicked,
     * without sending it, so the values can be edited first.
     */
    private void suggestion(Player player,String label,String command){TextComponent component=new TextComponent("§7["+label+"] §8» §b"+command);component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,command));player.spigot().sendMessage(component);}

    /**
     * Mob heads cover a few mob_kills targets, and any other mob gets a player head. Block and
     * item types use the target's own material, or a chest when matchMaterial finds none.
     * Time-based types get a clock and anything else gets paper.
     */
    private Material ruleIcon(String type,String target){return "mob_kills".equalsIgnoreCase(type)?switch(target.toUpperCase(Locale.ROOT)){case "ZOMBIE"->Material.ZOMBIE_HEAD;case "SKELETON"->Material.SKELETON_SKULL;case "CREEPER"->Material.CREEPER_HEAD;case "WITHER_SKELETON"->Material.WITHER_SKELETON_SKULL;case "ENDER_DRAGON"->Material.DRAGON_HEAD;default->Material.PLAYER_HEAD;}:"blocks_mined".equalsIgnoreCase(type)||"items_mined".equalsIgnoreCase(type)||"inventory_item".equalsIgnoreCase(type)?(Material.matchMaterial(target)==null?Material.CHEST:Material.matchMaterial(target)):switch(type.toLowerCase(Locale.ROOT)){case "villager_trades"->Material.EMERALD;case "played_days","world_days"->Material.CLOCK;case "calendar_date"->Material.CLOCK;default->Material.PAPER;};}
    /**
     * A missing key counts as ON except for keys ending in firework-enabled. The click handlers
     * flip from the same defaults, so the first click always moves away from what is shown.
     */
    private ItemStack toggleItem(String path,Material material,String label){boolean value=plugin.getConfig().getBoolean(path,!path.endsWith("firework-enabled"));return item(material,label+": "+(value?"§a"+text("ON","ВКЛ"):"§c"+text("OFF","ВЫКЛ")),"§7"+text("Click to toggle.","Нажмите, чтобы переключить."));}
    /**
     * The lore varargs are wrapped with List.of, which rejects null elements, so every lore line
     * passed in must be non-null.
     */
    private ItemStack item(Material material,String name,String...lore){ItemStack stack=new ItemStack(material);ItemMeta meta=stack.getItemMeta();meta.setDisplayName(name);meta.setLore(List.of(lore));stack.setItemMeta(meta);return stack;}
    /**
     * inventory() stores the created inventory back into its holder so MenuHolder.getInventory
     * returns the inventory it belongs to. The title gets a dark aqua colour prefix.
     */
    private MenuHolder holder(String dimension,String action,String ruleId,int page){return new MenuHolder(dimension,action,ruleId,page);}private Inventory inventory(MenuHolder holder,String title,int size){Inventory inv=Bukkit.createInventory(holder,size,ChatColor.DARK_AQUA+title);holder.inventory=inv;return inv;}
    /**
     * nextMob returns ZOMBIE after the last entry and also for any name not in the list, NONE
     * included. number accepts only Number instances, so a string amount uses the fallback, and
     * positive raises the result to at least 1. text returns the Russian string whenever the
     * server is set to Russian.
     */
    private String nextMob(String current){List<String> mobs=List.of("ZOMBIE","SKELETON","CREEPER","BLAZE","WARDEN","ENDER_DRAGON","WITHER","PIGLIN","ENDERMAN");int index=mobs.indexOf(current.toUpperCase(Locale.ROOT));return mobs.get((index+1)%mobs.size());}private int number(Object value,int fallback){return value instanceof Number number?number.intValue():fallback;}private int positive(Object value,int fallback){return Math.max(1,number(value,fallback));}private String text(String english,String russian){return plugin.isRussian()?russian:english;}
}
