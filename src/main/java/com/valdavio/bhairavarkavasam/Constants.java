package com.valdavio.bhairavarkavasam;

public class Constants {
    /**
     * Mutable static flags and counters shared across the app for the process lifetime.
     */
    public static boolean PLAY_ALL = false;
    public static int NATIVE_AD_COUNT = 4;
    public static int FULL_AD_CLICK = 2;
    public static int CLICKS = 0;
    public static boolean PURCHASED = false;

    /**
     * Resolved against BASE_URL by Retrofit to form the song list request.
     */
    public final static String JSON_LINK = "ABIAPP004.json";
    public static String BASE_URL = "https://app.songs.example/json/";
    /**
     * Pinged before the player opens, to check that the network is up.
     */
    public static String PING_HOST = "google.com";
    public final static String SKU = "abiapp004premium";
}
