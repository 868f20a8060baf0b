/*
 * Rewrites the world positions stored in a moved block's block-entity data when a Create
 * contraption stops, so that links between speakers, signal expanders and jukeboxes point to where
 * the linked blocks came to rest. Each entry method picks the tag keys for one block kind and
 * passes them to relocateLong or relocateArray, and both of those map each position through
 * relocateIfMounted. A position changes only when it lies inside the same contraption; any other
 * position is kept as it was.
 */
package com.zensano.powerjukebox.contraption;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

final class ContraptionLinkRelocator {

    private ContraptionLinkRelocator() {
    }

    static void relocateSpeaker(MovementContext context) {
        // relocateLong does its own null check, so the speaker and expander entries need none.
        relocateLong(context, context.blockEntityData, "JukeboxPos");
        relocateLong(context, context.blockEntityData, "SignalExpanderPos");
    }

    static void relocateSignalExpander(MovementContext context) {
        relocateLong(context, context.blockEntityData, "JukeboxPos");
        relocateLong(context, context.blockEntityData, "UpstreamExpanderPos");
    }

    static void relocateJukebox(MovementContext context) {
        CompoundTag data = context.blockEntityData;
        // The jukebox path checks for null here because relocateArray and getCompound do not.
        if (data == null) {
            return;
        }
        relocateArray(context, data, "ConnectedSpeakers");
        relocateArray(context, data, "ConnectedSignalExpanders");
        relocateArray(context, data, "ChildSignalExpanders");
        relocateArray(context, data, "ParentSignalExpanders");
        relocateArray(context, data, "ExpandedSpeakers");
        relocateArray(context, data, "SpeakerSignalExpanders");

        // Speaker groups are keyed by the encoded block position, so the keys must be rewritten too
        CompoundTag oldGroups = data.getCompound("SpeakerGroups");
        CompoundTag relocatedGroups = new CompoundTag();
        // Each key is the decimal form of a packed BlockPos. A key that does not parse is skipped,
        // so it is missing from the rewritten tag. If two old keys map to the same new position,
        // the later key overwrites the earlier one.
        for (String encodedPos : oldGroups.getAllKeys()) {
            try {
                BlockPos oldPos = BlockPos.of(Long.parseLong(encodedPos));
                BlockPos newPos = relocateIfMounted(context, oldPos);
                relocatedGroups.putString(Long.toString(newPos.asLong()), oldGroups.getString(encodedPos));
            } catch (NumberFormatException ignored) {
            }
        }
        data.put("SpeakerGroups", relocatedGroups);
    }

    private static void relocateLong(MovementContext context, CompoundTag data, String key) {
        // An absent key stays absent, rather than being written back as a relocated zero position.
        if (data == null || !data.contains(key)) {
            return;
        }
        data.putLong(key, relocateIfMounted(context, BlockPos.of(data.getLong(key))).asLong());
    }

    private static void relocateArray(MovementContext context, CompoundTag data, String key) {
        // A missing key reads as an empty array, and that empty array is then written back under
        // the key.
        long[] positions = data.getLongArray(key);
        for (int index = 0; index < positions.length; index++) {
            positions[index] = relocateIfMounted(context, BlockPos.of(positions[index])).asLong();
        }
        data.putLongArray(key, positions);
    }

    private static BlockPos relocateIfMounted(MovementContext context, BlockPos oldWorldPos) {
        // Subtracting the anchor gives the contraption-local position, which is how getBlocks is
        // keyed.
        BlockPos localPos = oldWorldPos.subtract(context.contraption.anchor);
        if (context.contraption.getBlocks().containsKey(localPos) && context.contraption.entity != null) {
            // Transforming the block's centre rather than its corner lets BlockPos.containing
            // floor into the right block, even with small rounding after rotation.
            return BlockPos.containing(context.contraption.entity.toGlobalVector(VecHelper.getCenterOf(localPos), 1));
        }
        // Blocks outside this contraption, or any block when there is no entity, keep their old
        // position.
        return oldWorldPos;
    }
}
