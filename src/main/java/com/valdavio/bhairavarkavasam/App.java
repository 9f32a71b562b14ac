package com.valdavio.bhairavarkavasam;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import io.realm.Realm;

/**
 * Readies what every screen, the worker and the player rely on: the Realm store, Fresco's image
 * pipeline and WorkManager's configuration.
 */
public class App extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init has to run before any Realm.getDefaultInstance call, and that includes the
        // stored-songs query made on a restart before any fetch.
        Realm.init(this);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default WorkManager settings.
        return new Configuration.Builder().build();
    }
}
