// Stand-in for the Google Mobile Ads Facebook mediation adapter: FacebookAdapter (only its class is named).
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
