// Stand-in for Ponder's PonderLevel: the client-side level a scene's world instructions act on.
package net.createmod.ponder.api.level;

import net.minecraft.world.level.Level;

public final class PonderLevel extends Level {
    public PonderLevel() {
        super(Level.OVERWORLD, true);
    }
}
