// Stand-in for the video view library's resize-mode setting (AndExoPlayerView), no registry serves it.
package com.evnevio.videos.potyvideo.library.globalEnums;

public enum EnumResizeMode {
    /** The picture is scaled to fit inside the view, keeping its proportions. */
    FIT
}
