/*
 * Pull-parses a saved VAST reply file into an AdInfo. Each tag name goes to one field, and a
 * field's null check keeps its first value. After the whole document is read, the centre name, the
 * package from the request URL template and the level come from the AdConfig. Any read or parse
 * failure returns null instead of a partly filled ad.
 */
package com.braterix.adlibrary.parser;

import android.util.Xml;

import com.braterix.adlibrary.model.AdConfig;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.DeviceParams;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a video ad from its VAST reply: AdTitle, Description, Impression, ClickThrough, MediaFile,
 * Tracking event="complete", the companion's StaticResource (image), and the native extension's
 * Icon, CallToAction and Rating. The first of each counts.
 */
public class XmlAdParser {

    private final File file;

    public XmlAdParser(File file) {
        this.file = file;
    }

    /**
     * Returns null when the file is not well-formed XML.
     */
    public AdInfo parseAdInfo(AdConfig adConfig) {
        AdInfo adInfo = new AdInfo();
        // try-with-resources closes the file stream on both the normal and the exception path.
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Rating is a float with no null state, so this flag stands in for the null check the
            // other fields use.
            boolean ratingSeen = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Text, end tags and other events are skipped; only start tags are matched by
                // name.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // nextText returns the element's text and leaves the parser on its end tag. If a
                // matched element holds a child element, it throws, and the whole parse returns
                // null.
                if ("AdTitle".equals(name) && adInfo.getAdTitle() == null) {
                    adInfo.setAdTitle(parser.nextText().trim());
                } else if ("Description".equals(name) && adInfo.getAdDesc() == null) {
                    adInfo.setAdDesc(parser.nextText().trim());
                } else if ("Impression".equals(name) && adInfo.getAdTrackerImpression() == null) {
                    adInfo.setAdTrackerImpression(parser.nextText().trim());
                } else if ("ClickThrough".equals(name) && adInfo.getAdAction() == null) {
                    adInfo.setAdAction(parser.nextText().trim());
                } else if ("MediaFile".equals(name) && adInfo.getAdVideo() == null) {
                    adInfo.setAdVideo(parser.nextText().trim());
                } else if ("Tracking".equals(name) && "complete".equals(parser.getAttributeValue(null, "event"))
                        && adInfo.getAdTrackerComplete() == null) {
                    adInfo.setAdTrackerComplete(parser.nextText().trim());
                } else if ("StaticResource".equals(name) && adInfo.getAdImage() == null) {
                    adInfo.setAdImage(parser.nextText().trim());
                } else if ("Icon".equals(name) && adInfo.getAdIconImage() == null) {
                    adInfo.setAdIconImage(parser.nextText().trim());
                } else if ("CallToAction".equals(name) && adInfo.getAdBtnText() == null) {
                    adInfo.setAdBtnText(parser.nextText().trim());
                } else if ("Rating".equals(name) && !ratingSeen) {
                    // A rating that is not a number is logged and skipped. The flag stays false,
                    // so a later Rating element can still supply the value.
                    String rating = parser.nextText().trim();
                    try {
                        adInfo.setAdRating(Float.parseFloat(rating));
                        ratingSeen = true;
                    } catch (NumberFormatException e) {
                        AdLog.log("XmlAdParser", e.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Catches any failure, including a missing file and malformed XML, so callers only
            // need a null check.
            AdLog.log("XmlAdParser", e.toString());
            return null;
        }
        // The config fields are set only after a full successful parse, since any failure has
        // already returned null.
        adInfo.setCenterName(adConfig.getAdResource());
        adInfo.setFakePackage(DeviceParams.resolveParametersPackage(adConfig.getRequestUrl()));
        adInfo.setLevel(adConfig.getLevel());
        return adInfo;
    }
}
