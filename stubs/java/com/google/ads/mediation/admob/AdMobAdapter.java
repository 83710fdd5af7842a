// Stand-in for the ad network's AdMob adapter: only its class names the extras of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
