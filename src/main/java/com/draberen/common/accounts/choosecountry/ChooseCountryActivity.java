/*
 * Lets the user pick a country from a sorted, sectioned list built from a string-array resource,
 * and hands the choice back to the caller as a Serializable extra named "country". Items are
 * sorted, then given their list position and header flag before the pinned-header adapter sees
 * them. The side letter bar jumps the list to the first item with the touched letter. Tapping the
 * search field animates a search mode in, and each text change runs a background filter task whose
 * result becomes the adapter of a second list. The searching flag tells the back key whether to
 * close search or leave, and any configuration-change broadcast finishes the activity.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import unnamed.SyncUtils;

public class ChooseCountryActivity extends Activity {

    private TextView backView;
    private TextView titleView;
    private Button cancelButton;
    private ImageView titleShadow;
    private View titleBar;

    private PinnedHeaderListView sectionListView;

    private ImageView searchBarShadow;
    private LinearLayout searchBarLayout;
    private RelativeLayout sectionLayout;
    private RelativeLayout conversationScreen;
    private EditText searchKey;

    /**
     * Filled once in initViews and never reordered afterwards; CountryFilterTask reads it on a
     * worker thread, and onDestroy clears it.
     */
    private List<CountryItem> countries = new ArrayList<CountryItem>();

    private LetterListView letterBar;
    private PinnedHeaderAdapter sectionAdapter;
    private TextView clearText;
    private ListView searchResultList;
    private ImageView listBackground;
    private TextView cancelSearchView;

    /**
     * Starts as an empty CountryItem in onCreate and is replaced by whatever finishWithCountry
     * receives, including null.
     */
    private CountryItem selectedCountry;

    /**
     * Built once and configured on the first showSearch call; later calls replay the same set.
     */
    private AnimatorSet searchAnimator;

    /**
     * Full pixel width of the display, read in onCreate; the search bar shrinks from this width
     * and grows back to it.
     */
    private int screenWidth;

    /**
     * Set as soon as showSearch schedules its animation, not when the animation ends, and cleared
     * by hideSearch or an item pick; onBackPressed branches on it.
     */
    private boolean searching;

    private ConfigChangeReceiver configReceiver;

    /**
     * One listener shared by the back view, clear button, search field, dimmed backdrop and cancel
     * view, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                finishWithCountry(null);
            } else if (id == R.id.clear_text) {
                // setText("") runs the text watcher synchronously, which calls showDefaultList and
                // makes the letter bar visible; the next line hides it again because search mode
                // stays open.
                searchKey.setText("");
                letterBar.setVisibility(View.GONE);
            } else if (id == R.id.search_key) {
                showSearch();
            } else if (id == R.id.list_background) {
                // The keyboard call comes first, and hideSearch runs 100 ms later on the main
                // handler; the cancel view below repeats the same sequence.
                showKeyboard(searchKey);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideSearch();
                    }
                }, 100);
            } else if (id == R.id.cancel_search) {
                showKeyboard(searchKey);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideSearch();
                    }
                }, 100);
            }

        }
    };

    private Handler handler = new Handler();

    /**
     * Attached to both the sectioned list and the search result list, so the section list's header
     * count is subtracted even for clicks on the result list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            position -= sectionListView.getHeaderViewsCount();
            int count = parent.getCount();
            // Positions outside [0, count) are ignored, for example -1 when a header row is
            // tapped.
            if (position > -1 && position < count) {
                searching = false;
                CountryItem country = (CountryItem)parent.getItemAtPosition(position);
                finishWithCountry(country);
            }
        }

    };

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String key = s.toString();

            // Before a new task starts, the previous one is cancelled with interruption; AsyncTask
            // does not call onPostExecute on a cancelled task, so results for an older key never
            // replace newer ones.
            if (!TextUtils.isEmpty(key)) {
                showSearchPanel();
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask = null;
                }
                searchTask = new CountryFilterTask();
                searchTask.execute(key);
            } else {
                // Empty text covers both the clear button and setSearchMode(false), and in either
                // case the sectioned list comes back.
                showDefaultList();
            }
        }
    };

    private CountryFilterTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_choose_country);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        ensureAnimatorSet();
        initViews();
        selectedCountry = new CountryItem();

        // This registration pairs with the unregister call in onDestroy; any configuration change,
        // such as a rotation, finishes the activity through ConfigChangeReceiver.
        configReceiver = new ConfigChangeReceiver();
        IntentFilter configIntent = new IntentFilter();
        configIntent.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configReceiver, configIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearCountries();
        unregisterReceiver(configReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a second press finishes, with a null country.
        if (searching) {
            hideSearch();
        } else {
            finishWithCountry(null);
        }
    }

    private void clearCountries() {
        if (countries != null) {
            countries.clear();
        }
    }

    private void ensureAnimatorSet() {
        if (searchAnimator == null) {
            searchAnimator = new AnimatorSet();
        }
    }

    private void initViews() {
        conversationScreen = (RelativeLayout) findViewById(R.id.conversation_screen_relative);
        sectionLayout = (RelativeLayout) findViewById(R.id.section_layout);
        searchBarLayout = (LinearLayout) findViewById(R.id.searchbar_edit_layout);

        titleBar = findViewById(R.id.choose_country);
        backView = (TextView) titleBar.findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(clickListener);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.editCountryName));
        cancelButton = (Button) titleBar.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);
        titleShadow = (ImageView) titleBar.findViewById(R.id.title_shadow);
        titleShadow.setVisibility(View.GONE);

        sectionListView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
        searchBarShadow = (ImageView) findViewById(R.id.search_bar_shadow);
        searchBarShadow.setVisibility(View.GONE);
        listBackground = (ImageView) findViewById(R.id.list_background);
        listBackground.setOnClickListener(clickListener);
        listBackground.setVisibility(View.GONE);

        // Each resource string goes to the CountryItem constructor. Sorting must come before
        // updateSectionHeaders, because positions and header flags depend on each item's neighbour
        // in final order.
        String[] countryCodes = getResources().getStringArray(R.array.countries_name_code);
        for (String code : countryCodes) {
            CountryItem country = new CountryItem(code);
            countries.add(country);
        }

        Collections.sort(countries);
        updateSectionHeaders(countries);
        sectionAdapter = new PinnedHeaderAdapter(countries, getLayoutInflater());

        letterBar = (LetterListView) findViewById(R.id.letter_bar);
        letterBar.setOnTouchingLetterChangedListener(new LetterChangeListener());
        sectionListView.setAdapter(sectionAdapter);
        sectionListView.setOnScrollListener(sectionAdapter);
        sectionListView.setOnItemClickListener(itemClickListener);
        sectionListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.common_sections,
                sectionListView, false));

        clearText = (TextView) findViewById(R.id.clear_text);
        clearText.setOnClickListener(clickListener);
        cancelSearchView = (TextView) findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(clickListener);
        searchKey = (EditText) findViewById(R.id.search_key);
        searchKey.clearFocus();
        searchKey.addTextChangedListener(searchTextWatcher);
        searchKey.setOnClickListener(clickListener);
        searchResultList = (ListView) findViewById(R.id.listview);
        searchResultList.setOnItemClickListener(itemClickListener);
    }

    private void showSearch() {
        // Guards against a second tap while the open animation is still pending.
        if (searching) {
            return;
        }
        setSearchMode(true);
        // The screen is made taller by the title bar height so that, once shifted up by that
        // height, its bottom still reaches the window bottom; for example, a 48 px title turns 800
        // px into 848 px, then translated by -48.
        conversationScreen.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, conversationScreen.getHeight() + titleBar.getHeight()));
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(conversationScreen, "translationY",
                new float[] {
                    -titleBar.getHeight()
                });
        titleAnimator.setDuration(200);
        ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(listBackground, "alpha",
                new float[] {
                        0f, 0.6f
                });
        backgroundAlpha.setDuration(200);
        int from = screenWidth;
        // Target bar width is the screen minus 60 dp; for example, on a 1080 px screen at density
        // 3 the bar animates from 1080 to 900 px.
        int fullLength = screenWidth - SyncUtils.dipToPx(this, 60.0F);
        ValueAnimator searchBarWidth = ValueAnimator.ofInt(from, fullLength);
        searchBarWidth.setDuration(200);
        searchBarWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int length = (Integer) animation.getAnimatedValue();
                searchBarLayout.setLayoutParams(new LinearLayout.LayoutParams(length,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // Interpolator, listener and animators are attached only while the set has no listeners,
        // so only the first call's animators ever play; later calls just restart that set.
        if (searchAnimator.getListeners() == null || searchAnimator.getListeners().isEmpty()) {
            searchAnimator
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.anim.linear_interpolator));
            searchAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    letterBar.setVisibility(View.GONE);
                    cancelSearchView.setVisibility(View.VISIBLE);
                    listBackground.setVisibility(View.VISIBLE);
                    searchBarShadow.setVisibility(View.VISIBLE);
                    showKeyboard(searchKey);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            listBackground.setClickable(true);
                            showKeyboard(searchKey);
                        }
                    };

                    handler.post(runnable);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            searchAnimator.play(searchBarWidth).with(titleAnimator).with(backgroundAlpha);
        }

        // Starting is posted to the handler so it runs on a later pass of the main loop, after the
        // layout-params change above has been requested.
        Runnable starter = new Runnable() {
            @Override
            public void run() {
                searchAnimator.start();
            }
        };

        handler.post(starter);

        searching = true;

    }

    /**
     * Opening makes the field focusable and focuses it. Closing clears the text, which fires the
     * text watcher and restores the sectioned list, then drops focus; the cursor follows the mode.
     */
    private void setSearchMode(boolean openSearch) {
        searchBarLayout.setEnabled(!openSearch);
        listBackground.setClickable(openSearch);
        searchKey.setFocusable(openSearch);
        searchKey.setFocusableInTouchMode(openSearch);
        if (!openSearch) {
            searchKey.setText("");
            searchKey.clearFocus();
        } else {
            searchKey.requestFocus();
        }
        searchKey.setCursorVisible(openSearch);
    }

    private void hideSearch() {
        setSearchMode(false);
        // The bar grows from its current width back to the full screen width, and the title slides
        // back to translation 0.
        ValueAnimator searchBarWidth = ValueAnimator.ofInt(searchBarLayout.getWidth(), screenWidth);
        searchBarWidth.setDuration(200);
        searchBarWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int length = (Integer) animation.getAnimatedValue();
                searchBarLayout.setLayoutParams(new LinearLayout.LayoutParams(length,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });

        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(conversationScreen, "translationY",
                new float[] {
                    0f
                });
        titleAnimator.setDuration(200);

        // Unlike showSearch, a fresh set is built on every call, with its own end listener.
        final AnimatorSet hideSet = new AnimatorSet();
        hideSet.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.linear_interpolator));
        hideSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Undoes the enlarged height set in showSearch once the screen is back in place;
                // the view visibility resets are posted to run after this callback.
                conversationScreen.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        clearText.setVisibility(View.INVISIBLE);
                        letterBar.setVisibility(View.VISIBLE);
                        searchBarShadow.setVisibility(View.GONE);
                        listBackground.setVisibility(View.GONE);
                        cancelSearchView.setVisibility(View.GONE);
                    }
                };
                handler.post(runnable);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // The backdrop fades from 0.6 to 0 only when the field is empty; otherwise only width and
        // position animate.
        if (TextUtils.isEmpty(searchKey.getText().toString())) {
            ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(listBackground, "alpha",
                    new float[] {
                            0.6f, 0f
                    });
            backgroundAlpha.setDuration(200);
            hideSet.play(searchBarWidth).with(titleAnimator).with(backgroundAlpha);
        } else {
            hideSet.play(searchBarWidth).with(titleAnimator);
        }

        Runnable starter = new Runnable() {
            @Override
            public void run() {
                hideSet.start();
            }
        };

        handler.post(starter);

        searching = false;
    }

    /**
     * Stores each item's index and marks it as a section start when it is first or its header
     * letter differs from the previous one; for example, header letters A, A, B give positions 0,
     * 1, 2 and flags true, false, true.
     */
    private void updateSectionHeaders(List<CountryItem> list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            CountryItem country = list.get(i);
            country.mPositionForListView = i;
            if (i == 0) {
                list.get(i).mIsNeedShowHeader = true;
            } else if (country.mHeaderLetter.equals(list.get(i - 1).mHeaderLetter)) {
                list.get(i).mIsNeedShowHeader = false;
            } else {
                list.get(i).mIsNeedShowHeader = true;
            }
        }
    }

    /**
     * Because the list is sorted, the first item with the letter holds that section's start
     * position; -1 is returned when no item has the letter.
     */
    private int getPositionForLetter(String letter) {
        for (CountryItem item : countries) {
            if (item.mHeaderLetter.equals(letter)) {
                return item.mPositionForListView;
            }
        }

        return -1;

    }

    /**
     * Back and item picks both end here with result code RESULT_FIRST_USER, so the caller tells a
     * cancel apart only by the null "country" extra.
     */
    private void finishWithCountry(CountryItem country) {
        selectedCountry = country;
        Intent data = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("country", selectedCountry);
        data.putExtras(b);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    private void showSearchResults(List<CountryItem> countryList) {
        // A null list (empty key) keeps the previous results adapter.
        if (countryList == null) {
            return;
        }
        CountryAdapter searchAdapter = new CountryAdapter(this, getLayoutInflater(),
                countryList);
        searchResultList.setAdapter(searchAdapter);
    }

    /**
     * Runs on the filter task's worker thread with a key already upper-cased there, so a key typed
     * in lower case still passes the [A-Z]* test below.
     */
    private List<CountryItem> filterCountries(String key) {
        List<CountryItem> countryList = null;
        if (TextUtils.isEmpty(key)) {
            return countryList;
        }
        countryList = new ArrayList<CountryItem>();

        // In a Chinese locale a key made only of letters, such as "ZG", is matched as pinyin.
        // Other keys in that locale are plain substrings of the name, as in the next branch.
        if (SyncUtils.getLanguage().startsWith("zh") && key.matches("[A-Z]*")) {
            countryList = filterBySpell(key);
        } else if (SyncUtils.getLanguage().startsWith("zh")) {
            // filter by Chinese
            for (CountryItem country : countries) {
                if (country.mCountryName.contains(key)) {
                    countryList.add(country);
                }

            }
        } else {
            // Outside a Chinese locale, a key matches when it is a substring of the upper-cased
            // name or a prefix of mSpell.
            for (CountryItem country : countries) {
                if (country.mCountryName.toUpperCase().contains(key)
                        || country.mSpell.startsWith(key)) {
                    countryList.add(country);
                }
            }
        }

        return countryList;
    }

    private void showSearchPanel() {
        clearText.setVisibility(View.VISIBLE);
        listBackground.setVisibility(View.GONE);
        letterBar.setVisibility(View.GONE);
        sectionListView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);

    }

    private void showDefaultList() {
        clearText.setVisibility(View.GONE);
        listBackground.setVisibility(View.VISIBLE);
        letterBar.setVisibility(View.VISIBLE);
        sectionListView.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
    }

    private void hideKeyboard(View view) {
        SyncUtils.hideSoftInput(this, view);
    }

    private void showKeyboard(View view) {
        SyncUtils.showSoftInput(this, view);
    }

    /**
     * A country is kept when its mSpell starts with the key or matchesPinyin accepts it.
     */
    private List<CountryItem> filterBySpell(String key) {
        List<CountryItem> filteredCountries = new ArrayList<CountryItem>();

        for (CountryItem country : countries) {
            if (country.mSpell.startsWith(key) || matchesPinyin(country, key)) {
                filteredCountries.add(country);
            }
        }
        return filteredCountries;
    }

    // Matches the key against prefixes of the consecutive pinyin syllables of the name,
    // stepping back in the key when a syllable boundary is reached early.
    public static boolean matchesPinyin(CountryItem item, String charSequence) {
        // Syllables are split on spaces; each preallocated row of 10 is replaced by that
        // syllable's own char array.
        String[] pinyinStr = item.mSortPinyinName.split(" ");
        char[][] pinyin = new char[pinyinStr.length][10];
        for (int i = 0; i < pinyinStr.length; i++) {
            pinyin[i] = pinyinStr[i].toCharArray();
        }

        char[] charSeq = charSequence.toCharArray();
        int pinyinElementLen = pinyin.length;
        // resetIndex is the position in the key, i the current syllable and pinyinStrLen the
        // position inside that syllable.
        int resetIndex = 0;
        int i = 0;
        outer:
        while (true) {
            int pinyinStrLen = 0;
            while (resetIndex < charSeq.length && i < pinyinElementLen) {
                // Trace with syllables ZHONG GUO and key ZG: Z matches, G misses H, i moves to GUO
                // whose initial is G, and the key is used up, so the result is true; key GUO also
                // matches, starting from the second syllable.
                if (pinyinStrLen < pinyin[i].length && charSeq[resetIndex] == pinyin[i][pinyinStrLen]) {
                    resetIndex++;
                    pinyinStrLen++;
                    continue;
                }
                // A miss on the last syllable cannot move on, so the key fails.
                if (i == pinyinElementLen - 1) {
                    return false;
                }
                i++;
                if (charSeq[resetIndex] != pinyin[i][0]) {
                    // At the start of the key, the outer loop restarts against the new syllable
                    // with pinyinStrLen reset to 0.
                    if (resetIndex <= 0) {
                        continue outer;
                    }
                    while (--resetIndex >= 0 && charSeq[resetIndex] != pinyin[i][0]) {
                    }
                    // No earlier key character equals the new syllable's initial, so the syllable
                    // after it is tried from the start of the key.
                    if (resetIndex < 0) {
                        i++;
                        resetIndex = 0;
                        continue outer;
                    }
                }
                resetIndex++;
                pinyinStrLen = 1;
            }
            // True only when every key character was consumed.
            return resetIndex == charSeq.length;
        }
    }

    private class LetterChangeListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Maps the touched letter to its section start and scrolls the sectioned list there.
            int position = getPositionForLetter(s);


            sectionListView.setSelection(position);
        }

    }

    /**
     * Filtering runs in doInBackground on a worker thread, and the result is installed on the main
     * thread in onPostExecute.
     */
    private class CountryFilterTask extends AsyncTask<String, Void, List<CountryItem>> {

        @Override
        protected List<CountryItem> doInBackground(String... params) {
            return filter(params);
        }

        protected List<CountryItem> filter(String... params) {
            List<CountryItem> keys = null;
            String key = params[0];
            // A null or empty key yields null, which showSearchResults ignores.
            if (key != null && key.length() > 0) {
                keys = filterCountries(key.toUpperCase());
            }
            return keys;
        }

        @Override
        protected void onPostExecute(List<CountryItem> result) {
            showResults(result);
        }

        protected void showResults(List<CountryItem> result) {
            super.onPostExecute(result);
            showSearchResults(result);
        }
    }

    private class ConfigChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any configuration change closes the picker instead of rebuilding it.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                ChooseCountryActivity.this.finish();
            }
        }

    }

}
