/*
 * Activity that owns one IAPChinaMobile: it creates it in onCreate, passes resume and pause on to
 * it, and sends the back key to its exit.
 */
package com.selvotra;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity {
    IAPChinaMobile iap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that it exists before onResume and onPause use it.
        iap = new IAPChinaMobile(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iap.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        iap.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iap.exit();
            // Consuming the key keeps the default back handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
