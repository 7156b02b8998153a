/*
 * Splash screen that gathers startup data from ApolloService broadcasts and then moves to the next
 * screen. On a first launch the target is WalkthroughActivity; otherwise it is MainActivity,
 * created lazily. Each recognised result is copied onto that same target intent as an extra. A
 * delayed runnable checks after 2 seconds and, if the data is not complete, waits 1 more second.
 * After that it starts the target with whatever has arrived.
 */
package com.ralrivia.app.fennorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    /**
     * The intent that is finally started. The receiver and the delayed runnable both create a
     * MainActivity intent only if it is still null, so a first-launch Walkthrough intent is kept.
     */
    private Intent mIntent;
    private boolean dataReceived = false;
    /**
     * Counts recognised result broadcasts. Six are expected, but a repeated result type also
     * increases the count.
     */
    private int count = 0;

    boolean first = false;
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ApolloService.SEND_RESULT_ACTION)) {
                if (mIntent == null) {
                    mIntent = new Intent(SplashActivity.this, MainActivity.class);
                }
                // A "shop_key" result carries two payloads: shops and "workshop key". Both are
                // copied in a single step and counted once.
                if (intent.getExtras().containsKey("shop_key")) {
                    mIntent.putExtra("shop_key", intent.getSerializableExtra("shop_key"));
                    mIntent.putExtra("workshop key", intent.getSerializableExtra("workshop key"));
                    count++;
                } else if (intent.getExtras().containsKey("get services")) {
                    mIntent.putExtra("category_key", intent.getSerializableExtra("result_key"));
                    count++;
                } else if (intent.getExtras().containsKey("get brands")) {
                    mIntent.putExtra("brands_key", intent.getSerializableExtra("result_key"));
                    count++;
                } else if (intent.getExtras().containsKey("get countries")) {
                    mIntent.putExtra("city_key", intent.getSerializableExtra("result_key"));
                    count++;
                } else if (intent.getExtras().containsKey("get years")) {
                    mIntent.putExtra("year key", intent.getSerializableExtra("result_key"));
                    count++;
                } else if (intent.getExtras().containsKey("get_all_cities")) {
                    mIntent.putExtra("get_all_cities", intent.getSerializableExtra("result_key"));
                    count++;
                } if (count == 6) {
                    dataReceived = true;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        first = Utils.isFirstTime(SplashActivity.this);



        if (first){

            mIntent = new Intent (SplashActivity.this, WalkthroughActivity.class);


        }



        // Only the "get services" job is started here. The receiver is registered in onCreate and
        // removed in onDestroy, so broadcasts keep arriving until the activity is destroyed.
        startService(new Intent(this, ApolloService.class).putExtra("job type key", "get services"));
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));



        // Timeline: the first check runs at 2000 ms. If all six results are in, or after one extra
        // 1000 ms wait, the target is started. The screen therefore leaves after 2 or 3 seconds,
        // with incomplete extras in the 3-second case.
        new Handler().postDelayed(new Runnable() {
            // Set on the first incomplete check, so the runnable reschedules itself at most once.
            private boolean waited = false;

            @Override
            public void run() {
                // Not all data yet: one more second, without blocking the main thread, so the
                // receiver can still take what arrives.
                if (!dataReceived && !waited) {
                    waited = true;
                    new Handler().postDelayed(this, 1000);
                    return;
                }
                if (mIntent == null) {
                    mIntent = new Intent(SplashActivity.this, MainActivity.class);
                }
                startActivity(mIntent);
                finish();
            }
        }, 2000);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }
}
