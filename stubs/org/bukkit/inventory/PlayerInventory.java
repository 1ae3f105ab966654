// Stand-in of the Minecraft server API (see README): only the helmet slot.
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack helmet;

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }
}
