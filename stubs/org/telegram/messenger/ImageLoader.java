// Stand-in for the host messenger's image loader; the host's in-memory image cache is not part of this app.
package org.telegram.messenger;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Nothing in this app fills the host's memory cache, so there is nothing to drop. */
    public void clearMemory() {
    }
}
