/*
 * Base for the SDK's screens that reports each pause and resume to the shared ResumeTimeTracker
 * singleton, after the framework's own lifecycle handling.
 */
package com.braterix.wifi.sdk.lib.activity;

import androidx.fragment.app.FragmentActivity;

import app.tracking.ResumeTimeTracker;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onPause() {
        super.onPause();
        ResumeTimeTracker.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeTimeTracker.getInstance().onResume(this);
    }
}
