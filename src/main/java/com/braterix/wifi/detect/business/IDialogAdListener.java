/*
 * Callback through which a caller hands over a Fragment or View to load.
 */
package com.braterix.wifi.detect.business;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface IDialogAdListener {
    void loadFragment(Fragment fragment);

    void loadView(View view);
}
