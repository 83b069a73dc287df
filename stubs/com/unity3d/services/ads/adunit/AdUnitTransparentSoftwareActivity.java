// Stand-in for the Unity Ads SDK: AdUnitTransparentSoftwareActivity (the SDK's ad screen; empty here).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitTransparentSoftwareActivity extends Activity {
}
