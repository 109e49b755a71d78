/*
 * Maps each armor-stand equipment slot to its ProtocolLib item slot and to the matching Bukkit
 * getter and setter, so callers can read or write a slot on an ArmorStand through one enum value.
 * Each constant overrides setItem and getItem with the call for its own slot, while the
 * constructor stores the ProtocolLib slot that getItemSlot hands back.
 */
package ua.braretia.klimenko.utils.stand;

import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

public enum StandEquipment {

    MAINHAND(EnumWrappers.ItemSlot.MAINHAND) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setItemInMainHand(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getItemInMainHand();
        }
    },
    OFFHAND(EnumWrappers.ItemSlot.OFFHAND) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setItemInOffHand(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getItemInOffHand();
        }
    },
    FEET(EnumWrappers.ItemSlot.FEET) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setBoots(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getBoots();
        }
    },
    LEGS(EnumWrappers.ItemSlot.LEGS) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setLeggings(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getLeggings();
        }
    },
    CHEST(EnumWrappers.ItemSlot.CHEST) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setChestplate(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getChestplate();
        }
    },
    HEAD(EnumWrappers.ItemSlot.HEAD) {
        @Override
        public void setItem(ArmorStand stand, ItemStack item) {
            stand.getEquipment().setHelmet(item);
        }

        @Override
        public ItemStack getItem(ArmorStand stand) {
            return stand.getEquipment().getHelmet();
        }
    };

    /**
     * Set once by the constructor and never reassigned, so each constant keeps the slot given in
     * its declaration; OFFHAND, for example, holds ItemSlot.OFFHAND.
     */
    private EnumWrappers.ItemSlot itemSlot;

    StandEquipment(EnumWrappers.ItemSlot itemSlot) {
        this.itemSlot = itemSlot;
    }

    public EnumWrappers.ItemSlot getItemSlot() {
        return itemSlot;
    }

    /**
     * Writes straight to the stand's EntityEquipment in the slot this constant names, so
     * HEAD.setItem places the item as the helmet.
     */
    public abstract void setItem(ArmorStand stand, ItemStack item);

    /**
     * Reads the current item from the same equipment slot that setItem writes.
     */
    public abstract ItemStack getItem(ArmorStand stand);

}
