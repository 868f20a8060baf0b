package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void plays() {
        TestWorld world = new TestWorld();
        PoweredJukeboxBlockEntity jukebox = world.jukebox(world.at(0, 0, 0), 32);
        jukebox.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        world.tick(2);
        assertTrue(jukebox.isPlaying());
        TestWorld other = new TestWorld();
        PoweredJukeboxBlockEntity second = other.jukebox(other.at(0, 0, 0), 32);
        second.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        other.tick(2);
        assertTrue(second.isPlaying());
    }
}
