package com.braterix.wifi.detect.pullad.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings of the pull-down ad: the container the ad is revealed in, the line length and how far
 * the gift must be pulled (a multiple of the line length) to park the ad.
 */
public class PullAdConfig {
    private View adContainer;
    private int lineLength;
    private float pullSensitivity;

    public View getAdContainer() {
        return adContainer;
    }

    public int getLineLength() {
        return lineLength;
    }

    public float getPullSensitivity() {
        return pullSensitivity;
    }

    public void setPullSensitivity(float pullSensitivity) {
        this.pullSensitivity = pullSensitivity;
    }

    public static class Builder {
        private final PullAdConfig config = new PullAdConfig();

        public Builder(Context context) {
        }

        public Builder lineLength(int lineLength) {
            config.lineLength = lineLength;
            return this;
        }

        public Builder pullSensitivity(float pullSensitivity) {
            config.pullSensitivity = pullSensitivity;
            return this;
        }

        public Builder adContainer(ViewGroup adContainer) {
            config.adContainer = adContainer;
            return this;
        }

        public PullAdConfig create() {
            return config;
        }
    }
}
