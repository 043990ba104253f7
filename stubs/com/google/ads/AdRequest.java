/*
 * Stand-in for the ad request of the old Google AdMob SDK (com.google.ads.AdRequest), which is not
 * served by a public registry. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
