// Stand-in for the video view library's aspect-ratio setting (AndExoPlayerView), no registry serves it.
package com.evnevio.videos.potyvideo.library.a;

public enum a_2 {
    /** The video view fills the player's bounds. */
    ASPECT_MATCH
}
