package com.braterix.wifi.detect.utils;

/**
 * The detect module's name for the SDK's DensityUtils (dp2px, getScreenWidth, getScreenHeight).
 */
public class DensityUtils extends com.braterix.wifi.sdk.lib.util.DensityUtils {
}
