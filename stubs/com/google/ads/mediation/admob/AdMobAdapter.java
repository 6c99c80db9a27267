// Stand-in for the Google Mobile Ads SDK, which no registry serves: the class that AdMob's
// network extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
