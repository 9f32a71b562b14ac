// Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): the listener type an AdLoader takes.
package com.google.android.gms.ads;

public abstract class AdListener {
}
