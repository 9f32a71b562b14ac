// Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): an ad load error, a type the app's callbacks take.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
