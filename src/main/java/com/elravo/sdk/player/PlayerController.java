package com.elravo.sdk.player;

import java.util.HashSet;
import java.util.Set;

/**
 * Playback of a native video ad.
 */
public class PlayerController {

    /**
     * Tracks which quarters of a video were reached, so each is reported once per play.
     */
    public static class Tracker {
        private final Set<Integer> mReached = new HashSet<>();

        /**
         * True the first time the quarter (0 to 4) is reached since the last reset.
         */
        public boolean reach(int quarter) {
            // Set.add is true only when the value was absent, so a second reach of the same
            // quarter is false until reset.
            return mReached.add(quarter);
        }

        public void reset() {
            mReached.clear();
        }
    }
}
