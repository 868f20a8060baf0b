/*
 * Creates a sound event register for the "powerjukebox" namespace, ready for entries to be added.
 */
package com.zensano.powerjukebox.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    /**
     * No sounds are registered here yet.
     */
    public static final DeferredRegister<SoundEvent>
            SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "powerjukebox");
}
