/*
 * Calls finish inside onCreate, so the system goes straight to onDestroy and the screen is never
 * started or resumed.
 */
package com.bravano.vvportal.bugfix;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty screen the main screen starts as it exits, so the task's last activity is a
 * trivial one; it closes at once.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
