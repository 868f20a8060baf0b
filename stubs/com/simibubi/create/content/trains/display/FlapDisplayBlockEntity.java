// Stand-in for Create's FlapDisplayBlockEntity: board size, per-line colour/glow/manual flags and line text.
package com.simibubi.create.content.trains.display;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FlapDisplayBlockEntity extends KineticBlockEntity {
    public boolean isController;
    public int xSize = 1;
    public int ySize = 1;
    public DyeColor[] colour = new DyeColor[2];
    public boolean[] glowingLines = new boolean[2];
    public boolean[] manualLines = new boolean[2];
    // Two text lines per block row, as on Create's boards.
    public Component[] lines = new Component[0];

    public FlapDisplayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        initDefaultSections();
    }

    public void initDefaultSections() {
        lines = new Component[ySize * 2];
        Arrays.fill(lines, Component.empty());
    }

    public void applyTextManually(int line, Component text) {
        if (line >= 0 && line < lines.length) {
            lines[line] = text;
            if (line < manualLines.length) {
                manualLines[line] = true;
            }
        }
    }
}
