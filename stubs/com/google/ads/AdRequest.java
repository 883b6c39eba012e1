/*
 * Stand-in for the ad SDK's ad request: the ad service is not rebuilt here; it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
