/*
 * Background WorkManager job that downloads the song list JSON from Constants.BASE_URL plus
 * Constants.JSON_LINK with Retrofit and Gson, and stores it in the default Realm. doWork starts
 * the request, then blocks on a latch until either callback counts it down. It then turns the
 * stored flag into success or retry. Each stored fetch replaces every SongsModelRealm row.
 */
package com.valdavio.bhairavarkavasam;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.CountDownLatch;

public class FetchWork extends Worker {
    public FetchWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Interfaces.APIService apiService = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(Interfaces.APIService.class);
        final Call<SongsRetrofit> call = apiService.getSongs();
        // The call is asynchronous, so doWork waits for its callback and reports whether the songs
        // were stored; a failed fetch is retried later.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback set the flag, since captured locals must
        // be effectively final.
        final boolean[] stored = {false};
        call.enqueue(new Callback<SongsRetrofit>() {
            @Override
            public void onResponse(@NonNull Call<SongsRetrofit> call, @NonNull final Response<SongsRetrofit> response) {
                if (response.isSuccessful()) {
                    // isSuccessful accepts any 2xx code, but only 200 stores data; a 204, for
                    // example, leaves stored false and the work is retried.
                    if (response.code() == 200) {
                        Log.i("TAG", "SUCCESS RESPONSE : " + response.body().getSongs());
                        try(Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(realm1 -> {
                                // Deleting and inserting inside one transaction means readers see
                                // either the old list or the new one, never a mix. Ids are list
                                // positions, so the third song gets id 2.
                                realm1.where(SongsModelRealm.class).findAll().deleteAllFromRealm();
                                for (int i = 0; i < response.body().getSongs().size(); i++) {
                                    SongsModelRealm model = new SongsModelRealm();
                                    model.setId(i);
                                    model.setAlbum(response.body().getSongs().get(i).getAlbum());
                                    model.setAlbumImage(response.body().getSongs().get(i).getAlbumImage());
                                    model.setCdImage(response.body().getSongs().get(i).getCdImage());
                                    model.setSinger(response.body().getSongs().get(i).getSinger());
                                    model.setSingerImage(response.body().getSongs().get(i).getSingerImage());
                                    model.setSong(response.body().getSongs().get(i).getSong());
                                    model.setUrl(response.body().getSongs().get(i).getUrl());
                                    realm1.insertOrUpdate(model);
                                }
                            });
                        }
                        stored[0] = true;
                    }
                }
                // Counted down on every response, including non-success codes, so await returns
                // once a reply arrives.
                done.countDown();
            }

            @Override
            public void onFailure(Call<SongsRetrofit> call, Throwable t) {
                Log.i("TAG", "CATEGORY CALLBACK FAILED : " + t.getLocalizedMessage());
                done.countDown();
            }
        });

        try {
            done.await();
        } catch (InterruptedException e) {
            // After an interrupted wait the worker cannot know whether the songs were saved, so
            // the work is retried.
            return Result.retry();
        }
        return stored[0] ? Result.success() : Result.retry();
    }
}
