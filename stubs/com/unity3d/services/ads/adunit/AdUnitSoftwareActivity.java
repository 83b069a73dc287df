// Stand-in for the Unity Ads SDK: AdUnitSoftwareActivity (the SDK's ad screen; empty here).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitSoftwareActivity extends Activity {
}
