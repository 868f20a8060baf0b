// Stand-in for Ponder's PonderPalette: the named colours of Ponder overlays.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE, RED, GREEN, INPUT, OUTPUT
}
