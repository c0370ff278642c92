/*
 * Keeps presentmen (villagers or Citizens NPCs that players click) in step across the world, the
 * in-memory Presentmans list and the settings table. spawnPresentman builds the entities, adds a
 * Presentmans entry and inserts a JSON row under the next setting id. respawnPresentman rebuilds a
 * stored villager and writes its new UUIDs into both the list entry and the row. Right-clicks on
 * villagers and hits on them by players are matched against the list by UUID and cancelled; they
 * then either open a SpawnMenu or remove the presentman, as removeOnInteract decides. The static
 * allowCreatureSpawn flag is raised only while this class spawns entities, so onCreatureSpawn can
 * uncancel those spawns.
 */
package com.zentenia.minecraft.rewardpro.presentman;

import com.google.gson.JsonObject;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.config.PresentmanLoader;
import com.zentenia.minecraft.rewardpro.database.SettingRecords;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.Presentmans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PresentmanManager implements Listener {

    /**
     * When true, interacting with a presentman deletes it instead of building a SpawnMenu;
     * handleVillagerInteraction reads it for every matched entry.
     */
    public static boolean removeOnInteract = false;
    /**
     * Checked by shutdown: only when true are each presentman's entities looked up and removed
     * from the world.
     */
    public static boolean removeEntitiesOnShutdown = false;
    /**
     * Set true after spawnPresentman succeeds and at the start of respawnPresentman; nothing in
     * this class reads it.
     */
    public static boolean spawningExisting = false;
    /**
     * While true, onCreatureSpawn uncancels every creature spawn event on the server, not only
     * presentman ones, so it must stay false outside the spawn calls.
     */
    private static boolean allowCreatureSpawn = false;

    @EventHandler
    public void onPlayerInteractVillager(PlayerInteractEntityEvent event) throws SQLException {
        // Presentmen are matched here only as villagers, so clicks on other entities skip the list
        // scan; the click event is passed as the PlayerEvent and the damage argument is null.
        if (event.getRightClicked().getType() == EntityType.VILLAGER) {
            handleVillagerInteraction(event.getRightClicked().getUniqueId(), event, event.getPlayer(), null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onVillagerDamage(EntityDamageEvent event) throws NullPointerException, SQLException {
        // Only entity-on-entity damage carries a damager, so falls, fire and other environmental
        // damage reach a presentman untouched.
        if (event.getEntityType() == EntityType.VILLAGER && event instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent edbeEvent = (EntityDamageByEntityEvent)event;
            // The damager itself must be the Player; a hit from a projectile has the projectile as
            // damager and is not handled here.
            if(edbeEvent.getDamager() instanceof Player) {
                handleVillagerInteraction(event.getEntity().getUniqueId(), null, (Player)edbeEvent.getDamager(), edbeEvent);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCreatureSpawn(CreatureSpawnEvent e) {

        // HIGHEST priority runs after lower-priority listeners, so a spawn cancelled by another
        // plugin during a presentman spawn is restored; when the flag is false the event is left
        // as it is.
        if (allowCreatureSpawn) {
            e.setCancelled(false);
        }

    }

    /*
    ---------------------------------
    Handles a click on or a hit of a presentman: cancels the event and either opens
    the spawn menu or removes the presentman, depending on removeOnInteract.
    ---------------------------------
    */
    public void handleVillagerInteraction(UUID villagerID, PlayerEvent event, Player player, EntityDamageByEntityEvent damageEvent) throws SQLException {
        // Linear scan of the in-memory list, comparing the clicked entity's UUID with each entry's
        // villager or NPC UUID.
        for (Presentmans presentman: Presentmans.getPresentmans()) {
            if (villagerID.equals(presentman.getPresentmanID())) {
                // A PlayerInteractEntityEvent is Cancellable, which makes the cast hold; a null
                // event means the call came from the damage handler, whose hit is cancelled and
                // set to zero damage instead.
                if(event != null){
                    ((Cancellable) event).setCancelled(true);
                }
                else{
                    if(damageEvent != null){
                        damageEvent.setCancelled(true);
                        damageEvent.setDamage(0);
                    }
                }


                try {
                    if (!removeOnInteract) {
                        new SpawnMenu(player, presentman.getPresentmanName());

                        // continue keeps scanning, so every entry sharing this UUID would get its
                        // own SpawnMenu.
                        continue;
                    }

                    try {
                        // removePresentman walks the list by itself and deletes every entry with
                        // this UUID, together with its entities and database row.
                        removePresentman(villagerID);
                    } catch (SQLException e) {
                        // The in-memory entry survives a failed delete because removePresentman
                        // calls removeAll only after its loop ends; entities removed before the
                        // failing delete are already gone.
                        new PrepareStringWithPlayeHolders(
                                player,
                                RewardPro.prefix + "&cThere was a error with the database! \nThe presentman will stay in the database!")
                                .sendChatMessage();
                    }

                    // The scan stops here because removePresentman has just changed the list this
                    // loop iterates.
                    return;
                } catch(NullPointerException e){
                    // A NullPointerException from either branch lands here, for example when
                    // removePresentman finds no entity for a stored UUID; it is shown to the
                    // player as a config mistake and the scan moves on.
                    e.printStackTrace();
                    new PrepareStringWithPlayeHolders(
                            player,
                            RewardPro.prefix + "There is a mistake in the config, please inform an admin!")
                            .sendChatMessage();
                }
            }
        }
    }

    /*
    ---------------------------------
    This static function spawns the presentman (Citizens NPC or villager) and registers it
    to the database and presentman list.
	---------------------------------
    */
    public static void spawnPresentman (World world, double x, double y, double z, Float pitch, Float yaw, String name, boolean isCitizens) throws SQLException{
        // Location takes yaw before pitch, the reverse of this method's parameter order, so the
        // two change places here.
        Location loc = new Location(world, x, y, z, yaw, pitch);

        // The flag is lowered in finally, so an exception from either spawn path cannot leave
        // onCreatureSpawn uncancelling every later spawn.
        allowCreatureSpawn = true;
        try {
            if (isCitizens) {
                spawnCitizensPresentman(loc, name);
            } else {
                spawnVillagerPresentman(loc, world, x, y, z, pitch, yaw, name, "LIBRARIAN");
            }
        } finally {
            allowCreatureSpawn = false;
        }
        // the presentmen in the world are current now, so a later join must not spawn them again
        spawningExisting = true;

    }

    private static void spawnCitizensPresentman(Location loc, String name) throws SQLException {
        // The NPC's own UUID is what the interact handlers match; the entry gets no stand IDs and
        // a null profession, which respawnPresentman later takes as the mark of a Citizens entry.
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.VILLAGER, name);
        npc.spawn(loc);
        registerPresentman(npc.getUniqueId(), null, null, name, loc, null);
    }

    private static void spawnVillagerPresentman(Location loc, World world, double x, double y, double z, Float pitch, Float yaw, String name, String profession) throws SQLException {
        //Villager
        Villager villager = (Villager) loc.getWorld().spawnEntity(loc, EntityType.VILLAGER);
        villager.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 356000, false, false));
        // An endless slowness effect with its ambient and particle flags off is applied first;
        // valueOf then throws IllegalArgumentException for a profession name that is not in
        // Villager.Profession.
        villager.setProfession(Villager.Profession.valueOf(profession));


        //Villager Armorstand
        ArmorStand armorVillager = (ArmorStand) loc.getWorld().spawnEntity(new Location(world, x, y - 1.5D, z), EntityType.ARMOR_STAND);
        // This invisible, gravity-free stand is spawned 1.5 blocks below the given location and
        // carries the villager as its passenger.
        armorVillager.setGravity(false);
        armorVillager.setCanPickupItems(false);
        armorVillager.setVisible(false);
        armorVillager.setPassenger(villager);

        //Name Armorstand
        ArmorStand armorStand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        // A second invisible stand at the villager's own location serves only to show the
        // formatted name.
        armorStand.setGravity(false);
        armorStand.setCanPickupItems(false);
        armorStand.setCustomName(new PrepareStringWithPlayeHolders(null, name).getFormattedMessage());
        armorStand.setCustomNameVisible(true);
        armorStand.setVisible(false);

        RewardPro.instance.getLogger().log(Level.FINE, PresentmanManager.class.getName() + " Spawn Presentman");
        // All three UUIDs are recorded so removal and shutdown can find these entities again.
        registerPresentman(villager.getUniqueId(), armorStand.getUniqueId(), armorVillager.getUniqueId(), name, loc, profession);
    }

    private static void registerPresentman(UUID uuidVillager, UUID armorStand, UUID armorVillager, String name, Location loc, String profession) throws SQLException {
        // The id is fetched before the entry exists and reused as the row id in insertSetting,
        // which links the list entry and the database row.
        int presentManID = SettingRecords.getNextSettingId();

        // The entry joins the in-memory list before the insert runs, so a failing insert leaves it
        // listed but without a row.
        Presentmans.getPresentmans().add(new Presentmans(
                presentManID,
                uuidVillager,
                armorStand,
                armorVillager,
                new PrepareStringWithPlayeHolders(null, name).getFormattedMessage(),
                profession,
                loc.getX(), loc.getY(), loc.getZ(), loc.getPitch(), loc.getYaw(),
                loc.getWorld().getName()
        ));
        String uuidarmorVillagerString = null;
        String uuidarmorStandString = null;
        // UUID.toString would throw on the null stand IDs of a Citizens presentman, so those stay
        // null strings.
        if(armorStand != null)
        {
        	uuidarmorStandString = armorStand.toString();
        }
        if(armorVillager != null)
        {
        	uuidarmorVillagerString = armorVillager.toString();
        }

        SettingRecords.insertSetting("Presentman", buildPresentmanJson(
                uuidVillager.toString(),
                uuidarmorStandString,
                uuidarmorVillagerString,
                name,
                profession,
                loc.getWorld().getName(),
                loc.getX(),
                loc.getY(),
                loc.getZ(),
                loc.getYaw(),
                loc.getPitch()),
                presentManID
        );
    }

    public static void respawnPresentman(World world, double x, double y, double z, Float pitch, Float yaw, String name, String profession, int id) throws Exception
    {
    	// Set before the Citizens check, so it becomes true even when nothing is spawned.
    	spawningExisting = true;
    	// a Citizens NPC presentman has no profession: Citizens keeps and respawns it itself
    	if (profession == null || profession.equals("null")) return;
    	// Raised only on the villager path; it is lowered at the end of the method.
    	allowCreatureSpawn = true;
        Location loc = new Location(world, x, y, z, yaw, pitch);

        //Villager
        Villager villager = (Villager) loc.getWorld().spawnEntity(loc, EntityType.VILLAGER);
        villager.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 356000, false, false));
        villager.setProfession(Villager.Profession.valueOf(profession));


        //Villager Armorstand
        ArmorStand armorVillager = (ArmorStand) loc.getWorld().spawnEntity(new Location(world, x, y - 1.5D, z), EntityType.ARMOR_STAND);
        armorVillager.setGravity(false);
        armorVillager.setCanPickupItems(false);
        armorVillager.setVisible(false);
        armorVillager.setPassenger(villager);

        //Name Armorstand
        ArmorStand armorStand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        armorStand.setGravity(false);
        armorStand.setCanPickupItems(false);
        armorStand.setCustomName(new PrepareStringWithPlayeHolders(null, name).getFormattedMessage());
        armorStand.setCustomNameVisible(true);
        armorStand.setVisible(false);
        // New entities have new UUIDs, so the list entry with this id has all three replaced;
        // clicks on the new villager would otherwise match nothing.
        for (Presentmans pres: Presentmans.getPresentmans()) {
			if (pres.getId() == id) {
				pres.setArmorstandID(armorStand.getUniqueId());
                pres.setPresentmanArmorID(armorVillager.getUniqueId());
                pres.setPresentmanID(villager.getUniqueId());
			}
		}
        // The row keeps its id and is rewritten whole with the new UUIDs; the builder takes yaw
        // before pitch.
        SettingRecords.updateSetting("Presentman", id, buildPresentmanJson(
                villager.getUniqueId().toString(),
                armorStand.getUniqueId().toString(),
                armorVillager.getUniqueId().toString(),
                name,
                profession,
                world.getName(),
                x,
                y,
                z,
                yaw,
                pitch));
        allowCreatureSpawn = false;
    }

    /**
     * Builds the row shared by insert and update; Gson stores a null string argument, such as a
     * Citizens entry's stand IDs and profession, as JSON null.
     */
    private static JsonObject buildPresentmanJson(String villagerID, String armorStandID, String armorVillagerID, String name, String profession, String world, double x, double y, double z, Float yaw, Float pitch) {
        RewardPro.instance.getLogger().log(Level.FINE, PresentmanManager.class.getName() + " Build JSON Object");
        JsonObject villagerJson = new JsonObject();
        villagerJson.addProperty("PresentmanID", villagerID);
        villagerJson.addProperty("ArmorstandID", armorStandID);
        villagerJson.addProperty("PresentmanArmorID", armorVillagerID);
        // The stored name is the formatted text, the same form the in-memory entry receives in
        // registerPresentman.
        villagerJson.addProperty("PresentmanName", new PrepareStringWithPlayeHolders(null, name).getFormattedMessage());
        villagerJson.addProperty("Profession", profession);
        villagerJson.addProperty("World", world);
        villagerJson.addProperty("X", x);
        villagerJson.addProperty("Y", y);
        villagerJson.addProperty("Z", z);
        villagerJson.addProperty("Yaw", yaw);
        villagerJson.addProperty("Pitch", pitch);
        return villagerJson;
    }

    /*
    ---------------------------------
    This function removes the presentman and deletes it from the database
	---------------------------------
    */
    private void removePresentman(UUID uuid) throws SQLException {
        RewardPro.instance.getLogger().log(Level.FINE, PresentmanManager.class.getName()
                + "- You would like to remove the presentman with the UUID:'" + uuid + "'");

        // Matches are collected and dropped with removeAll after the loop, because the list must
        // not change while this loop iterates it.
        ArrayList<Presentmans> removePresentman = new ArrayList<Presentmans>();
        for(Presentmans pm : Presentmans.getPresentmans()) {
            if (pm.getPresentmanID().equals(uuid)) {
                // Citizens entries have null stand IDs, so only villager presentmen lose their two
                // stands here; a stand missing from every world makes findEntityByUuid return
                // null, and the resulting NullPointerException goes up to the caller.
                if(pm.getArmorstandID() != null) {
                    findEntityByUuid(pm.getArmorstandID()).remove();
                }
                if(pm.getPresentmanArmorID() != null) {
                    findEntityByUuid(pm.getPresentmanArmorID()).remove();
                }
                // With Citizens installed, an NPC found for the UUID is destroyed through the
                // registry; otherwise, and for plain villagers, the raw entity is removed.
                if (RewardPro.isCitizens) {
                    NPC citizensNPC = CitizensAPI.getNPCRegistry().getByUniqueId(pm.getPresentmanID());
                    if (citizensNPC != null) {
                        citizensNPC.destroy();
                    } else {
                        findEntityByUuid(pm.getPresentmanID()).remove();
                    }
                } else {
                    findEntityByUuid(pm.getPresentmanID()).remove();
                }

                removePresentman.add(pm);
                // Each match deletes its own row at once; an SQLException here skips removeAll, so
                // the list keeps every entry.
                SettingRecords.deleteSetting(pm.getId());
            }
        }

        Presentmans.getPresentmans().removeAll(removePresentman);
    }

    /*
    ---------------------------------
    Runs the presentman loader and, if removeEntitiesOnShutdown is set,
    removes the presentman entities from the world.
	---------------------------------
    */
    public void shutdown() {
        new PresentmanLoader().applySettings();

        if(removeEntitiesOnShutdown) {
            // The three lookups share one try, so the first missing entity skips the rest of that
            // presentman; a Citizens entry's null stand ID makes the first lookup return null, and
            // the catch logs that null ID.
            for(Presentmans pm : Presentmans.getPresentmans()) {
                try {
                    findEntityByUuid(pm.getArmorstandID()).remove();
                    findEntityByUuid(pm.getPresentmanArmorID()).remove();
                    findEntityByUuid(pm.getPresentmanID()).remove();
                } catch(NullPointerException e) {
                    RewardPro.instance.getLogger().log(Level.WARNING, "Can't find the Presentman with the UUID:" + pm.getArmorstandID());
                }


            }
        }
    }

    private Entity findEntityByUuid(UUID uniqueId) {
        // Scans every entity in every loaded world, so the cost grows with the entity count; null
        // means no match, and callers that call remove on the result then throw
        // NullPointerException.
        for(World world : Bukkit.getWorlds()) {
            for(Entity entity : world.getEntities()) {
                if(entity.getUniqueId().equals(uniqueId)) {
                    return entity;
                }
            }
        }
        return null;
    }
}
