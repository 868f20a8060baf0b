/*
 * While the player holds a speaker connector whose stored selection is in the current dimension,
 * this draws client-side outlines each tick. A green box marks the selected source. When the
 * crosshair rests on a speaker or signal expander, it also draws a box around that target and a
 * line between the two, coloured by whether the target is within connection range. The range comes
 * from the source jukebox, or from the jukebox a source expander points to, or else falls back to
 * the item's maximum distance. Outlines are keyed by fixed strings, so each tick refreshes the
 * same outlines. Any failed check returns early and skips the later drawings.
 */
package com.zensano.powerjukebox.client;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SignalExpanderBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxClientConfig;
import com.zensano.powerjukebox.item.SpeakerConnectorItem;

import java.util.Optional;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SpeakerConnectorClient {
    /**
     * RGB colours without alpha: green marks the source and in-range lines, red marks an
     * out-of-range target and its line, and white marks an in-range target box.
     */
    private static final int GREEN = 0x38B764;
    private static final int RED = 0xD95763;
    private static final int WHITE = 0xFFFFFF;

    private SpeakerConnectorClient() {
    }

    public static void tick() {
        if (!PowerJukeboxClientConfig.SHOW_SPEAKER_PREVIEWS.get()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        // The main hand wins when both hands hold a connector.
        ItemStack connector = findConnector(minecraft.player.getMainHandItem(), minecraft.player.getOffhandItem());
        if (connector.isEmpty()) {
            return;
        }
        Optional<SpeakerConnectorItem.Selection> selection = SpeakerConnectorItem.getSelection(connector);
        // A selection made in another dimension is not drawn, since its position does not apply to
        // this level.
        if (selection.isEmpty() || !selection.get().dimension().equals(minecraft.level.dimension().location())) {
            return;
        }

        BlockPos sourcePos = selection.get().pos();
        showBox(minecraft.level, sourcePos, "powerjukebox_speaker_source", GREEN);

        // A null hit result or a miss ends the preview after the source box is drawn.
        if (!(minecraft.hitResult instanceof BlockHitResult blockHit)
                || minecraft.hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }

        BlockPos targetPos = blockHit.getBlockPos();
        boolean validTarget = minecraft.level.getBlockEntity(targetPos) instanceof SpeakerBlockEntity
                || minecraft.level.getBlockEntity(targetPos) instanceof SignalExpanderBlockEntity;
        if (!validTarget) {
            return;
        }

        // The maximum distance is used when the source is neither a jukebox nor an expander linked
        // to a jukebox that this client level can see.
        int connectionRange = SpeakerConnectorItem.MAX_CONNECTION_DISTANCE;
        if (minecraft.level.getBlockEntity(sourcePos) instanceof PoweredJukeboxBlockEntity jukebox) {
            connectionRange = jukebox.getConnectionRange();
        } else if (minecraft.level.getBlockEntity(sourcePos) instanceof SignalExpanderBlockEntity expander
                && expander.getJukeboxPos() != null
                && minecraft.level.getBlockEntity(expander.getJukeboxPos()) instanceof PoweredJukeboxBlockEntity expanderJukebox) {
            connectionRange = expanderJukebox.getConnectionRange();
        }

        // Squared distances avoid a square root. For example, range 16 allows a distSqr up to 256:
        // a target 12 blocks east and 10 south gives 144+100=244 and is in range, while 12 and 11
        // gives 265 and is not.
        boolean withinRange = sourcePos.distSqr(targetPos) <= (double) connectionRange * connectionRange;
        int color = withinRange ? GREEN : RED;
        showBox(minecraft.level, targetPos, "powerjukebox_speaker_target", withinRange ? WHITE : RED);

        Vec3 from = Vec3.atCenterOf(sourcePos);
        Vec3 to = Vec3.atCenterOf(targetPos);
        Vec3 difference = to.subtract(from);
        // When source and target are the same block, the difference is a zero vector that cannot
        // be normalised, so no line is drawn.
        if (difference.lengthSqr() < 0.01) {
            return;
        }

        // Pulling both ends 0.55 toward each other starts and ends the line just beyond the 0.5
        // half-width of a full block around each centre.
        Vec3 inset = difference.normalize().scale(0.55);
        Outliner.getInstance()
                .showLine("powerjukebox_speaker_preview", from.add(inset), to.subtract(inset))
                .lineWidth(0.0625f)
                .disableLineNormals()
                .colored(color);
    }

    private static ItemStack findConnector(ItemStack mainHand, ItemStack offHand) {
        if (mainHand.getItem() instanceof SpeakerConnectorItem) {
            return mainHand;
        }
        if (offHand.getItem() instanceof SpeakerConnectorItem) {
            return offHand;
        }
        return ItemStack.EMPTY;
    }

    private static void showBox(ClientLevel level, BlockPos pos, String key, int color) {
        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getShape(level, pos);
        // A block with an empty shape still gets a full-block box, so its outline stays visible.
        AABB bounds = shape.isEmpty() ? new AABB(pos) : shape.bounds().move(pos);
        Outliner.getInstance().showAABB(key, bounds).colored(color).lineWidth(0.0625f);
    }
}
