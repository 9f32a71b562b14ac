/*
 * Shows the distinct albums or singers found among locally stored songs, opens a song list for the
 * tapped entry, and handles an ad-free subscription. Songs come from an asynchronous Realm query
 * sorted by id. The query's change listener and both display methods rebuild the shared `list` and
 * pass it to the adapter with a tag, "album" or "singer", which comes back with each click and is
 * forwarded to ListActivity. Billing connects in onCreate and purchases are queried again on every
 * resume. An owned subscription sets the Constants flags, stores "INAPP" in preferences and hides
 * the ads; having no subscriptions shows the ads and loads the banners.
 */
package com.valdavio.bhairavarkavasam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectionActivity extends AppCompatActivity implements InterfacesforSelection.onItemClickListener,
        PurchasesUpdatedListener, View.OnClickListener {

    ImageButton Album;
    ImageButton singer;
    /**
     * Live query results, replaced by the listener's argument on each change. They are empty until
     * the async query first delivers, so both display methods return early on size 0 before then.
     */
    private RealmResults<SongsModelRealm> songList;
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    ListActivityViewModel viewModel;
    Realm realm;

    ImageButton noads;
    /**
     * One SongsModel per distinct album or singer. This same instance is cleared, refilled and
     * handed to adapter.changeData each time, and removeAds filters nulls out of it.
     */
    List<SongsModel> list = new ArrayList<>();

    private List<String> skuList;
    BillingClient billingClient;
    /**
     * Set true only on a successful billing setup and false on disconnect. noAdsClicked reconnects
     * while it is false.
     */
    private boolean connectedToPlayStore;

    /**
     * Native ads that removeAds destroys and then empties when the subscription is found.
     */
    private List<NativeAd> nativeAds;
    AdView topAdView;
    AdView bottomAdView;


    /**
     * The song listener is attached before the adapter exists. The async result is delivered on a
     * later pass of the main looper, after this method has assigned the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        nativeAds = new ArrayList<>();

        realm =  Realm.getDefaultInstance();
        songList = realm.where(SongsModelRealm.class).sort("id", Sort.ASCENDING).findAllAsync();
        songList.addChangeListener(songListener);

        viewModel = new ViewModelProvider(this).get(ListActivityViewModel.class);

        Album = findViewById(R.id.Album);
        singer = findViewById(R.id.singer);
        recyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration divider = new DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));

        recyclerView.addItemDecoration(divider);
        adapter = new AlbumAdapter(this, this);
        recyclerView.setAdapter(adapter);

        topAdView = findViewById(R.id.adViewTop);
        bottomAdView = findViewById(R.id.adViewBottom);


        Album.setOnClickListener(this);
        singer.setOnClickListener(this);

        noads = findViewById(R.id.noads);
        noads.setOnClickListener(this);


        schedule();

        skuList = new ArrayList<>();
        // The single subscription product id that noAdsClicked asks the store about.
        skuList.add("abiapp004premium");


        // setListener(this) sends results of launchBillingFlow to onPurchasesUpdated. Pending
        // purchases are allowed, but the PURCHASED state checks skip them until they complete.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();


        connectToPlaystore();
    }

    /**
     * Runs when the async query first completes and again whenever stored songs change. In
     * ascending id order it keeps the first song seen for each album, with that song's album
     * image. Example: ids 1, 2, 3 with albums A, B, A give [A (image of id 1), B].
     */
    private final RealmChangeListener<RealmResults<SongsModelRealm>> songListener = songList -> {

        // Results become invalid once onDestroy closes the Realm, so a late callback stops here.
        if (!songList.isValid()) return;
        this.songList = songList;

        list.clear();
        // With no songs the list is cleared but changeData is not called, so the adapter keeps
        // whatever it showed before.
        if (this.songList.size() ==0) {
            return;
        }
        HashSet<String> albums = new HashSet<>();
        for (SongsModelRealm s: this.songList) {
            String album = s.getAlbum();
            if (albums.contains(album)) continue;
            albums.add(album);
            SongsModel song = new SongsModel();
            song.setAlbum(album);
            song.setAlbumImage(s.getAlbumImage());
            list.add(song);
        }

        adapter.changeData(list, "album");
    };


    /**
     * A successful setup marks the connection and immediately checks owned subscriptions. Any
     * other response code leaves connectedToPlayStore unchanged.
     */
    private void connectToPlaystore() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectedToPlayStore = true;
                    queryPurchases();
                } else {
                    billingResult.getResponseCode();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectedToPlayStore = false;
            }
        });
    }

    /**
     * Checks subscriptions only, with three outcomes. A non-OK code or a null list changes
     * nothing. An empty list clears the flags, removes "INAPP", shows the ads and loads the
     * banners. For a non-empty list, each PURCHASED entry turns ads off, directly if it is already
     * acknowledged, otherwise only after an OK acknowledgement. A list holding only pending
     * purchases therefore leaves the ad state as it was.
     */
    private void queryPurchases() {
        // The preferences file is named after the package. The acknowledgement callbacks below
        // capture it.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                if (list == null) {
                    return;
                }

                if (list.size() > 0) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                                Constants.PURCHASED = Constants.PLAY_ALL = true;
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("INAPP", "true");
                                editor.apply();
                                removeAds();
                            });
                        } else {
                            Constants.PURCHASED = Constants.PLAY_ALL = true;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("INAPP", "true");
                            editor.apply();
                            removeAds();
                        }
                    }
                } else {
                    // Both flags are cleared together, so play-all access is withdrawn along with
                    // the purchase.
                    Constants.PURCHASED = Constants.PLAY_ALL  = false;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("INAPP");
                    editor.apply();
                    noads.setVisibility(View.VISIBLE);
                    topAdView.setVisibility(View.VISIBLE);
                    bottomAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Only the banner loads are posted to the UI thread; the visibility changes
                    // just above run on whichever thread delivers the callback.
                    runOnUiThread(()->{
                        topAdView.loadAd(adRequest);
                        bottomAdView.loadAd(adRequest);
                    });
                }
            }
        });
    }

    /**
     * Receives the outcome of a purchase flow started in noAdsClicked and handles each PURCHASED
     * entry the same way queryPurchases handles a non-empty list. User cancellations and errors
     * stop at the response-code check. Nothing here turns ads back on.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        if (list == null) {
            return;
        }

        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                    if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    Constants.PURCHASED = Constants.PLAY_ALL  = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("INAPP", "true");
                    editor.apply();
                    removeAds();
                });
            } else {
                Constants.PURCHASED = Constants.PLAY_ALL  = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("INAPP", "true");
                editor.apply();
                removeAds();
            }
        }
    }


    /**
     * Hides the no-ads button and both banners, drops null entries from list, destroys and forgets
     * the native ads, then asks the adapter to redraw. It is reached from billing callbacks as
     * well as from queryPurchases.
     */
    private void removeAds() {
        noads.setVisibility(View.GONE);
        topAdView.setVisibility(View.GONE);
        bottomAdView.setVisibility(View.GONE);
        for (int i=0; i<list.size(); i++) {
            if (list.get(i)==null) {
                list.remove(i);
            }
        }
        for (int i=0; i<nativeAds.size(); i++) {
            nativeAds.get(i).destroy();
        }
        nativeAds.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * If disconnected, this starts a reconnection without waiting for it and sends the product
     * query straight away. A billing flow is launched for each product detail returned; with the
     * one id in skuList that is at most one flow. The result arrives in onPurchasesUpdated.
     */
    private void noAdsClicked() {
        if (!connectedToPlayStore) connectToPlaystore();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            if (list == null) return;
            for (SkuDetails skuDetails : list) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        });
    }

    /**
     * Querying on each resume picks up a subscription bought or lapsed while the activity was
     * away. On the first resume the connection started in onCreate may still be setting up, and
     * onBillingSetupFinished queries again once setup succeeds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryPurchases();
    }

    /**
     * Closing the Realm invalidates songList, which is what the isValid check in songListener
     * guards against.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Enqueues one FetchWork job that runs only with a network connection. The job is unique under
     * the name "101" with REPLACE, so calls from onCreate and from failed clicks replace a queued
     * request instead of adding another.
     */
    private void schedule() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FetchWork.class)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(this)
                .enqueueUniqueWork("101", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Builds the same album list as songListener, but from the current songList on demand, when
     * the Album button is tapped.
     */
    private void displayDistinctAlbums() {
        list.clear();
        if (songList.size() ==0) {
            return;
        }
        HashSet<String> albums = new HashSet<>();
        for (SongsModelRealm s: songList) {
            String album = s.getAlbum();
            if (albums.contains(album)) continue;
            albums.add(album);
            SongsModel song = new SongsModel();
            song.setAlbum(album);
            song.setAlbumImage(s.getAlbumImage());
            list.add(song);
        }

        adapter.changeData(list, "album");
    }

    /**
     * Keeps the first song seen for each singer, with that singer's image, and tags the list
     * "singer". Example: singers X, null, X, null give [X, null].
     */
    private void displayDistinctSingers() {
        Log.d("Tag", "I am here bro");
        list.clear();
        if (songList.size() ==0) {
            return;
        }
        // A null singer is stored once like any other value.
        HashSet<String> singers = new HashSet<>();
        for (SongsModelRealm s: songList) {
            String singer = s.getSinger();
            Log.d("Tag", String.valueOf(singer));
            if (singers.contains(singer)) continue;
            singers.add(singer);
            SongsModel song = new SongsModel();
            song.setSinger(singer);
            song.setSingerImage(s.getSingerImage());
            list.add(song);
        }

        adapter.changeData(list, "singer");
    }

    /**
     * Opens ListActivity on a new thread, passing the tag as "type" and, as "value", the album
     * name for "album" or the singer otherwise. If starting it throws, the fetch job is scheduled
     * again and a toast is posted to the UI thread.
     */
    @Override
    public void onItemClicked(SongsModel song, String type) {
        Log.d("Tag", "Bro clicked bro");
        new Thread(() -> {
            try {
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("type", type);
                if (type == "album") {
                    intent.putExtra("value", song.getAlbum());
                } else {
                    intent.putExtra("value", song.getSinger());
                }
                startActivity(intent);
            } catch (Exception e) {
                schedule();
                runOnUiThread(()-> Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Dispatches on the id of the three buttons registered in onCreate; clicks from any other view
     * do nothing.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.Album:
                displayDistinctAlbums();
                break;

            case R.id.singer:
                displayDistinctSingers();
                break;

            case R.id.noads:
                noAdsClicked();
                break;

        }
    }
}
