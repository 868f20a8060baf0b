// Stand-in for Minecraft's BlockAndTintGetter: a BlockGetter that models are rendered against.
package net.minecraft.world.level;

/**
 * None of the game's light, shade or tint queries are declared here.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
