/*
 * Shows the picture list from the intent in a ViewPager, one ImageView per page, and lets the user
 * delete the current picture. The list is the only shared state: the adapter reads it live,
 * deletion edits it, and finish always returns it.
 */
package com.mitara.notes.widget.galleryview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitara.notes.base.R;

import java.util.ArrayList;

/**
 * Pages through the pictures chosen for a Weibo post (extra nine_pic, starting at select_id); the
 * delete button drops the current one. The remaining list goes back as nine_pic with RESULT_OK.
 */
public class ViewPagerActivity extends Activity {
    private ArrayList<String> pictures;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_view_pager);
        // A missing extra gives an empty list, so the adapter and the delete button never see
        // null.
        pictures = getIntent().getStringArrayListExtra("nine_pic");
        if (pictures == null) {
            pictures = new ArrayList<String>();
        }
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ViewPagerActivity.this);
                // Each entry is parsed as a URI string; pages are built on demand and removed when
                // the pager drops them.
                image.setImageURI(Uri.parse(pictures.get(position)));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
                // after a removal the pages show the shifted list rather than stale pictures.
                return POSITION_NONE;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("select_id", 0));
        findViewById(R.id.gallery_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = pager.getCurrentItem();
                // Guards the empty list, where the current item is 0 but there is nothing to
                // remove.
                if (current < pictures.size()) {
                    pictures.remove(current);
                    pager.getAdapter().notifyDataSetChanged();
                }
                // Deleting the last picture closes the screen, which sends back the empty list.
                if (pictures.isEmpty()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every way of finishing, including the back key, returns RESULT_OK with the list as it
        // now stands, so an unchanged list comes back as well.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("nine_pic", pictures));
        super.finish();
    }
}
