// Stand-in for the Google Mobile Ads SDK: AdActivity (the SDK's full-screen ad screen; empty here).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
