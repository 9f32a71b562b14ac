package com.valdavio.bhairavarkavasam;

import java.util.List;

/**
 * Gson shape of the song feed: its list of song records.
 */
public class SongsRetrofit {
    /**
     * Gson fills this from the feed's "songs" key. It stays null when the key is absent.
     */
    private List<SongsModel> songs;

    public List<SongsModel> getSongs() {
        return songs;
    }
}
