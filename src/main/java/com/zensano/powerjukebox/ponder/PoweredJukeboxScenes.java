/*
 * Two static scene builders that the plugin passes as method references. Each sets a title
 * matching its storyboard name, shows a 5×5 base plate, then alternates text overlays with idle
 * waits, and finally marks the scene finished.
 */
package com.zensano.powerjukebox.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

public class PoweredJukeboxScenes {
    
    public static void intro(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("powered_jukebox_intro", "Playing music with the Powered Jukebox");
        // Offsets 0,0 and size 5 give a 5×5 plate.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        
        // A 20-tick pause before the first text.
        scene.idle(20);
        
        scene.overlay().showText(80)
            .text("The Powered Jukebox stores and shuffles music discs.")
            .placeNearTarget();
        
        // Waiting 100 ticks after an 80-tick text leaves a 20-tick gap before the next one
        // appears.
        scene.idle(100);
        
        scene.overlay().showText(80)
            .text("Supply rotational power to begin playback.")
            .placeNearTarget();
        
        scene.idle(100);
        
        scene.markAsFinished();
    }
    
    public static void redstone(SceneBuilder scene, SceneBuildingUtil util) {
        // This id matches the name given to addStoryBoard in the plugin.
        scene.title("powered_jukebox_redstone", "Skipping songs with Redstone");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        
        scene.idle(20);
        
        scene.overlay().showText(100)
            .text("A redstone pulse skips to the next track.")
            .placeNearTarget();
            
        // 120 ticks covers the 100-tick text plus a 20-tick pause before the scene ends.
        scene.idle(120);
        
        scene.markAsFinished();
    }
}
