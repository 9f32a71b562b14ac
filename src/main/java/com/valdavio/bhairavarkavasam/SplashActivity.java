package com.valdavio.bhairavarkavasam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the splash for a moment, then opens the selection screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // After 1500 ms the selection screen opens. finish keeps the splash off the back stack, so
        // Back never returns to it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, SelectionActivity.class));
            finish();
        }, 1500);
    }
}
