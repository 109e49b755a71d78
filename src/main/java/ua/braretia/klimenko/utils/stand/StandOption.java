/*
 * Exposes five on/off armor-stand flags under one interface, with each constant forwarding
 * isEnable and setEnable to the matching Bukkit getter and setter.
 */
package ua.braretia.klimenko.utils.stand;

import org.bukkit.entity.ArmorStand;

public enum StandOption {

    /**
     * Stored inverted: the option counts as enabled when the stand is not visible, so
     * setEnable(true) calls setVisible(false) and isEnable then returns true.
     */
    INVISIBLE {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return !armorStand.isVisible();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setVisible(!enable);
        }
    },
    SHOW_ARMS {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.hasArms();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setArms(enable);
        }
    },
    PLATE {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.hasBasePlate();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setBasePlate(enable);
        }
    },
    SMALL {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.isSmall();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setSmall(enable);
        }
    },
    MARKER {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.isMarker();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setMarker(enable);
        }
    };

    /**
     * Reports the flag's current state on the given stand, read from Bukkit on each call rather
     * than cached.
     */
    public abstract boolean isEnable(ArmorStand armorStand);

    /**
     * Applies the flag directly to the stand; for every constant except INVISIBLE the boolean is
     * passed through unchanged.
     */
    public abstract void setEnable(ArmorStand armorStand, boolean enable);

}
