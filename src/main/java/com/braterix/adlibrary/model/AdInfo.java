/*
 * Carries one ad's display data (texts, image, video and icon addresses, tracker addresses,
 * rating, level, type and cpm) through plain getters and setters, and lets Android pass it between
 * components as a Parcelable. The Parcelable part has three pieces that must stay in step:
 * writeToParcel flattens the fields in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is the entry point the platform calls to rebuild instances and
 * arrays.
 */
package com.braterix.adlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdInfo implements Parcelable {

    private String adTitle;
    private String adImage;
    private String adVideo;
    private String adAction;
    private String adTrackerImpression;
    private String adTrackerComplete;
    private String centerName;
    private String fakePackage;
    private int level;
    private String adDesc;
    private String adBtnText;
    private float adRating;

    public String getAdTrackerImpression() {
        return adTrackerImpression;
    }

    public void setAdTrackerImpression(String adTrackerImpression) {
        this.adTrackerImpression = adTrackerImpression;
    }

    public String getAdTrackerComplete() {
        return adTrackerComplete;
    }

    public void setAdTrackerComplete(String adTrackerComplete) {
        this.adTrackerComplete = adTrackerComplete;
    }

    private String adIconImage;


    public String getAdIconImage() {
        return adIconImage;
    }

    public void setAdIconImage(String adIconImage) {
        this.adIconImage = adIconImage;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdVideo() {
        return adVideo;
    }

    public void setAdVideo(String adVideo) {
        this.adVideo = adVideo;
    }

    public String getAdAction() {
        return adAction;
    }

    public void setAdAction(String adAction) {
        this.adAction = adAction;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getFakePackage() {
        return fakePackage;
    }

    public void setFakePackage(String fakePackage) {
        this.fakePackage = fakePackage;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public String getAdBtnText() {
        return adBtnText;
    }

    public void setAdBtnText(String adBtnText) {
        this.adBtnText = adBtnText;
    }

    public float getAdRating() {
        return adRating;
    }

    public void setAdRating(float adRating) {
        this.adRating = adRating;
    }

    private String adType;
    private int cpm;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getCpm() {
        return cpm;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fifteen fields in a fixed order, which is not declaration order: adIconImage,
     * adType and cpm are declared further down but written last, after adRating. Parcels carry no
     * field names, so any field added, removed or moved here must change the Parcel constructor at
     * the same position, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adTitle);
        dest.writeString(this.adImage);
        dest.writeString(this.adVideo);
        dest.writeString(this.adAction);
        dest.writeString(this.adTrackerImpression);
        dest.writeString(this.adTrackerComplete);
        dest.writeString(this.centerName);
        dest.writeString(this.fakePackage);
        dest.writeInt(this.level);
        dest.writeString(this.adDesc);
        dest.writeString(this.adBtnText);
        dest.writeFloat(this.adRating);
        dest.writeString(this.adIconImage);
        dest.writeString(this.adType);
        dest.writeInt(this.cpm);
    }

    /**
     * Needed alongside the Parcel constructor so callers can build an empty instance and fill it
     * through setters.
     */
    public AdInfo() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; for example level is the
     * ninth value and is read with readInt, so swapping it with a string would misread every field
     * after it.
     */
    protected AdInfo(Parcel in) {
        this.adTitle = in.readString();
        this.adImage = in.readString();
        this.adVideo = in.readString();
        this.adAction = in.readString();
        this.adTrackerImpression = in.readString();
        this.adTrackerComplete = in.readString();
        this.centerName = in.readString();
        this.fakePackage = in.readString();
        this.level = in.readInt();
        this.adDesc = in.readString();
        this.adBtnText = in.readString();
        this.adRating = in.readFloat();
        this.adIconImage = in.readString();
        this.adType = in.readString();
        this.cpm = in.readInt();
    }

    /**
     * Android looks up this public static field by name to unmarshal AdInfo; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates an empty array of the given
     * size.
     */
    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return new AdInfo(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
