// Stand-in for Create's CreateSceneBuilder: the Ponder scene builder plus Create's kinetic and display board instructions.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.trains.display.FlapDisplayBlockEntity;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder.getScene());
    }

    @Override
    public WorldInstructions world() {
        return new WorldInstructions();
    }

    @Override
    public EffectInstructions effects() {
        return new EffectInstructions();
    }

    public class WorldInstructions extends World {
        public void setKineticSpeed(Selection selection, float speed) {
            for (BlockPos pos : selection) {
                modifyBlockEntity(pos, KineticBlockEntity.class, be -> be.setSpeed(speed));
            }
        }

        public void dyeDisplayBoard(BlockPos pos, int line, DyeColor color) {
            modifyBlockEntity(pos, FlapDisplayBlockEntity.class, board -> {
                if (line >= 0 && line < board.colour.length) {
                    board.colour[line] = color;
                }
            });
        }

        public void setDisplayBoardText(BlockPos pos, int line, Component text) {
            modifyBlockEntity(pos, FlapDisplayBlockEntity.class, board -> board.applyTextManually(line, text));
        }

        public void flashDisplayLink(BlockPos pos) {
            effect("flash_display_link", pos);
        }
    }

    public class EffectInstructions extends Effects {
        public void rotationSpeedIndicator(BlockPos pos) {
            effect("rotation_speed", pos);
        }
    }
}
