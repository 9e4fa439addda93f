package com.braterix.adlibrary.parser;

import com.braterix.adlibrary.model.AdConfig;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.util.DeviceParams;

import java.io.File;

/**
 * An HTML ad is shown from its saved reply file: the file's path goes in the ad description.
 */
public class LocalAdParser {

    public static AdInfo createAdInfo(File file, AdConfig adConfig) {
        AdInfo adInfo = new AdInfo();
        adInfo.setAdDesc(file.getAbsolutePath());
        adInfo.setCenterName(adConfig.getAdResource());
        adInfo.setFakePackage(DeviceParams.resolveParametersPackage(adConfig.getRequestUrl()));
        adInfo.setLevel(adConfig.getLevel());
        return adInfo;
    }
}
