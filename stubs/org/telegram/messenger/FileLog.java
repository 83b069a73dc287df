// Stand-in for the host messenger's file log: writes to Android's log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    public static void e(Throwable e) {
        Log.e("FileLog", "", e);
    }
}
