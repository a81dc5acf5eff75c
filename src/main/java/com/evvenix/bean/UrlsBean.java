/*
 * Wraps one picture URL and writes it to, and rebuilds it from, a Parcel as a single string.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture URL handed to the picture viewer.
 */
public class UrlsBean implements Parcelable {

    private String url;

    public UrlsBean() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<UrlsBean> CREATOR = new Creator<UrlsBean>() {
        @Override
        public UrlsBean createFromParcel(Parcel source) {
            UrlsBean bean = new UrlsBean();
            // Reads the one string in the same order writeToParcel wrote it; a new field would
            // need the same position in both.
            bean.url = source.readString();
            return bean;
        }

        @Override
        public UrlsBean[] newArray(int size) {
            // Slots start null; the Parcel fills them.
            return new UrlsBean[size];
        }
    };
}
