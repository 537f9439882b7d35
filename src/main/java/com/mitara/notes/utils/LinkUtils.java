/*
 * Finds web URLs, email addresses, phone numbers and map addresses in plain text and returns them
 * as LinkInfo records of offsets and URL. findLinks runs each detector the mask selects into one
 * shared list, prunes overlapping entries, and then sets URLSpans on a local Spannable. Web and
 * email matches get their scheme from applyUrlPrefix. Phone matches come from the libphonenumber
 * finder, using the app configuration's country, are filtered by looksLikePhoneNumber, and are
 * turned into tel: URLs by normalizePhoneNumber. Addresses come from WebView.findAddress and
 * become geo: URIs.
 */
package com.mitara.notes.utils;

import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.webkit.WebView;

import com.android.i18n.phonenumbers.PhoneNumberMatch;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.mitara.notes.NotesApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtils {


    /**
     * Keeps decimal digits and a '+' at index 0, and drops everything else. Character.digit
     * accepts digits of any script, and the digit's value is what gets appended. For example, "+1
     * (555) 123-4567" gives "+15551234567"; a '+' anywhere after index 0 is dropped.
     */
    public static String normalizePhoneNumber(String text) {
        StringBuilder sb = new StringBuilder();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                sb.append(digit);
            } else if (i == 0 && c == '+') {
                sb.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // On the first letter, the whole original input is rerun after keypad conversion,
                // so "1-800-FLOWERS" becomes "18003569377"; the converted text has no ASCII
                // letters left, so this recursion goes only one level deep.
                return normalizePhoneNumber(PhoneNumberUtils.convertKeypadLettersToDigits(text));
            }
        }
        return sb.toString();
    }


    private static final String applyUrlPrefix(String match, String[] prefixes,
            final Matcher matcher, final Linkify.TransformFilter filter) {
        if (filter != null) {
            match = filter.transformUrl(matcher, match);
        }

        boolean found = false;
        for (int i = 0; i < prefixes.length; i++) {
            if (match.regionMatches(true, 0, prefixes[i], 0,
                    prefixes[i].length())) {
                found = true;
                if (!match.regionMatches(false, 0, prefixes[i], 0,
                        prefixes[i].length())) {
                    match = prefixes[i] + match.substring(prefixes[i].length());
                }
                break;
            }
        }
        if (!found) {

            match = prefixes[0] + match;
        }

        return match;
    }

    /**
     * The returned list is the only output: the spans set at the end go onto a local Spannable
     * built from text.
     */
    public static final ArrayList<LinkInfo> findLinks(String text, int mask) {
        Spannable s = SpannableString.valueOf(text);

        URLSpan[] old = s.getSpans(0, s.length(), URLSpan.class);

        for (int i = old.length - 1; i >= 0; i--) {
            s.removeSpan(old[i]);
        }

        ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();

        if ((mask & Linkify.WEB_URLS) != 0) {
            addPatternLinks(links, s, Patterns.WEB_URL,
                    new String[] { "http://", "https://", "rtsp://" }, Linkify.sUrlMatchFilter, null );
        }

        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            addPatternLinks(links, s, Patterns.EMAIL_ADDRESS, new String[] { "mailto:" }, null, null );
        }

        if ((mask & Linkify.PHONE_NUMBERS) != 0) {

            addPhoneLinks(links, s);

        }

        if ((mask & Linkify.MAP_ADDRESSES) != 0) {

            addAddressLinks(links, s);

        }

        // Pruning runs on the combined list, so a phone number found inside a URL competes with
        // that URL.
        removeOverlappingLinks(links);

        for (LinkInfo link : links) {
            applyLink(link.url, link.start, link.end, s);
        }

        return links;
    }

    private static void removeOverlappingLinks(ArrayList<LinkInfo> links) {

        // Sorted by start ascending and, for equal starts, by end descending, so the longer of two
        // links at the same offset comes first.
        Collections.sort(links, new Comparator<LinkInfo>() {
            public int compare(LinkInfo a, LinkInfo b) {
                if (a.start < b.start) return -1;
                else if (a.start > b.start) return 1;

                else if (a.end < b.end) return 1;
                else if (a.end > b.end) return -1;

                return 0;
            }
        });

        int len = links.size();
        int i = 0;
        // Only neighbours are compared. A contained or shorter overlapping link is dropped, and
        // after a removal the same index is checked again without advancing. Overlaps of equal
        // length are both kept. Example: [0,10) and [5,12) overlap, the 10-long link wins and
        // [5,12) is removed.
        while (i < len - 1) {
            LinkInfo a = links.get(i);
            LinkInfo b = links.get(i + 1);
            int remove = -1;

            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }

            }
            i++;
        }
    }

    private static final void addPhoneLinks(ArrayList<LinkInfo> links, Spannable s) {

        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Numbers written without a country code are parsed as belonging to the app
        // configuration's country.
        Locale currentLocale = NotesApplication.getAppContext().getResources().getConfiguration().locale;
        final String country = currentLocale.getCountry();


        // POSSIBLE is the most permissive leniency of findNumbers, and Long.MAX_VALUE puts no cap
        // on the number of tries.
        for (PhoneNumberMatch match : util.findNumbers(s.toString(), country,
                    PhoneNumberUtil.Leniency.POSSIBLE,
                    Long.MAX_VALUE)) {
            if (looksLikePhoneNumber(match.rawString())) {
                LinkInfo phoneLink = new LinkInfo();
                phoneLink.url="tel:" + normalizePhoneNumber(match.rawString());
                phoneLink.start = match.start();
                phoneLink.end = match.end();

                links.add(phoneLink);
            }
        }
    }

    private static final void addPatternLinks(ArrayList<LinkInfo> links, Spannable s,
            Pattern p, String[] schemes,
            Linkify.MatchFilter matchFilter,
            Linkify.TransformFilter transformFilter) {
        final Matcher m = p.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();


            // A null matchFilter accepts every match; for web URLs, Linkify.sUrlMatchFilter
            // decides.
            if ((matchFilter == null) ||
                    matchFilter.acceptMatch(s, start, end)) {
                LinkInfo link = new LinkInfo();
                link.url = applyUrlPrefix(m.group(0), schemes, m, transformFilter );

                link.start = start;
                link.end = end;

                links.add(link);

            }
        }
    }

    private static final void addAddressLinks(ArrayList<LinkInfo> links, Spannable s) {
        String string = s.toString();
        int base = 0;
        String address;
        // findAddress returns only the first address, so the loop searches the remainder after
        // each hit, with base holding the offset into the full text. For example, a 20-character
        // address at 5 gives the link [5,25); base then becomes 25 and the search resumes after
        // it.
        while ((address = WebView.findAddress(string)) != null) {
            int flen = address.length();
            int start = string.indexOf(address);
            // If the returned address cannot be found in the remaining string, the scan stops.
            if (start < 0)
                break;
            LinkInfo link = new LinkInfo();
            link.start = base + start;
            link.end = link.start + flen;
            base += start + flen;
            string = string.substring(start + flen);

            try {
                // The address is URL-encoded into the query of a geo URI with 0,0 coordinates; an
                // encoding failure skips only this address.
                String encodeAddress = URLEncoder.encode(address, "UTF-8");
                link.url = "geo:0,0?q=" + encodeAddress;
                links.add(link);
            } catch (UnsupportedEncodingException e) {
                continue;
            }
        }
    }

    /**
     * Outside China, judged by the app configuration's country, every match is accepted. Inside
     * China, a string containing '.' is rejected, and at least five digits are required, counted
     * from the end: "12-34" fails and "123-45" passes.
     */
    public static boolean looksLikePhoneNumber(String matchStr) {
        Locale.getDefault();
        Locale currentLocale = NotesApplication.getAppContext().getResources().getConfiguration().locale;
        if (!currentLocale.getCountry().equals(Locale.CHINA.getCountry())) {
            return true;
        }
        if (matchStr.contains(".")) {
            return false;
        }
        int i = matchStr.length() - 1;
        int count = 0;
        while (i >= 0) {
            if (Character.isDigit(matchStr.charAt(i))) {
                count++;
            }
            if (count > 4) {
                return true;
            }
            i--;
        }
        return false;
    }

    private static void applyLink(String url, int start, int end, Spannable text) {
        URLSpan span = new URLSpan(url);

        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only url, start and end are written in this class; kind, text and rank keep their default
     * values.
     */
    public static class LinkInfo {
        public int kind;
        public String text;
        public String url;
        /**
         * start and end are offsets into the text given to findLinks, with end exclusive.
         */
        public int start;
        public int end;
        public int rank;
    }

}
