// Stand-in for Music Disc Maker's CustomTrackData: which uploaded track a disc holds and how long it lasts.
package com.kuronami.musicdiscmaker.component;

public record CustomTrackData(String trackId, long durationMs) {
    public boolean isEmpty() {
        return trackId.isEmpty();
    }
}
