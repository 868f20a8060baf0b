// Stand-in for Minecraft's Items: the few vanilla items the mod and its host need.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item BRICKS = block("bricks", Blocks.BRICKS);
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item MUSIC_DISC_13 = disc("music_disc_13", JukeboxSongs.THIRTEEN);
    public static final Item MUSIC_DISC_CAT = disc("music_disc_cat", JukeboxSongs.CAT);
    public static final Item MUSIC_DISC_BLOCKS = disc("music_disc_blocks", JukeboxSongs.BLOCKS);
    public static final Item MUSIC_DISC_CHIRP = disc("music_disc_chirp", JukeboxSongs.CHIRP);
    public static final Item MUSIC_DISC_MELLOHI = disc("music_disc_mellohi", JukeboxSongs.MELLOHI);
    public static final Item MUSIC_DISC_PIGSTEP = disc("music_disc_pigstep", JukeboxSongs.PIGSTEP);

    private Items() {
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item disc(String id, ResourceKey<JukeboxSong> song) {
        // Vanilla discs also carry rare rarity. These keep only the stack size of one and the
        // song.
        return register(id, new Item(new Item.Properties().stacksTo(1).jukeboxPlayable(song)));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
