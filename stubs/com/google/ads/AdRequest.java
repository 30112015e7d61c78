/*
 * Stand-in for the ad service's request. It carries nothing; AdView.loadAd takes it and loads
 * nothing.
 */
package com.google.ads;

public class AdRequest {
}
