/*
 * Drives the now-playing screen for songs chosen by album or singer, while playback itself runs
 * elsewhere and is controlled by broadcasting action intents to MusicReceiver and reading its
 * static position, state and player. The pager, labels, spinning disc and seek bar are refreshed
 * by an observer on the view model's player-change LiveData and by a one-second self-posting seek
 * runnable. Buttons, page swipes and seek-bar releases each send an action broadcast, and buttons
 * and swipes first start MusicForegroundService if its running flag is false. A billing client
 * checks the subscription after connecting and on each resume, and its result decides whether
 * banner ads show and whether the play-all toggle works. Without a subscription, an interstitial
 * loads whenever mustDisplayAd's click counter comes due, and it pauses playback while on screen.
 */
package com.valdavio.bhairavarkavasam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PurchasesUpdatedListener
{
    /**
     * Created with no looper argument, so it binds to the looper of the thread building the
     * activity, the main thread; it schedules the seek refresh runnable.
     */
    private final Handler seekHandler = new Handler();

    /**
     * Static, so it outlives this instance; true once the current page's disc has a running spin.
     * Track changes reset it to false so changeImageAnimation builds a new animation on the new
     * page instead of resuming the old one.
     */
    public static boolean isRotateAnim = false;

    /**
     * Copied from MusicReceiver in onCreate and passed along to the foreground service and
     * ListActivity; being static, they are shared by every instance.
     */
    public static String type, value;
    Realm realm;
    /**
     * Songs matching type and value, read from the Realm opened in onCreate; stays null when type
     * is neither album nor singer or when either value is null.
     */
    RealmResults<SongsModelRealm> songList;
    ImageButton noads, home, next, prev, pause, playAll;
    PausableRotateAnimation rotateAnimation;
    TextView song, singer, album, currentDuration, totalDuration;
    SeekBar seekBar;
    AdView bottomAdview, topAdView;
    InterstitialAd mInterstitialAd;
    SimpleDraweeView cd;
    BillingClient billingClient;
    private List<String> skuList;
    /**
     * Set by the billing state listener; noAdsClicked starts a reconnect when it is false.
     */
    private boolean connectedToPlayStore;


    ViewPager viewPager;
    ListActivityViewModel viewModel;
    ViewPagerAdapter adapter;
    /**
     * Runs on each change of the view model's player LiveData: it refreshes the labels, moves the
     * pager to the receiver's position, updates the play/pause icon and restarts the seek loop.
     * The Boolean value itself is not read.
     */
    Observer<Boolean> observer = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean)
        {
            // The title is indexed by the view model's position, while artist and album use
            // MusicReceiver.position.
            song.setText(songList.get(viewModel.getPosition()).getSong());
            singer.setText("Artist : "+songList.get(MusicReceiver.position).getSinger());
            album.setText("Album : "+songList.get(MusicReceiver.position).getAlbum());


            // When this moves the pager, onPageSelected receives MusicReceiver.position itself and
            // returns early, so syncing the view does not restart the track.
            viewPager.setCurrentItem(MusicReceiver.position);

            // Deferred 20 ms on the main looper rather than called inline; if the page lookup
            // inside fails, the exception is caught and isRotateAnim stays false, so a later
            // change tries again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    changeImageAnimation();
                }
            }, 20);

            if (MusicReceiver.isPlaying())
                pause.setBackgroundResource(R.drawable.pause);
            else
                pause.setBackgroundResource(R.drawable.play);


            // Restarts the one-second refresh, which only re-posts itself while the player wants
            // to play.
            seekUpdation();


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        realm = Realm.getDefaultInstance();

        Intent intent = getIntent();
         // Source and filter come from MusicReceiver's static fields, not from this intent's
         // extras.
         value = MusicReceiver.value;
         type = MusicReceiver.type;

        Log.d("Tag", "Player received "+value+type);
        Log.d("Tag", "Fed up"+intent.getBooleanExtra("isFromNotification", false));

        if(type!= null && value != null )
        {
            if (type.equals("album"))
            {
                songList = realm.where(SongsModelRealm.class).equalTo("album", value).findAll();
            } else if (type.equals("singer"))
            {
                songList = realm.where(SongsModelRealm.class).equalTo("singer", value).findAll();
            }
        }



        home = findViewById(R.id.homeButton);
        pause = findViewById(R.id.exo_pause);
        next = findViewById(R.id.exo_next);
        prev = findViewById(R.id.exo_prev);
        playAll = findViewById(R.id.playAll);

        home.setOnClickListener(this);
        pause.setOnClickListener(this);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        playAll.setOnClickListener(this);

        song = findViewById(R.id.song);
        singer = findViewById(R.id.singer);
        album = findViewById(R.id.album);

        seekBar = findViewById(R.id.seekbar);
        currentDuration = findViewById(R.id.currentDuration);
        totalDuration = findViewById(R.id.totalDuration);

        viewPager = findViewById(R.id.pager);

        adapter = new ViewPagerAdapter(this, songList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(MusicReceiver.position);
        viewPager.addOnPageChangeListener(this);

        topAdView = findViewById(R.id.adViewTop);
        bottomAdview = findViewById(R.id.adViewBottom);
        noads = findViewById(R.id.noads);
        noads.setOnClickListener(this);


        // Starts the service only when its running flag is false; the same check runs before the
        // transport buttons and page swipes.
        if (!MusicForegroundService.running)
        {
            Intent intent_fore = new Intent(this, MusicForegroundService.class);
            intent_fore.putExtra("type", type);
            intent_fore.putExtra("value", value);
            ContextCompat.startForegroundService(this, intent_fore);
        }

        // Resets the static flag so the first playing change starts a new spin on the current
        // page.
        isRotateAnim = false;
        newRotateAnim();


        // Only the release of a drag acts: the percentage is converted to milliseconds and sent as
        // a seek broadcast.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int progress = seekBar.getProgress();
                // Exceptions, such as when the receiver's player is not set, are printed and the
                // seek is dropped.
                try {

                    Intent intent = new Intent(PlayerActivity.this, MusicReceiver.class);
                    intent.putExtra("action", "seek");
                    intent.putExtra("position", getSeekFromPercentage(progress, MusicReceiver.player.getDuration()));
                    sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        viewModel = new ViewModelProvider(this).get(ListActivityViewModel.class);

        // From a notification the receiver's current position is kept; otherwise the tapped index
        // comes in the id extra, defaulting to 0.
        if(getIntent().getBooleanExtra("isFromNotification", false))
        {
            viewModel.setPosition(MusicReceiver.position);
        }
        else
        {
            viewModel.setPosition(getIntent().getIntExtra("id", 0));
        }

        Intent i = new Intent(PlayerActivity.this, MusicReceiver.class);
        // The action stays empty when the receiver already sits on this position, so reopening the
        // screen does not restart the song; position, type and value are sent either way.
        String action = "";
        if (MusicReceiver.position != viewModel.getPosition())
            action = "startWithPos";
        i.putExtra("action",action);
        i.putExtra("position", viewModel.getPosition());
        i.putExtra("type", type);
        i.putExtra("value", value);
        sendBroadcast(i);

        // Observed with this activity as owner, so updates stop when the activity is destroyed.
        viewModel.getPlayerChangesLiveData().observe(this, observer);


        // Opening the player counts as one click toward the interstitial counter.
        ad();

        skuList = new ArrayList<>();
        skuList.add("abiapp004premium");
        // Pending purchases are enabled, so a purchase may arrive in a state other than PURCHASED;
        // both purchase handlers skip those.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        connectToPlaystore();
    }

    private void connectToPlaystore() {

        // On a successful setup the subscription is checked at once; the connected flag follows
        // setup and disconnection.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectedToPlayStore = true;
                    checkPurchase();

                } else {
                    int i=billingResult.getResponseCode();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                connectedToPlayStore = false;
            }
        });
    }

    /**
     * Reconciles local premium state with the subscriptions the store reports: any purchased entry
     * grants premium, none revokes it.
     */
    private void checkPurchase()
    {
        // Flags are stored in the preferences file named after the package.
        SharedPreferences sh = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                // A failed query or a null list leaves all flags, preferences and ad views as they
                // were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    // Only PURCHASED entries count; pending ones are dropped here.
                    List<Purchase> purchasedList = new ArrayList<>();
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            purchasedList.add(purchase);
                        }
                    }

                    if (purchasedList.size() > 0) {
                        for (Purchase purchase : purchasedList) {
                            //this is bought
                            if (!purchase.isAcknowledged()) {
                                // An unacknowledged purchase is acknowledged first and premium is
                                // granted inside the acknowledge callback; an acknowledged one is
                                // granted directly.
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase -> {
                                    // Granting sets both static flags, switches the icon to
                                    // play_once, stores INAPP as true and hides the ads.
                                    Constants.PURCHASED = true;
                                    Constants.PLAY_ALL = true;
                                    playAll.setBackgroundResource(R.drawable.play_once);
                                    SharedPreferences.Editor editor1 = sh.edit();
                                    editor1.putString("INAPP", "true");
                                    editor1.apply();
                                    removeAds();
                                });

                            } else {
                                Constants.PURCHASED = true;
                                Constants.PLAY_ALL = true;
                                playAll.setBackgroundResource(R.drawable.play_once);
                                SharedPreferences.Editor editor1 = sh.edit();
                                editor1.putString("INAPP", "true");
                                editor1.apply();
                                removeAds();
                            }
                        }

                    } else {
                        // No purchase: flags and the INAPP key are cleared, the icon goes back to
                        // play_all and both banners are shown.
                        Constants.PURCHASED = false;
                        Constants.PLAY_ALL = false;
                        playAll.setBackgroundResource(R.drawable.play_all);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.remove("INAPP");
                        editor1.apply();

                        //start showing ads
                        noads.setVisibility(View.VISIBLE);
                        topAdView.setVisibility(View.VISIBLE);
                        bottomAdview.setVisibility(View.VISIBLE);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Both banners share one request and are loaded on the UI thread.
                        runOnUiThread(() -> {
                            topAdView.loadAd(adRequest);
                            bottomAdview.loadAd(adRequest);
                        });
                    }

                }
            }
        });
    }

    /**
     * noads becomes GONE and gives up its space, while the banners become INVISIBLE and keep
     * theirs.
     */
    private void removeAds() {
        noads.setVisibility(View.GONE);
        topAdView.setVisibility(View.INVISIBLE);
        bottomAdview.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the subscription purchase: it queries details for the products in skuList and
     * launches the billing flow for each returned item; the outcome arrives in onPurchasesUpdated.
     */
    private void noAdsClicked() {
        // A reconnect is started but not waited for; the query below runs right away.
        if (!connectedToPlayStore) {
            connectToPlaystore();
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult1, list) -> {
            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails skuDetails : list) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(PlayerActivity.this, billingFlowParams);
                }
            }
        });

    }

    /**
     * Handles billing flow results the same way checkPurchase grants premium, skipping entries not
     * in the PURCHASED state. A cancelled or failed flow, or a null list, changes nothing;
     * revoking happens only in checkPurchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        SharedPreferences sh = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                //this is bought
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase -> {
                        Constants.PURCHASED = true;
                        Constants.PLAY_ALL = true;
                        playAll.setBackgroundResource(R.drawable.play_once);
                        SharedPreferences.Editor editor1 = sh.edit();
                        editor1.putString("INAPP", "true");
                        editor1.apply();
                        removeAds();
                    });

                } else {
                    Constants.PURCHASED = true;
                    Constants.PLAY_ALL = true;
                    playAll.setBackgroundResource(R.drawable.play_once);
                    SharedPreferences.Editor editor1 = sh.edit();
                    editor1.putString("INAPP", "true");
                    editor1.apply();
                    removeAds();
                }

            }
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the Realm that songList was read from, so those results are not usable
        // afterwards.
        realm.close();
    }


    /**
     * Builds, but does not start, a fresh rotation about the view's center: one turn every 25
     * seconds, repeated forever at constant speed. Any previous animation is cancelled first.
     */
    public void newRotateAnim()
    {
        if(rotateAnimation != null)
            rotateAnimation.cancel();

        rotateAnimation = new PausableRotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(25000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }


    /**
     * Syncs the disc spin with playback: paused when not playing, resumed when a spin already
     * runs, and otherwise started on the cd view of the page tagged with MusicReceiver.position. A
     * missing page or a null animation throws inside the try; the catch prints it and leaves
     * isRotateAnim unchanged.
     */
    public void changeImageAnimation()
    {

            try {

                if (!MusicReceiver.isPlaying())
                {
                    rotateAnimation.pause();

                } else {
                    if (!isRotateAnim)
                    {
                        // Clears the animation on the previous page's disc before switching to the
                        // new one.
                        if(cd!=null)
                        cd.setAnimation(null);

                        // The page view is found by the tag "tag" followed by its index; if no
                        // view has it, v is null and the line after next throws.
                        View v = viewPager.findViewWithTag("tag"+  MusicReceiver.position);
                        newRotateAnim();
                        cd = v.findViewById(R.id.cd);
                        cd.startAnimation(rotateAnimation);
                        // Set only once the spin has started, so a page not yet laid out is tried again.
                        isRotateAnim = true;

                    } else
                    {
                        rotateAnimation.resume();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }




    }

    /**
     * Rechecks the subscription on every return to the screen and restarts the seek refresh that
     * onPause stopped.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkPurchase();
        seekUpdation();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the seek loop while the screen is hidden.
        seekHandler.removeCallbacks(run);
    }

    @Override
    public void onBackPressed()
    {
        // After the default finish, homeClicked also opens the list, so back leads to the list for
        // this type and value.
        super.onBackPressed();
        homeClicked();
    }

    /**
     * Home, no-ads and play-all act at once; the transport buttons first make sure the foreground
     * service is running.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.homeButton)
        {
            homeClicked();
        } else if (v.getId() == R.id.noads)
        {
            noAdsClicked();
        } else if (v.getId() == R.id.playAll)
        {
            playAllClicked();
        } else
        {
            if (!MusicForegroundService.running)
            {
                Intent intent_fore = new Intent(this, MusicForegroundService.class);
                intent_fore.putExtra("type", type);
                intent_fore.putExtra("value", value);
                ContextCompat.startForegroundService(this, intent_fore);
            }

            if (v.getId() == R.id.exo_pause)
            {
                playPauseClicked();
            } else if (v.getId() == R.id.exo_next)
            {
                nextClicked();
            } else if (v.getId() == R.id.exo_prev)
            {
                prevClicked();
            }
        }
    }

    /**
     * Reopens the list with the same type and value and closes this screen.
     */
    private void homeClicked()
    {
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        startActivity(intent);
        finish();
    }

    /**
     * An idle player is handled as a connection failure: the user is sent back to the list, and
     * this screen closes.
     */
    private void playPauseClicked()
    {
        if (MusicReceiver.state == Player.STATE_IDLE)
        {
            Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this, ListActivity.class));
            this.finish();

        } else
        {

            Intent intent = new Intent(this, MusicReceiver.class);
                intent.putExtra("action", "pauseResume");
                sendBroadcast(intent);
        }

    }

    private void nextClicked()
    {
        if (MusicReceiver.state == Player.STATE_IDLE)
        {
            Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this, ListActivity.class));
            this.finish();

        } else
        {
            // Cleared so the next changeImageAnimation starts a new spin on the next page rather
            // than resuming the old one.
            isRotateAnim = false;
            Intent intent = new Intent(this, MusicReceiver.class);
            intent.putExtra("action", "next");
            sendBroadcast(intent);


            // Each track change counts toward the interstitial counter.
            ad();
        }
    }

    private void prevClicked()
    {
        if (MusicReceiver.state == Player.STATE_IDLE)
        {
            Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this, ListActivity.class));
            this.finish();

        } else
        {
            isRotateAnim = false;

            Intent intent = new Intent(this, MusicReceiver.class);
            intent.putExtra("action", "previous");
            sendBroadcast(intent);
            ad();
        }
    }

    /**
     * Subscribers toggle PLAY_ALL, shown as play_once while it is true and play_all while false;
     * everyone else is sent to the purchase flow.
     */
    private void playAllClicked() {
        if (Constants.PURCHASED) {
            if (Constants.PLAY_ALL) {
                playAll.setBackgroundResource(R.drawable.play_all);
                Constants.PLAY_ALL = false;
            } else {
                playAll.setBackgroundResource(R.drawable.play_once);
                Constants.PLAY_ALL = true;
            }
        } else {
            noAdsClicked();
        }
    }

    /**
     * Counts a click and reports whether an interstitial is due; subscribers never get one and are
     * not counted. The counter rises by one per call until it equals FULL_AD_CLICK, and the next
     * call resets it to 0 and returns true: with a limit of 3, calls starting from 0 give 1, 2, 3,
     * 0, so every fourth call shows an ad.
     */
    private static boolean mustDisplayAd()
    {

        if (Constants.PURCHASED)
            return false;

        if (Constants.CLICKS == Constants.FULL_AD_CLICK)
        {
            Constants.CLICKS = 0;
        } else
            Constants.CLICKS++;

        if (Constants.CLICKS == 0)
            return true;
        else
            return false;
    }

    /**
     * Loads an interstitial only when mustDisplayAd allows and shows it as soon as it loads. While
     * it is on screen playback is paused by a forcePause broadcast, and a forceResume broadcast
     * follows its dismissal; load or show failures only drop the reference.
     */
    private void ad()
    {
        if (mustDisplayAd())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(PlayerActivity.this, getString(R.string.full_ad_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                        {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.show(PlayerActivity.this);
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                            {
                                @Override
                                public void onAdDismissedFullScreenContent()
                                {
                                    Intent intent = new Intent(PlayerActivity.this, MusicReceiver.class);
                                    intent.putExtra("action", "forceResume");
                                    sendBroadcast(intent);
                                    mInterstitialAd = null;
                                }


                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError)
                                {
                                    // Called when fullscreen content failed to show.
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent()
                                {
                                    Intent intent = new Intent(PlayerActivity.this, MusicReceiver.class);
                                    intent.putExtra("action", "forcePause");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onAdImpression()
                                {
                                    // Called when an impression is recorded for an ad.
                                }

                                @Override
                                public void onAdClicked()
                                {
                                    // Called when ad is clicked.
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                            // Handle the error
                            mInterstitialAd = null;
                        }
                    });
        }

    }

    /**
     * One reused Runnable instance, so removeCallbacks cancels exactly what seekUpdation posted.
     */
    private final Runnable run = () -> seekUpdation();

    /**
     * Refreshes the seek bar, both times and the buffered progress from the receiver's player,
     * then re-posts itself one second later while playWhenReady is true; a paused player ends the
     * loop until something calls it again. Removing before posting keeps at most one refresh
     * pending. Any exception, such as from a null player, is printed and ends the loop.
     */
    public void seekUpdation()
    {

        try {
            int progress = getProgressPercentage();
            seekBar.setProgress(progress);
            currentDuration.setText(milliSecondsToTimer(MusicReceiver.player.getCurrentPosition(), MusicReceiver.player.getDuration()));
            totalDuration.setText(milliSecondsToTimer(MusicReceiver.player.getDuration(), MusicReceiver.player.getDuration()));
            seekBar.setSecondaryProgress(MusicReceiver.player.getBufferedPercentage());


            if (MusicReceiver.player.getPlayWhenReady()) {
                seekHandler.removeCallbacks(run);
                seekHandler.postDelayed(run, 1000);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as mm:ss, adding an hours part only when totalTime is at least one
     * hour, so both labels share one layout. For example 3,725,000 ms with a total over an hour
     * gives 1:02:05, and 125,000 ms with a four-minute total gives 02:05. A totalTime of zero or
     * less gives 0:00.
     */
    public String milliSecondsToTimer(long milliseconds, long totalTime) {
        String finalTimerString = "";
        String secondsString = "";

        if(totalTime > 0)
        {
            int hours = (int) (milliseconds / (1000*60*60));
            int minutes = (int) (milliseconds % (1000*60*60)) / (1000*60);
            int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

            if(((int)(totalTime/(1000*60*60))) != 0)
            {
                finalTimerString = hours + ":";
            }

            if (seconds < 10){
                secondsString = "0" + seconds;
            } else{
                secondsString = "" + seconds;}

            finalTimerString = finalTimerString + (minutes < 10 ? "0"+minutes : ""+minutes) + ":" + secondsString;

        }
        else
        {
            finalTimerString = "0:00";
        }
        return finalTimerString;
    }


    /**
     * Whole-second position as a truncated percentage of the whole-second duration: 61,500 ms of
     * 245,300 ms is 61 of 245 seconds, 24.9, so 24. A duration under one second makes the divisor
     * zero; floating division then gives NaN or infinity, which intValue turns into 0 or
     * Integer.MAX_VALUE.
     */
    public int getProgressPercentage()
    {
        Double percentage;

        long currentSeconds = (int) (MusicReceiver.player.getCurrentPosition() / 1000);
        long totalSeconds = (int) (MusicReceiver.player.getDuration() / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }


    /**
     * Inverse of getProgressPercentage: the duration is truncated to seconds and multiplied before
     * dividing, so the result is whole seconds in milliseconds. Progress 50 of 245,300 ms gives
     * 245 s, 50 × 245 / 100 = 122, returned as 122,000.
     */
    public long getSeekFromPercentage(int progress, long totalDuration)
    {
        totalDuration = (int) (totalDuration / 1000);
        return (((long) progress) * totalDuration) / 100 * 1000;
    }



    //view pager listeners
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Ignored when the page already matches the receiver's position, which happens when the
     * observer moves the pager itself.
     */
    @Override
    public void onPageSelected(int position)
    {
        if(MusicReceiver.position == position )
        {
            return;
        }

        if(!MusicForegroundService.running)
        {
            Intent i = new Intent(this, MusicForegroundService.class);
            i.putExtra("type", type);
            i.putExtra("value", value);
            ContextCompat.startForegroundService(this,i);
        }


        // An idle player is handled as the buttons handle it: back to the list, and this screen
        // closes.
        if (MusicReceiver.state == Player.STATE_IDLE)
        {
            Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ListActivity.class));
            this.finish();
            return;
        }
        else {
            // For a real swipe the spin is reset, the view model takes the new index, the receiver
            // starts that song, and the change counts toward the interstitial.
            isRotateAnim = false;
            viewModel.setPosition(position);

            Intent intent = new Intent(this, MusicReceiver.class);
            intent.putExtra("action", "startWithPos");
            intent.putExtra("position", position);
            sendBroadcast(intent);
            ad();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
