/*
 * Holds one country parsed from a "name,code" string and derives a pinyin sort key, a spelling and
 * the key's first letter from the name. Items sort by the sort key using a Chinese-locale
 * Collator. The header flag is set by comparing an item's letter with another item's, and
 * PinnedHeaderAdapter reads it.
 */
package com.draberen.common.accounts.choosecountry;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

import unnamed.PinyinUtils;
import unnamed.SyncUtils;

public class CountryItem implements Serializable, Comparable {
    public String mCountryName;
    public String mStateCode;
    public String mHeaderLetter;
    public String mSortPinyinName;
    public String mSpell;
    public boolean mIsNeedShowHeader;
    public int mPositionForListView = -1;

    /**
     * Static, so one collator is shared by all items and is not written when an item is
     * serialized.
     */
    private static final Collator collator = Collator.getInstance(Locale.CHINA);

    public CountryItem() {
        mCountryName = null;
        mStateCode = null;
        mSortPinyinName = null;
        mSpell = null;
        mHeaderLetter = null;
    }

    /**
     * Null or empty input leaves every string field null. Otherwise the input must contain a
     * comma: "X,Y" gives name X and code Y, while a string without one yields a one-element array
     * and reading index 1 throws.
     */
    public CountryItem(String nameAndStateCode) {
        if (!TextUtils.isEmpty(nameAndStateCode)) {
            String[] nameAndStateCodeStrings = nameAndStateCode.split(",");
            mCountryName = nameAndStateCodeStrings[0];
            mStateCode = nameAndStateCodeStrings[1];
            mSortPinyinName = PinyinUtils.getSortPinyin(mCountryName);
            mSpell = PinyinUtils.getSpell(mCountryName);
            // The header letter is the first character of the sort key, so a key of "faguo" gives
            // "f"; a null or empty key gives "".
            if (mSortPinyinName != null && mSortPinyinName.length() > 0) {
                mHeaderLetter = mSortPinyinName.substring(0, 1);
            } else {
                mHeaderLetter = "";
            }
        }
    }

    /**
     * Only ever sets the flag to true and never clears it. The caller passes the neighbouring item
     * to compare against. This item's mHeaderLetter must be non-null, which holds only for items
     * built from a non-empty string.
     */
    public void IsNeedShowHeaderLetter(CountryItem item) {
        if (!this.mHeaderLetter.equals(item.mHeaderLetter)) {
            this.mIsNeedShowHeader = true;
        }
    }

    public void sectionLog() {
        SyncUtils.log("SectionListItem", ">>>>>>>>>>>>>>>>>>>>>>>");
        SyncUtils.log("SectionListItem", "mCountryName is : " + mCountryName);
        SyncUtils.log("SectionListItem", "mStateCode is : " + mStateCode);
        SyncUtils.log("SectionListItem", "mHeaderLetter is : " + mHeaderLetter);
        SyncUtils.log("SectionListItem", "mSortPinyinName is : " + mSortPinyinName);
        SyncUtils.log("SectionListItem", "mSpell is : " + mSpell);
        SyncUtils.log("SectionListItem", "mIsNeedShowHeader is : " + mIsNeedShowHeader);
        SyncUtils.log("SectionListItem", "<<<<<<<<<<<<<<<<<<<<<<<");
    }

    @Override
    public int compareTo(Object obj) {
        // Any argument that is not a CountryItem compares as equal (0).
        int ret = 0;
        if (obj instanceof CountryItem) {
            CountryItem item = (CountryItem) obj;
            ret = collator.compare(mSortPinyinName, item.mSortPinyinName);
        }
        return ret;
    }
}
