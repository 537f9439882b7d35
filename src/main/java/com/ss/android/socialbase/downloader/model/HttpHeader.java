/*
 * Holds an immutable HTTP header name and value that can be parcelled and sorted. Ordering
 * compares names only, while equality and hashing use both name and value, so two headers can
 * compare as 0 yet not be equal. Parcel read and write use the same name-then-value order.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HttpHeader implements  Parcelable, Comparable{
  public static final Creator<HttpHeader> CREATOR = new Creator<HttpHeader>() {
    public HttpHeader createFromParcel(Parcel parcel) {
      return new HttpHeader(parcel);
    }

    public HttpHeader[] newArray(int size) {
      return new HttpHeader[size];
    }
  };
  private final String name;
  private final String value;

  protected HttpHeader(Parcel parcel) {
    this.name = parcel.readString();
    this.value = parcel.readString();
  }

  public HttpHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public int compareTo(Object o) {
    // Equal names, including both null, give 0; a null own name sorts first; any other object type
    // makes this header sort after it. The name comparison result is normalized to -1, 0 or 1.
    if(o instanceof HttpHeader) {
      if(TextUtils.equals(this.name,((HttpHeader)o).getName())) {
        return 0;
      } else {
        if(this.name == null) {
          return -1;
        } else {
          int result = this.name.compareTo(((HttpHeader) o).getName());
          if(result > 0) {
            return 1;
          } else {
            if(result < 0) {
              return -1;
            } else {
              return 0;
            }
          }
        }
      }
    } else {
      return 1;
    }
  }

  public int describeContents() {
    return 0;
  }

  public boolean equals(Object o) {
    if(this == o) {
      return true;
    } else if(o != null && this.getClass() == o.getClass()) {
      HttpHeader other = (HttpHeader)o;
      return !TextUtils.equals(this.name, other.name)?false: TextUtils.equals(this.value, other.value);
    } else {
      return false;
    }
  }

  public int hashCode() {
    int nameHash = this.name != null ? this.name.hashCode() : 0;
    int valueHash = this.value != null ? this.value.hashCode() : 0;
    // Combines both fields with the usual factor 31, consistent with equals checking name then
    // value.
    return nameHash * 31 + valueHash;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.name);
    parcel.writeString(this.value);
  }

}
