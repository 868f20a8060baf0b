// Stand-in for Ponder's scene builder: runs world instructions at once on the scene's PonderLevel and records the rest.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    private final PonderScene scene;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() {
        return scene;
    }

    public void title(String sceneId, String title) {
        scene.id = sceneId;
        scene.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = basePlateSize;
    }

    // Lays the plate the schematic would have as stone at y 0.
    public void showBasePlate() {
        for (int x = 0; x < scene.basePlateSize; x++) {
            for (int z = 0; z < scene.basePlateSize; z++) {
                BlockPos pos = new BlockPos(scene.basePlateX + x, 0, scene.basePlateZ + z);
                scene.world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                scene.shown.add(pos);
            }
        }
    }

    public void idle(int ticks) {
        scene.ticks += ticks;
    }

    public void markAsFinished() {
        scene.finished = true;
    }

    public World world() {
        return new World();
    }

    public Overlay overlay() {
        return new Overlay();
    }

    public Effects effects() {
        return new Effects();
    }

    protected void effect(String kind, BlockPos pos) {
        scene.effects.add(new PonderScene.Effect(kind, pos, scene.ticks));
    }

    public class World {
        /**
         * The spawnParticles flag is ignored in this stub, while Ponder shows break particles at
         * the changed block when it is true.
         */
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            scene.world.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }

        /**
         * The fade-in direction is ignored: the section is marked shown at once, while Ponder
         * animates it in from that side.
         */
        public void showSection(Selection selection, Direction fadeInDirection) {
            selection.forEach(scene.shown::add);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            BlockEntity be = scene.world.getBlockEntity(pos);
            if (type.isInstance(be)) {
                modifier.accept(type.cast(be));
            }
        }

        // Saved with full metadata, edited, then loaded back, as Ponder round-trips the NBT.
        public void modifyBlockEntityNBT(Selection selection, Class<? extends BlockEntity> type,
                Consumer<CompoundTag> modifier) {
            HolderLookup.Provider registries = scene.world.registryAccess();
            for (BlockPos pos : selection) {
                BlockEntity be = scene.world.getBlockEntity(pos);
                if (type.isInstance(be)) {
                    CompoundTag tag = be.saveWithFullMetadata(registries);
                    modifier.accept(tag);
                    be.loadWithComponents(tag, registries);
                }
            }
        }
    }

    public class Overlay {
        public PonderScene.Text showText(int duration) {
            PonderScene.Text text = new PonderScene.Text(duration, scene.ticks);
            scene.texts.add(text);
            return text;
        }

        public PonderScene.Controls showControls(Vec3 pos, Pointing pointing, int duration) {
            PonderScene.Controls controls = new PonderScene.Controls(pos, pointing, duration);
            scene.controls.add(controls);
            return controls;
        }

        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.lines.add(new PonderScene.Line(color, start, end, duration, scene.ticks));
        }
    }

    public class Effects {
        public void indicateRedstone(BlockPos pos) {
            effect("redstone", pos);
        }

        public void indicateSuccess(BlockPos pos) {
            effect("success", pos);
        }
    }
}
