// Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): a native ad's media, a type the app hands on.
package com.google.android.gms.ads;

public interface MediaContent {
}
