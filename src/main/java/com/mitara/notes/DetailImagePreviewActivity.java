/*
 * Shows a swipeable full-screen preview of images passed as two parallel string lists, sources and
 * descriptions, starting at a given page. If either list is missing the activity finishes at once;
 * an empty source list leaves the pager without an adapter. The adapter inflates one page per
 * source and loads it through Universal Image Loader. A spinner shows while loading, a toast
 * reports failures, and the description and an "n/total" indicator are set only after a successful
 * load.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileUriUtils;
import unnamed.NotesStorage;

public class DetailImagePreviewActivity extends Activity {

    /**
     * Page positions index both lists, so imageDescriptions needs at least as many entries as
     * imageSources; otherwise a completed load would read past its end.
     */
    private ArrayList<String> imageSources;
    private ArrayList<String> imageDescriptions;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_note_image_pager);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        imageSources = intent.getStringArrayListExtra("com.mitara.notes.NotesActivity.image_infos_src");
        imageDescriptions = intent.getStringArrayListExtra("com.mitara.notes.NotesActivity.image_infos_des");
        if (imageSources == null || imageDescriptions == null) {
            finish();
            return;
        }
        // Defaults to the first page when the extra is absent.
        int currentItem = intent.getIntExtra("com.mitara.notes.NotesActivity.current_item", 0);
        if (imageSources.size() != 0) {
            ViewPager pager = (ViewPager) this.findViewById(R.id.detail_note_image_pager);
            pager.setAdapter(new ImagePagerAdapter());
            pager.setCurrentItem(currentItem);
            // Every callback is empty, so page changes trigger no extra work.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int flag) {
                }
            });
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the source list alone.
            return imageSources.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the inflated view itself, so removing it undoes addView in
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_pager_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.detail_note_image_pager_item_image);
            final TextView describeView = (TextView) view.findViewById(R.id.detail_note_image_pager_item_describe);
            final TextView indicateView = (TextView) view.findViewById(R.id.detail_note_image_indicate);
            final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.loading);
            final String path = imageSources.get(position).toString();
            // Plain file paths are resolved inside NotesStorage.ATTACH_FOLDER and converted with
            // FileUriUtils; any other string is parsed as a URI directly.
            Uri uri = NotesHelper.isFilePath(path) ? FileUriUtils.getUriForFile(container.getContext(), new File(NotesStorage.ATTACH_FOLDER, path)) : Uri.parse(path);
            ImageLoader.getInstance().displayImage(uri.toString(), imageView, new SimpleImageLoadingListener() {
            	
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            		String message = null;
            		// Failure types not listed here leave the message null for the toast.
            		switch (failReason.getType()) {
            			case IO_ERROR:
            				message = "Input/Output error";
            				break;
            			case DECODING_ERROR:
            				message = "Image can't be decoded";
            				break;
            			case NETWORK_DENIED:
            				message = "Downloads are denied";
            				break;
            			case OUT_OF_MEMORY:
            				message = "Out Of Memory error";
            				break;
            			case UNKNOWN:
            				message = "Unknown error";
            				break;
            		}
            		Toast.makeText(DetailImagePreviewActivity.this, message,
            				Toast.LENGTH_SHORT).show();
            		loadingView.setVisibility(View.GONE);

            	}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Example: a successful load at position 1 of three sources shows "2/3"; a
                    // failed page keeps its description and indicator empty.
                    describeView.setText(imageDescriptions.get(position));
                    String text = String.valueOf(position+1) + "/" + imageSources.size();
                    indicateView.setText(text);
                    loadingView.setVisibility(View.GONE);
                }
            });
            // Inserted at index 0 of the container; isViewFromObject matches pages by this
            // returned view.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }
}
