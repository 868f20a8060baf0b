/*
 * Registers all Ponder scenes and checks this mod's set: how many storyboards each block and item
 * has, and that each scene runs to its end with a title, text and shown blocks. It also checks a
 * few end states in the scene worlds.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PonderTest {
    @Test
    void job18_ponder() {
        // Built only for the setup it performs; the instance is not kept.
        new TestWorld();
        PonderIndex.registerAll();
        // Counts storyboards per id, keeping only ids in this mod's namespace.
        Map<ResourceLocation, Integer> counts = PonderIndex.getStoryBoards().entrySet().stream()
                .filter(e -> e.getKey().getNamespace().equals("powerjukebox"))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size()));
        // Two each for the jukebox and the speaker and one for each of the other eight ids, 12 in
        // all.
        assertEquals(Map.of(ModBlocks.POWERED_JUKEBOX.getId(), 2, ModBlocks.SPEAKER.getId(), 2,
                ModBlocks.SIGNAL_EXPANDER.getId(), 1, ModItems.SPEAKER_CONNECTOR.getId(), 1,
                ModItems.SPEAKER_COVER.getId(), 1, ModItems.AMPLIFIER_UPGRADE.getId(), 1,
                ModItems.SPEAKER_CAPACITY_UPGRADE.getId(), 1, ModItems.SIGNAL_CAPACITY_UPGRADE.getId(), 1,
                ModItems.RANGE_UPGRADE.getId(), 1, ModItems.EFFICIENCY_UPGRADE.getId(), 1), counts);

        // toMap throws on a repeated scene id, so together with the count of 12 this shows every
        // scene id is distinct.
        Map<String, PonderScene> scenes = counts.keySet().stream().flatMap(id -> PonderIndex.getStoryBoards(id).stream())
                .map(StoryBoardEntry::board).map(PonderScene::run)
                .collect(Collectors.toMap(s -> s.id, Function.identity()));
        assertEquals(12, scenes.size());
        for (PonderScene scene : scenes.values()) {
            assertTrue(scene.finished && !scene.title.isBlank() && !scene.texts.isEmpty() && scene.ticks > 0, scene.id);
            // Each scene shows at least one position above y 0.
            assertTrue(scene.shown.stream().anyMatch(p -> p.getY() > 0), scene.id);
        }
        // The block at (2, 1, 2) is checked in three scene worlds. The basics scene ends with a
        // cat disc in slot 0, the range scene with a range upgrade in the first upgrade slot, and
        // the cover scene with no cover on its speaker.
        BlockPos center = new BlockPos(2, 1, 2);
        assertTrue(((PoweredJukeboxBlockEntity) scenes.get("powered_jukebox_basics").world.getBlockEntity(center))
                .getItem(0).is(Items.MUSIC_DISC_CAT));
        assertEquals(ModItems.RANGE_UPGRADE.get(), ((PoweredJukeboxBlockEntity) scenes.get("range_upgrade").world
                .getBlockEntity(center)).getUpgrades().getStackInSlot(0).getItem());
        assertFalse(((SpeakerBlockEntity) scenes.get("speaker_cover").world.getBlockEntity(center)).hasCover());
    }
}
