// Stand-in for the Facebook Audience Network SDK: AudienceNetworkActivity (the SDK's ad screen; empty here).
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
