/*
 * Registers the three block entity types in a deferred register under the "powerjukebox"
 * namespace, each built lazily from a constructor reference and the one block it may attach to.
 * The suppliers call get() on ModBlocks holders, which relies on blocks being registered before
 * block entity types. register(bus) has to run during mod setup, or every holder here stays
 * unresolved and throws on get().
 */
package com.zensano.powerjukebox.registry;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SignalExpanderBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>>
            BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "powerjukebox");

    /**
     * Passing null to build means no data-fixer type is attached to this block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PoweredJukeboxBlockEntity>> POWERED_JUKEBOX = BLOCK_ENTITIES.register(
            "powered_jukebox",
            () -> BlockEntityType.Builder.of(
                    PoweredJukeboxBlockEntity::new,
                    ModBlocks.POWERED_JUKEBOX.get()
            ).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpeakerBlockEntity>> SPEAKER = BLOCK_ENTITIES.register(
            "speaker",
            () -> BlockEntityType.Builder.of(
                    SpeakerBlockEntity::new,
                    ModBlocks.SPEAKER.get()
            ).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignalExpanderBlockEntity>> SIGNAL_EXPANDER =
            BLOCK_ENTITIES.register(
                    "signal_expander",
                    () -> BlockEntityType.Builder.of(
                            SignalExpanderBlockEntity::new,
                            ModBlocks.SIGNAL_EXPANDER.get()
                    ).build(null)
            );

    /**
     * Attaches the register to the mod event bus so its suppliers run when the block entity
     * registry fires.
     */
    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
