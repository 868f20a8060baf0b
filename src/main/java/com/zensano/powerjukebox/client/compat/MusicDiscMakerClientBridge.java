/*
 * Each client tick, this reaches the music_disc_maker playback manager by reflection. For each
 * active sound keyed by a position that holds a speaker, it sets the sound's volume to its
 * first-seen volume times that speaker's playback volume. The manager handles are resolved once in
 * initialize, and the volume field is found lazily from the first eligible sound. Any reflective
 * failure sets unavailable, which makes every later tick return without trying again.
 */
package com.zensano.powerjukebox.client.compat;

import com.zensano.powerjukebox.PowerJukeboxMod;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.ModList;

/**
 * Scales the volume of Music Disc Maker sounds playing at speaker positions by the speaker's
 * playback volume, using reflection on the client tick.
 */
public final class MusicDiscMakerClientBridge {
    private static final String MOD_ID = "music_disc_maker";
    /**
     * Weak keys let finished sound instances be collected without explicit removal. Keeping the
     * pre-scaling volume stops repeated ticks from compounding: an original of 0.8 at playback 0.5
     * gives 0.4 on every tick, not 0.4 and then 0.2.
     */
    private static final Map<Object, Float> ORIGINAL_VOLUMES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The initialized flag only caches a successful lookup, while unavailable is set once and
     * never cleared.
     */
    private static boolean initialized;
    private static boolean unavailable;
    private static Method getManager;
    private static Field activeSounds;
    private static Field volumeField;

    private MusicDiscMakerClientBridge() {}

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The mod check comes before initialize, so the manager class is never looked up when that
        // mod is absent.
        if (minecraft.level == null || !ModList.get().isLoaded(MOD_ID) || !initialize()) {
            return;
        }
        try {
            // The get method is called statically, hence the null receiver.
            Object manager = getManager.invoke(null);
            Object activeValue = activeSounds.get(manager);
            // If the active field holds anything other than a Map, nothing is scaled this tick.
            if (!(activeValue instanceof Map<?, ?> active)) {
                return;
            }
            for (Map.Entry<?, ?> entry : active.entrySet()) {
                if (!(entry.getKey() instanceof BlockPos pos)
                        || !(entry.getValue() instanceof SoundInstance sound)
                        || !(minecraft.level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker)) {
                    continue;
                }
                // The field found from the first eligible sound is reused for every later sound.
                if (volumeField == null) {
                    volumeField = findVolumeField(sound);
                }
                float originalVolume = ORIGINAL_VOLUMES
                        .computeIfAbsent(sound, ignored -> sound.getVolume());
                volumeField.setFloat(sound, originalVolume * speaker.getPlaybackVolume());
            }
        } catch (ReflectiveOperationException exception) {
            unavailable = true;
            PowerJukeboxMod.LOGGER.warn("Music Disc Maker speaker volume bridge is unavailable", exception);
        }
    }

    private static boolean initialize() {
        if (unavailable) {
            return false;
        }
        if (initialized) {
            return true;
        }
        try {
            Class<?> managerClass = Class.forName(
                    "com.kuronami.musicdiscmaker.client.audio.ClientPlaybackManager");
            getManager = managerClass.getMethod("get");
            activeSounds = managerClass.getDeclaredField("active");
            activeSounds.setAccessible(true);
            initialized = true;
            return true;
        } catch (ReflectiveOperationException exception) {
            unavailable = true;
            PowerJukeboxMod.LOGGER.warn("Music Disc Maker client API is incompatible", exception);
            return false;
        }
    }

    /**
     * Finds the volume field by behaviour rather than by name. Each non-static float field,
     * walking from the concrete class up through its superclasses, is set to a probe value and
     * kept if getVolume then returns that probe. The field's prior value is restored whichever way
     * the check goes.
     */
    private static Field findVolumeField(SoundInstance sound) throws ReflectiveOperationException {
        for (Class<?> type = sound.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == float.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    float original = field.getFloat(sound);
                    // The alternate probe is used when the field already holds the first one, so
                    // the write always changes the value.
                    float probe = original == 0.314159f ? 0.271828f : 0.314159f;
                    field.setFloat(sound, probe);
                    boolean isVolumeField = Math.abs(sound.getVolume() - probe) < 0.000001f;
                    field.setFloat(sound, original);
                    if (isVolumeField) {
                        return field;
                    }
                }
            }
        }
        throw new NoSuchFieldException("Could not locate Music Disc Maker sound volume");
    }
}
