/*
 * Holds a player-change callback, a position-based click callback, and the Retrofit GET that
 * fetches the song list.
 */
package com.valdavio.bhairavarkavasam;

import retrofit2.Call;
import retrofit2.http.GET;

public class Interfaces {
    public interface playListListener {
        void onPlayerChanges();
    }

    public interface onItemClickListener {
        void onItemClicked(int position);
    }

    public interface APIService {
        @GET(Constants.JSON_LINK)
        Call<SongsRetrofit> getSongs();

    }
}
