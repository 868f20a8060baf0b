/*
 * Registers the mod's three blocks in the "powerjukebox" namespace through a NeoForge deferred
 * register. The register calls each supplier only when the block registry is built, so none of
 * these handles may be read with get() before registration.
 */
package com.zensano.powerjukebox.registry;

import com.zensano.powerjukebox.block.PoweredJukeboxBlock;
import com.zensano.powerjukebox.block.SignalExpanderBlock;
import com.zensano.powerjukebox.block.SpeakerBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("powerjukebox");

    /**
     * strength sets both hardness and blast resistance: 2.0 for the jukebox against 1.5 for the
     * other two blocks.
     */
    public static final DeferredBlock<PoweredJukeboxBlock> POWERED_JUKEBOX = BLOCKS.register(
            "powered_jukebox",
            () -> new PoweredJukeboxBlock(BlockBehaviour.Properties.of().strength(2.0F))
    );

    public static final DeferredBlock<SpeakerBlock> SPEAKER = BLOCKS.register(
            "speaker",
            () -> new SpeakerBlock(BlockBehaviour.Properties.of().strength(1.5F))
    );

    public static final DeferredBlock<SignalExpanderBlock> SIGNAL_EXPANDER = BLOCKS.register(
            "signal_expander",
            () -> new SignalExpanderBlock(BlockBehaviour.Properties.of().strength(1.5F))
    );
}
