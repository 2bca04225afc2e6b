/*
 * Inflates the splash layout in onCreate and schedules finish() on a Handler bound to the creating
 * thread's looper, so no other code has to close this screen.
 */
package com.jalvovo.on.off.shaketounlock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jalvovo.on.off.shaketounlock.R;

/**
 * Shows the app's name and icon over the settings screen, then closes itself.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_DELAY_MILLIS = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The delay runs from creation, 2000 ms; MainActivityTest idles the main looper for 3 s
        // and then expects isFinishing() to be true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }
}
