/*
 * Plays a list of songs through one static ExoPlayer, driven by broadcasts whose "action" extra
 * names the command. "start" loads the songs for an album or singer from Realm into songList and
 * mediaItems and builds the player. The other actions seek, pause, resume, skip or stop it, and
 * most then call getBitmap, which re-reads the songs, fetches the current cover with Fresco and
 * passes it to modifyNotification. State lives in static fields because each broadcast may reach a
 * new receiver instance. The instance that built the player also listens to it, and its callbacks
 * use that instance's context.
 */
package com.valdavio.bhairavarkavasam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MusicReceiver extends BroadcastReceiver implements Player.Listener {
    /**
     * The one player shared by all instances. It is null before the first start and after
     * releasePlayer.
     */
    public static SimpleExoPlayer player;
    /**
     * Index of the current song in songList and mediaItems. It is set by startWithPos and by the
     * item tag in onMediaItemTransition, and initialize uses it as the index to start at.
     */
    public static int position;
    /**
     * Last state reported to onPlaybackStateChanged.
     */
    public static int state;
    /**
     * Type and value persist across broadcasts, so the notification actions, which carry only an
     * action, still refer to the list last started.
     */
    public static String type;
    public static String value;
    /**
     * Read only in initialize. releasePlayer resets them to true and 0, so each new player starts
     * playing from the beginning of its song.
     */
    private static boolean playWhenReady = true;
    private static long playbackPosition = 0;
    private static final List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Holds unmanaged copies from copyFromRealm, so the items stay readable after the Realm
     * instance closes.
     */
    private static List<SongsModelRealm> songList;
    public static Interfaces.playListListener listListener;
    private static MediaSessionCompat mediaSession;
    /**
     * Set on every onReceive. The player callbacks use the value held by the instance registered
     * as the listener.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the player callbacks, which run outside onReceive.
        this.context = context;
        String action = intent.getStringExtra("action");
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // Both keys must be present to replace the stored type and value. Otherwise the
                // previous pair is kept.
                if (bundle.containsKey("type") && bundle.containsKey("value")){
                    type = bundle.getString("type");
                    value = bundle.getString("value");
                    Log.d("Tag", "Music receiver received" + type + value);
                }
            }
        }
        assert action != null;
        // An action not listed here does nothing.
        switch (action) {
            case "start":
                start(context,type,value);
                break;
            case "startWithPos":
                // A missing position extra means song index 0.
                position = intent.getIntExtra("position", 0);
                startWithPos();
                break;
            case "pauseResume":
                pauseResume(context);
                break;
            case "forceResume":
                forceResume();
                break;
            case "forcePause":
                forcePause();
                break;
            case "next":
                next(context);
                break;
            case "previous":
                previous(context);
                break;
            // listListener hears of the stop while the player still exists. The player is then
            // released and set to null, and the service is stopped, which clears the service's own
            // statics.
            case "stop":
                if (listListener != null)
                    listListener.onPlayerChanges();
                releasePlayer();
                context.stopService(new Intent(context,MusicForegroundService.class));
                break;
            case "seek":
                // seekTo with one argument moves within the current song, so this position is a
                // time in milliseconds, not a song index.
                long pos = intent.getLongExtra("position", 0);
                if (player != null)
                    player.seekTo((int) pos);
                break;
        }
    }

    /**
     * Rebuilds the media items from Realm for the given album or singer and builds a player for
     * them, in place of any player that exists.
     */
    private void start(Context context, String type, String value) {
        Log.d("Tag", "I am here at start");
        mediaItems.clear();
        try (Realm realm = Realm.getDefaultInstance()) {
            if (type.equals("album")) {
                songList = realm.copyFromRealm(realm.where(SongsModelRealm.class).equalTo("album", value).findAll());
            } else if (type.equals("singer")) {
                songList = realm.copyFromRealm(realm.where(SongsModelRealm.class).equalTo("singer", value).findAll());
            }
            int pos = 0;
            for (SongsModelRealm songsModelRealm : songList) {
                // The tag holds the item's index as a string, so the third song gets "2".
                // onMediaItemTransition parses it back into position.
                MediaItem mediaItem = new MediaItem.Builder().setUri(songsModelRealm.getUrl()).setTag(String.valueOf(pos)).build();
                mediaItems.add(mediaItem);
                pos = pos + 1;
            }
            // An empty result builds nothing and leaves any existing player running, since only
            // initialize releases it.
            if (songList.size() != 0) {
                initialize(context);
            }
        }
        Log.d("Tag",String.valueOf(songList));
    }

    private void initialize(Context context) {
        // A second start releases the player that exists, so its new list reaches a new player.
        releasePlayer();
        // Streams over HTTP with 8-second connect and read timeouts, following redirects between
        // http and https.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("user-agent")
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
        // Joining the sources into one timeline lets next, previous and automatic advance move
        // through the list in Realm order.
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        for (MediaItem mediaItem : mediaItems) {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(mediaItem);
            concatenatingMediaSource.addMediaSource(mediaSource);
        }
        player = new SimpleExoPlayer.Builder(context).build();
        player.setMediaSource(concatenatingMediaSource);
        player.setPlayWhenReady(playWhenReady);
        // Starts at song index position. playbackPosition is 0 after any release, so the song
        // starts from its beginning.
        player.seekTo(position, playbackPosition);
        player.prepare();
        // This instance becomes the listener, so the callbacks use its context field.
        player.addListener(this);
        player.play();
        // Shows the first notification for the new list.
        getBitmap(type,value);
        if (listListener != null)
            listListener.onPlayerChanges();
    }

    private void releasePlayer() {
        if (player != null) {
            playWhenReady = true;
            playbackPosition = 0;
            // The reference is cleared after release, so the null checks elsewhere treat playback
            // as stopped.
            player.release();
            player = null;
        }
    }

    /**
     * Jumps to song index position at 0 ms and plays. Unlike the other commands, it does not
     * notify listListener.
     */
    private void startWithPos() {
        if (player == null)
            return;
        player.play();
        player.seekTo(position, 0);
        getBitmap(type,value);
    }

    /**
     * forcePause and forceResume set one fixed state whatever the player is doing, unlike the
     * toggle in pauseResume.
     */
    private void forcePause() {
        if (player == null)
            return;
        player.pause();
        getBitmap(type,value);
        if (listListener != null)
            listListener.onPlayerChanges();
    }

    private void forceResume() {
        if (player == null)
            return;
        player.play();
        getBitmap(type,value);
        if (listListener != null)
            listListener.onPlayerChanges();
    }

    private void pauseResume(Context context) {
        if (player == null)
            return;
        // isPlaying reads play-when-ready, so a player that is still buffering counts as playing
        // and gets paused.
        if (isPlaying()) {
            player.pause();
            getBitmap(type,value);
        } else {
            player.play();
            getBitmap(type,value);
        }
        if (listListener != null)
            listListener.onPlayerChanges();
    }

    public void previous(Context context) {
        if (player != null) {
            // At the first song nothing happens, and the notification is not updated.
            if (player.hasPrevious()) {
                PlayerActivity.isRotateAnim = false;
                // Calling play before moving means that skipping from a paused state also resumes
                // playback.
                player.play();
                player.previous();
                getBitmap(type,value);
                if (listListener != null)
                    listListener.onPlayerChanges();
            }
        }
    }

    public void next(Context context) {
        if (player != null) {
            // At the last song nothing happens.
            if (player.hasNext()) {
                PlayerActivity.isRotateAnim = false;
                player.play();
                player.next();
                getBitmap(type,value);
                if (listListener != null)
                    listListener.onPlayerChanges();
            }
        }
    }

    /**
     * Reports the intent to play rather than actual sound output: true while buffering, and false
     * when no player exists.
     */
    public static boolean isPlaying() {
        return (player != null && player.getPlayWhenReady());
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        if (mediaItem != null && mediaItem.playbackProperties != null) {
            // The stored tag keeps position in step with the player whatever caused the move,
            // including seeks and skips.
            position = Integer.parseInt(mediaItem.playbackProperties.tag.toString());
        }
        // AUTO means the previous song finished and the player moved on by itself. Unless
        // Constants.PURCHASED and Constants.PLAY_ALL are both true, the player is released and the
        // service stopped here, so only one song plays through. Seeks and skips never reach this
        // branch.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            PlayerActivity.isRotateAnim = false;
            if (Constants.PURCHASED && Constants.PLAY_ALL) {
                getBitmap(type,value);
            } else {
                getBitmap(type,value);
                releasePlayer();
                context.stopService(new Intent(context,MusicForegroundService.class));
            }
            if (listListener != null)
                listListener.onPlayerChanges();
        }
    }

    /**
     * Rebuilds the notification for songList.get(position), using the cover bitmap as the large
     * icon, or no large icon when the bitmap is null.
     */
    private void modifyNotification(Bitmap bitmap) {
        Intent notificationIntent = new Intent(context, PlayerActivity.class);
        Log.d("Tag","Modify Notification" + type + value);
        notificationIntent.putExtra("isFromNotification", true);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("value", value);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens PlayerActivity with the current type and value and a flag marking the
        // launch as coming from the notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent closeIntent = new Intent(context, MusicReceiver.class);
        closeIntent.putExtra("action", "stop");
        // Each action broadcast gets its own request code (5, 1, 2, 3) because Intent equality
        // ignores extras. With one shared code, the system would return the same PendingIntent for
        // all four buttons.
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 5, closeIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent playIntent = new Intent(context, MusicReceiver.class);
        playIntent.putExtra("action", "pauseResume");
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent nextIntent = new Intent(context, MusicReceiver.class);
        nextIntent.putExtra("action", "next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 2, nextIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent previousIntent = new Intent(context, MusicReceiver.class);
        previousIntent.putExtra("action", "previous");
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 3, previousIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder;
        // The icon and label show pause while playing and play otherwise.
        int icon = isPlaying() ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as MusicForegroundService.
            NotificationChannel channel = new NotificationChannel("Music Player", "Music Player", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            // One media session, created on the first update, gives MediaStyle its token. It is
            // never released or activated here.
            if (mediaSession == null)
                mediaSession = new MediaSessionCompat(context,context.getString(R.string.app_name));
            mediaSession.setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songList.get(position).getSong()).build());
            builder = new NotificationCompat.Builder(context, "Music Player")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(bitmap)
                    .setContentTitle(songList.get(position).getSong())
                    .setContentText(songList.get(position).getSinger())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOnlyAlertOnce(true)
                    .addAction(R.drawable.ic_baseline_clear_24, "Close", closePendingIntent)
                    .addAction(R.drawable.baseline_skip_previous_24, "Previous", previousPendingIntent)
                    .addAction(icon, isPlaying() ? "Pause" : "Play", playPendingIntent)
                    .addAction(R.drawable.ic_skip_next_black_24dp, "Next", nextPendingIntent)
                    .setStyle(new MediaStyle().setMediaSession(mediaSession.getSessionToken()))
                    .setContentIntent(pendingIntent);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(bitmap)
                    .setContentTitle(songList.get(position).getSong())
                    .setContentText(songList.get(position).getSinger())
                    .setOnlyAlertOnce(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .addAction(R.drawable.ic_baseline_clear_24, "Close", closePendingIntent)
                    .addAction(R.drawable.baseline_skip_previous_24, "Previous", previousPendingIntent)
                    .addAction(icon, isPlaying() ? "Pause" : "Play", playPendingIntent)
                    .addAction(R.drawable.ic_skip_next_black_24dp, "Next", nextPendingIntent)
                    .setStyle(new MediaStyle())
                    .setContentIntent(pendingIntent);
        }
        // Id 101 is the one MusicForegroundService passed to startForeground, so this replaces
        // that notification instead of adding another.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issue it with the notification manager.
        notificationManager.notify(101, builder.build());
    }

    /**
     * Re-reads songList for type and value before indexing it with position, then loads the
     * current song's cover asynchronously. modifyNotification runs on both success and failure, so
     * every call leads to a notification update.
     */
    private void getBitmap(String type, String value) {
            try (Realm realm = Realm.getDefaultInstance()) {
                if (type.equals("album")) {
                    songList = realm.copyFromRealm(realm.where(SongsModelRealm.class).equalTo("album", value).findAll());
                } else if (type.equals("singer")) {
                    songList = realm.copyFromRealm(realm.where(SongsModelRealm.class).equalTo("singer", value).findAll());
                }
                ImageRequest imgRequest = ImageRequest.fromUri(songList.get(position).getCdImage());
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imgRequest, null);
                // UiThreadImmediateExecutorService delivers the callbacks on the main thread,
                // running them at once when the caller is already there.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        // Show the cover image in the notification
                        MusicReceiver.this.modifyNotification(bitmap);
                    }

                    @Override
                    protected void onFailureImpl(@NonNull DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Show the notification without a cover image
                        MusicReceiver.this.modifyNotification(null);
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            }
    }
    @Override
    public void onPlaybackStateChanged(int state) {
        // Stored so other code can read the latest player state.
        MusicReceiver.state = state;
        // An idle or ended player is released and the service stopped.
        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            // ExoPlayer also enters the idle state after a playback error, so an error ends
            // playback the same way.
            releasePlayer();
            context.stopService(new Intent(context,MusicForegroundService.class));
        }
        if (listListener != null)
            listListener.onPlayerChanges();
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null stops the
     * updates.
     */
    public static void setListener(Interfaces.playListListener listener) {
        listListener = listener;
    }


}
