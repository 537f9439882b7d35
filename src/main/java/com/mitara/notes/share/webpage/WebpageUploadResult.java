/*
 * Describes the outcome of a share request: a result code, the created page's Data on success, or
 * an UploadErrorInfo with a code and message on failure. Both the outer result and Data implement
 * Parcelable, each writing its fields in a fixed order that its Parcel constructor reads back in
 * the same order. In WebpageUploader, locally built errors and server results with an error go to
 * onResultError, and other create responses go to onEmptyResult.
 */
package com.mitara.notes.share.webpage;

import android.os.Parcel;
import android.os.Parcelable;

public class WebpageUploadResult implements Parcelable {
    private int resultCode = 0;
    private Data data;
    private UploadErrorInfo error;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setError(UploadErrorInfo error) {
        this.error = error;
    }

    public Data getData() {
        return data;
    }

    public UploadErrorInfo getError() {
        return error;
    }

    public static class Data implements Parcelable {
        private String url;
        /**
         * An int that defaults to 0 and sits second in the parcel, between url and shortUrl.
         */
        private int type = 0;
        private String shortUrl;
        private String pageId;
        private String title;
        private String weiboContent;
        private String longUrl;

        public Data() {
        }

        public String getUrl() {
            return url;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public void setShortUrl(String shortUrl) {
            this.shortUrl = shortUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** The page as Weibo article HTML, for the long-Weibo share. */
        public String getWeiboContent() {
            return weiboContent;
        }

        public void setWeiboContent(String weiboContent) {
            this.weiboContent = weiboContent;
        }

        public String getLongUrl() {
            return longUrl;
        }

        public void setLongUrl(String longUrl) {
            this.longUrl = longUrl;
        }

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added, removed or reordered here must change the Parcel constructor the
            // same way, or every later value is read into the wrong field.
            dest.writeString(url);
            dest.writeInt(type);
            dest.writeString(shortUrl);
            dest.writeString(pageId);
            dest.writeString(title);
            dest.writeString(weiboContent);
            dest.writeString(longUrl);
        }

        /**
         * Reads in exactly the order writeToParcel writes: url, type, shortUrl, pageId, title,
         * weiboContent, longUrl.
         */
        protected Data(Parcel in) {
            url = in.readString();
            type = in.readInt();
            shortUrl = in.readString();
            pageId = in.readString();
            title = in.readString();
            weiboContent = in.readString();
            longUrl = in.readString();
        }

        /**
         * Parcel looks up this static CREATOR by name when it rebuilds a Data, including during
         * readParcelable in the outer constructor.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

    }

    /**
     * Not Parcelable and not written by writeToParcel, so a result rebuilt from a parcel has a
     * null error. The code is a string; WebpageUploader uses "-1" for a failed image upload and
     * "-2" for a user cancel.
     */
    public static class UploadErrorInfo {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public WebpageUploadResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // writeParcelable stores Data's class name before its fields, or a null marker when data
        // is null, so a missing Data comes back as null.
        dest.writeParcelable(data, flags);
    }

    protected WebpageUploadResult(Parcel in) {
        resultCode = in.readInt();
        // Passing Data's class loader lets the Parcel resolve the nested class name that
        // writeParcelable stored and call its CREATOR.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    /**
     * Rebuilds a result through the Parcel constructor, which reads resultCode and then data,
     * matching writeToParcel.
     */
    public static final Creator<WebpageUploadResult> CREATOR = new Creator<WebpageUploadResult>() {
        @Override
        public WebpageUploadResult createFromParcel(Parcel source) {
            return new WebpageUploadResult(source);
        }

        @Override
        public WebpageUploadResult[] newArray(int size) {
            return new WebpageUploadResult[size];
        }
    };
}
