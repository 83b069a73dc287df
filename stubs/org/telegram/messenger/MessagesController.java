// Stand-in for the host messenger's MessagesController: its global settings only.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

public class MessagesController {
    public static SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }
}
