/*
 * Lists the upgrade kinds, each with a stacking flag, and derives the translation key prefix from
 * the constant's name.
 */
package com.zensano.powerjukebox.upgrade;

import java.util.Locale;

public enum JukeboxUpgradeType {
    AMPLIFIER(true),
    SPEAKER_CAPACITY(true),
    SIGNAL_CAPACITY(true),
    RANGE(true),
    EFFICIENCY(true);

    private final boolean stacks;

    JukeboxUpgradeType(boolean stacks) {
        this.stacks = stacks;
    }

    public boolean stacks() {
        return stacks;
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the system locale, so SPEAKER_CAPACITY always
     * gives "upgrade.powerjukebox.speaker_capacity".
     */
    public String translationKey() {
        return "upgrade.powerjukebox." + name().toLowerCase(Locale.ROOT);
    }
}
