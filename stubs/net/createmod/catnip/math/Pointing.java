// Stand-in for Catnip's Pointing: which way a Ponder control hint points.
package net.createmod.catnip.math;

public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
