// Stand-in for the MoPub SDK: MoPubAdRenderer, the common type of the renderers MoPubNative takes.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
