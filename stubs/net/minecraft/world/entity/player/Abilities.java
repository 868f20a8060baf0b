// Stand-in for Minecraft's Abilities: the player's game-mode flags the mod reads.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
