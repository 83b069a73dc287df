// Stand-in for the video view library's aspect-ratio setting (AndExoPlayerView), no registry serves it.
package com.evnevio.videos.potyvideo.library.globalEnums;

public enum EnumAspectRatio {
    /** The video view fills the player's bounds. */
    ASPECT_MATCH
}
