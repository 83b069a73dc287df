// Stand-in for the Unity Ads SDK: AdUnitTransparentActivity (the SDK's ad screen; empty here).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitTransparentActivity extends Activity {
}
