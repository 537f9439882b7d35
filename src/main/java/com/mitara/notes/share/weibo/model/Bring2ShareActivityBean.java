/*
 * Carries the text and links for a share screen as an Android Parcelable, so it can travel in an
 * Intent: seven strings and one int, each with a getter and setter. The parcel constructor and
 * writeToParcel form a pair that must agree field by field. CREATOR lets the platform rebuild
 * instances from a Parcel.
 */
package com.mitara.notes.share.weibo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bring2ShareActivityBean implements Parcelable {
    private String tt_url;

    private String longUrl;

    private String limitTitle;

    private String notesTitle;

    private String weiChatContent;

    private String longWeiboContentWithHtml;

    private String title;

    /**
     * Stored and parcelled as a plain int; nothing here limits it to particular values.
     */
    private int miSContainsQRcode;

    public Bring2ShareActivityBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: tt_url, longUrl, limitTitle,
     * notesTitle, weiChatContent, longWeiboContentWithHtml, title, then the int. Adding or moving
     * a field in only one of the two methods shifts every later read.
     */
    protected Bring2ShareActivityBean(Parcel in) {
        tt_url = in.readString();
        longUrl = in.readString();
        limitTitle = in.readString();
        notesTitle = in.readString();
        weiChatContent = in.readString();
        longWeiboContentWithHtml = in.readString();
        title = in.readString();
        miSContainsQRcode = in.readInt();
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel when unparcelling
     * and newArray when it needs a typed array.
     */
    public static final Creator<Bring2ShareActivityBean> CREATOR = new Creator<Bring2ShareActivityBean>() {
        @Override
        public Bring2ShareActivityBean createFromParcel(Parcel in) {
            return new Bring2ShareActivityBean(in);
        }

        @Override
        public Bring2ShareActivityBean[] newArray(int size) {
            return new Bring2ShareActivityBean[size];
        }
    };

    public String getLimitTitle() {
        return limitTitle;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public String getLongWeiboContentWithHtml() {
        return longWeiboContentWithHtml;
    }

    public int getMiSContainsQRcode() {
        return miSContainsQRcode;
    }

    public String getNotesTitle() {
        return notesTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTt_url() {
        return tt_url;
    }

    public String getWeiChatContent() {
        return weiChatContent;
    }

    public void setLimitTitle(String limitTitle) {
        this.limitTitle = limitTitle;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    public void setLongWeiboContentWithHtml(String longWeiboContentWithHtml) {
        this.longWeiboContentWithHtml = longWeiboContentWithHtml;
    }

    public void setMiSContainsQRcode(int miSContainsQRcode) {
        this.miSContainsQRcode = miSContainsQRcode;
    }

    public void setNotesTitle(String notesTitle) {
        this.notesTitle = notesTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTt_url(String tt_url) {
        this.tt_url = tt_url;
    }

    public void setWeiChatContent(String weiChatContent) {
        this.weiChatContent = weiChatContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null, and Parcel.writeString and readString carry null through, so an unset
     * field comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tt_url);
        dest.writeString(longUrl);
        dest.writeString(limitTitle);
        dest.writeString(notesTitle);
        dest.writeString(weiChatContent);
        dest.writeString(longWeiboContentWithHtml);
        dest.writeString(title);
        dest.writeInt(miSContainsQRcode);
    }
}
