/*
 * Shows the songs of one album or one singer, read from Realm, as a list with optional native-ad
 * rows, plus a mini player that mirrors the current track. The Realm change listener rebuilds the
 * rows and starts the music service, while the view model's live data pushes player changes into
 * the adapter and mini player; both read MusicReceiver's static position. Billing results decide
 * whether ads show: a subscription sets the INAPP preference and the Constants flags, which stop
 * native-ad loading and hide the banners. Taps go through gotoPlayer, which checks the network
 * with a ping before opening the player screen.
 */
package com.valdavio.bhairavarkavasam;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives row taps from the adapter, purchase updates from the billing client, and clicks on the
 * mini player and the no-ads button.
 */
public class ListActivity extends AppCompatActivity implements Interfaces.onItemClickListener,
        PurchasesUpdatedListener, View.OnClickListener {
    private AdLoader adLoader;
    RecyclerView recyclerView;
    ListAdapter adapter;
    /**
     * Static, so the filter carries over between instances; onCreate overwrites it only when the
     * intent carries both the type and the value extras, and it is forwarded to the service and to
     * the player screen.
     */
    public static String type;
    public static String value;
    TextView song, artist;
    Realm realm;
    SimpleDraweeView cd;
    ObjectAnimator anim;
    LottieAnimationView lottieAnimationView;
    /**
     * Rows handed to the adapter: one SongsModel per Realm result, whose id is its index in those
     * results, plus null entries that mark native-ad rows.
     */
    List<SongsModel> list = new ArrayList<>();
    private List<String> skuList;
    /**
     * Set by the billing connection callbacks; noAdsClicked starts a new connection when it is
     * false.
     */
    private boolean connectedToPlayStore;
    BillingClient billingClient;
    ImageButton noads;
    /**
     * Loaded native ads; removeAds, or an ad arriving after the activity is destroyed, destroys
     * and clears them.
     */
    private List<NativeAd> nativeAds;
    ListActivityViewModel viewModel;
    AdView topAdView, bottomAdView;
    ConstraintLayout miniPlayer;


    /**
     * Asynchronous query results for the chosen album or singer; they start unloaded and are
     * filled in when songListener fires.
     */
    private RealmResults<SongsModelRealm> songList;


    /**
     * Runs on each Realm update of songList. It rebuilds list in result order, starts the
     * foreground service if it is not running, loads native ads unless INAPP is "true", and
     * refreshes the mini player. It does not push list to the adapter; the view model observer and
     * the ad loader do that.
     */
    private final RealmChangeListener<RealmResults<SongsModelRealm>> songListener =
            results -> {
                // If songLists isn't valid anymore, exit the listener without processing the change
                if (!results.isValid()) {
                    return;
                }
                songList = results;
                Log.d("New", String.valueOf(songList));
                // An empty result returns before list.clear, so the previous rows stay and the
                // service is not started.
                if (songList.size() == 0) {
                    Log.d("New", "Seems like songlist is empty");
                    return;
                }

                list.clear();
                // The service gets the same type and value extras as this screen.
                if (!MusicForegroundService.running) {
                    Intent intent = new Intent(this, MusicForegroundService.class);
                    intent.putExtra("type", type);
                    intent.putExtra("value", value);
                    ContextCompat.startForegroundService(this, intent);
                }
                // Ids count up from 0 in result order, so the third result gets id "2". Ad rows
                // inserted later do not change these ids.
                int id = 0;
                for (SongsModelRealm songsModelRealm : songList) {
                    Log.d("New", "Executing for loop here");
                    SongsModel model = new SongsModel();
                    model.setId(String.valueOf(id));
                    model.setAlbum(songsModelRealm.getAlbum());
                    model.setAlbumImage(songsModelRealm.getAlbumImage());
                    model.setCdImage(songsModelRealm.getCdImage());
                    model.setSinger(songsModelRealm.getSinger());
                    model.setSong(songsModelRealm.getSong());
                    model.setUrl(songsModelRealm.getUrl());
                    id++;
                    list.add(model);
                }
                // INAPP is written by the billing callbacks; any value other than "true",
                // including a missing key, counts as not purchased.
                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                if (!sharedPref.getString("INAPP", "").equals("true")) {
                    loadNativeAds();
                }
                // MusicReceiver.position indexes the Realm results directly, not the ad-padded
                // list.
                song.setText(songList.get(MusicReceiver.position).getSong());
                artist.setText("Artist : " + songList.get(MusicReceiver.position).getSinger());
                cd.setImageURI(songList.get(MusicReceiver.position).getCdImage());
                // The disc spins and the Lottie animation plays only while the player reports
                // playing and ready; otherwise both pause where they are.
                if (MusicReceiver.isPlaying() && MusicReceiver.state == Player.STATE_READY) {
                    anim.resume();
                    lottieAnimationView.playAnimation();
                } else {
                    anim.pause();
                    lottieAnimationView.pauseAnimation();
                }
            };

    /**
     * Gets a first value from the post in getPlayerChangesLiveData and another on each player
     * change. Each time it hands list and nativeAds to the adapter and refreshes the mini player
     * from the current position.
     */
    Observer<Boolean> observer = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable final Boolean data) {
            if (songList.size() == 0) {
                Log.d("New", "Seems like songlist is empty from observer");
                return;
            }
            adapter.changeData(list, nativeAds);
            song.setText(songList.get(MusicReceiver.position).getSong());
            artist.setText("Artist : " + songList.get(MusicReceiver.position).getSinger());
            cd.setImageURI(songList.get(MusicReceiver.position).getCdImage());

            if (MusicReceiver.isPlaying() && MusicReceiver.state == Player.STATE_READY) {
                anim.resume();
                lottieAnimationView.playAnimation();
            } else {
                anim.pause();
                lottieAnimationView.pauseAnimation();
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        nativeAds = new ArrayList<>();

        // Both extras must be present for either to be taken; otherwise the static values from an
        // earlier launch stay in use.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("type")) {
                    if (bundle.containsKey("value")) {
                        type = bundle.getString("type");
                        value = bundle.getString("value");
                        Log.d("Tag", "ListActivity received " + value + type);
                    }
                }
            }
        }

        realm = Realm.getDefaultInstance();

        // Only "album" and "singer" select a query. The async results start unloaded and are
        // filled in by songListener.
        if (type.equals("album"))
            songList = realm.where(SongsModelRealm.class).equalTo("album", value).findAllAsync();
        else if (type.equals("singer"))
            songList = realm.where(SongsModelRealm.class).equalTo("singer", value).findAllAsync();

        // From here on, songListener rebuilds the list and starts playback whenever these results
        // change.
        songList.addChangeListener(songListener);

        recyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with no list and shows zero rows until changeData is called.
        adapter = new ListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(ListActivityViewModel.class);

        // Observing with this activity as owner ties updates to its lifecycle; the getter also
        // registers the view model as MusicReceiver's listener.
        viewModel.getPlayerChangesLiveData().observe(this, observer);

        topAdView = findViewById(R.id.adViewTop);
        bottomAdView = findViewById(R.id.adViewBottom);

        song = findViewById(R.id.song);
        artist = findViewById(R.id.artist);
        cd = findViewById(R.id.cd);
        noads = findViewById(R.id.noads);
        noads.setOnClickListener(this);

        miniPlayer = findViewById(R.id.miniPlayer);
        miniPlayer.setOnClickListener(this);

        // One full turn every 16000 ms, repeated forever at constant speed. Starting and then
        // pausing leaves the animator ready, so a later resume continues from the current angle.
        anim = ObjectAnimator.ofFloat(cd, View.ROTATION, 0f, 360f).setDuration(16000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        anim.pause();

        lottieAnimationView = findViewById(R.id.animation);


        // Queues a FetchWork run that needs a network each time the screen is created.
        schedule();


        // The single subscription product that the no-ads button offers.
        skuList = new ArrayList<>();
        skuList.add("abiapp004premium");
        // Purchase results from billing flows come back to onPurchasesUpdated on this activity.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        connectToPlaystore();
    }


    /**
     * Starts the billing connection. On success it records the connection and checks existing
     * subscriptions; a disconnect clears the flag, so the next no-ads tap reconnects.
     */
    private void connectToPlaystore() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The billing client is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectedToPlayStore = true;
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectedToPlayStore = false;
            }
        });
    }

    /**
     * Reads the user's current subscriptions. A non-empty list marks the app as purchased,
     * acknowledging any unacknowledged purchase first; an empty list clears the purchase flags and
     * INAPP and then shows and loads the banner ads. A failed response or a null list changes
     * nothing.
     */
    private void queryPurchases() {
        final SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    if (list.size() > 0) {
                        for (Purchase purchase : list) {
                            // An unacknowledged purchase is marked only after acknowledgement
                            // succeeds; a failed acknowledgement leaves the flags as they were.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                    if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        return;
                                    }
                                    Constants.PURCHASED = true;
                                    Constants.PLAY_ALL = true;
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("INAPP", "true");
                                    editor.apply();
                                    removeAds();
                                });
                            } else {
                                Constants.PURCHASED = true;
                                Constants.PLAY_ALL = true;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("INAPP", "true");
                                editor.apply();
                                removeAds();
                            }
                        }
                    } else {
                        // No active subscription, so the flags are reset and the ads come back.
                        Constants.PURCHASED = false;
                        Constants.PLAY_ALL = false;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.remove("INAPP");
                        editor.apply();
                        noads.setVisibility(View.VISIBLE);
                        topAdView.setVisibility(View.VISIBLE);
                        bottomAdView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        runOnUiThread(() -> {
                            topAdView.loadAd(adRequest);
                            bottomAdView.loadAd(adRequest);
                        });
                    }
                }
            }
        });

    }

    /**
     * Receives the result of a billing flow and handles each returned purchase as queryPurchases
     * does. A cancelled or failed flow, or a null list, leaves the current ad state unchanged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        final SharedPreferences sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                        if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        Constants.PURCHASED = true;
                        Constants.PLAY_ALL = true;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("INAPP", "true");
                        editor.apply();
                        removeAds();
                    });
                } else {
                    Constants.PURCHASED = true;
                    Constants.PLAY_ALL = true;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("INAPP", "true");
                    editor.apply();
                    removeAds();
                }
            }
        }
    }

    /**
     * Besides closing the screen, it broadcasts a stop action to MusicReceiver and resets the
     * shared position to 0 in both the receiver and the view model.
     */
    @Override
    public void onBackPressed() {
        Log.d("Tag", "OnBackPressed");
        super.onBackPressed();
        Intent stopIntent = new Intent(this, MusicReceiver.class);
        stopIntent.putExtra("action", "stop");
        sendBroadcast(stopIntent);
        MusicReceiver.position = 0;
        viewModel.setPosition(MusicReceiver.position);
        finish();
    }

    /**
     * Hides the no-ads button and both banners, takes the null ad rows out of list, destroys and
     * forgets the loaded native ads, and then redraws every row.
     */
    private void removeAds() {
        noads.setVisibility(View.GONE);
        topAdView.setVisibility(View.GONE);
        bottomAdView.setVisibility(View.GONE);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null)
                list.remove(i);
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            nativeAds.get(i).destroy();
        }
        nativeAds.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the details of the subscription in skuList and launches a billing flow for each
     * entry returned. The outcome arrives in onPurchasesUpdated.
     */
    private void noAdsClicked() {
        if (!connectedToPlayStore) {
            connectToPlaystore();
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (final SkuDetails skuDetails : skuDetailsList) {
                    final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    billingClient.launchBillingFlow(this, billingFlowParams);
                }
            }
        });
    }

    /**
     * Rechecks subscriptions each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        Log.d("Tag", "OnResumed");
        super.onResume();
        queryPurchases();
    }


    @Override
    protected void onDestroy() {
        Log.d("Tag", "OnDestroyed");
        super.onDestroy();
        // Closes the Realm instance opened in onCreate, which songList comes from.
        realm.close();
    }

    /**
     * Queues FetchWork under the unique name "101" with REPLACE, so a pending request of that name
     * gives way to this one. The work runs only while a network is connected.
     */
    private void schedule() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FetchWork.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(this).enqueueUniqueWork("101", ExistingWorkPolicy.REPLACE, workRequest);
    }

    @Override
    public void onItemClicked(int pos) {
        gotoPlayer(pos);
    }

    /**
     * Opens the player for the row at pos in list. It first checks connectivity with a single ping
     * to Constants.PING_HOST on a background thread, because waitFor blocks until the ping exits.
     */
    public void gotoPlayer(final int pos) {
        // Read now: ad rows arriving during the ping would shift the list under pos.
        final SongsModel song = list.get(pos);
        new Thread(() -> {
            try {
                Process process = Runtime.getRuntime().exec("ping -c 1 " + Constants.PING_HOST);
                int returnval = process.waitFor();
                // A non-zero ping exit status counts as offline: the fetch is queued again and a
                // toast is shown on the main thread.
                if (returnval != 0) {
                    schedule();
                    runOnUiThread(() -> Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show());

                } else {
                    Intent intent = new Intent(this, PlayerActivity.class);
                    // The player gets the Realm index stored as the row's id, not the row number.
                    // With an ad row at index 3, row 4 carries id "3".
                    intent.putExtra("id", Integer.parseInt(song.getId()));
                    intent.putExtra("type", type);
                    intent.putExtra("value", value);
                    startActivity(intent);
                    // This screen finishes once it has handed off to the player.
                    finish();
                }
            } catch (InterruptedException | IOException e) {
                schedule();
                runOnUiThread(() -> Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }


    /**
     * Requests up to 5 native ads and appends each one to nativeAds as it arrives. Once the loader
     * reports it is no longer loading, the null ad rows are inserted and the adapter receives the
     * data. Load failures are ignored.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_id));
        adLoader = builder.forNativeAd(
                ad -> {
                    nativeAds.add(ad);
                    if (!adLoader.isLoading()) {
                        insertAD();
                        adapter.changeData(list, nativeAds);
                    }
                    // If the activity was destroyed meanwhile, every ad, including the one just
                    // received, is destroyed and the adapter gets an empty ad list.
                    if (isDestroyed()) {
                        ad.destroy();
                        for (int i = 0; i < nativeAds.size(); i++) {
                            nativeAds.get(i).destroy();
                        }
                        nativeAds.clear();
                        adapter.changeData(list, nativeAds);
                        return;
                    }
                }).withAdListener(
                new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    /**
     * Inserts a null ad row at each index that is a positive multiple of
     * Constants.NATIVE_AD_COUNT. It walks backwards so inserts do not shift indices it has yet to
     * visit. With 7 songs and a count of 3, i=6 and then i=3 get a null, giving song0, song1,
     * song2, ad, song3, song4, song5, ad, song6. Nothing is inserted when no ad has loaded.
     */
    private void insertAD() {
        if (nativeAds == null || nativeAds.size() < 1)
            return;
        for (int i = list.size() - 1; i > 0; i--) {
            if (i % Constants.NATIVE_AD_COUNT == 0)
                list.add(i, null);
        }

    }

    /**
     * Sends the mini player to the player screen and the no-ads button to the subscription flow.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.miniPlayer) {
            // Ad rows shift the list, so the playing song's row is found by its id.
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) != null && list.get(i).getId().equals(String.valueOf(MusicReceiver.position)))
                    gotoPlayer(i);
        } else if (v.getId() == R.id.noads) {
            noAdsClicked();
        }
    }
}
