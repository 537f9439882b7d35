/*
 * Shows a folder's images full screen in a pager and lets the user tick the current image into a
 * shared selection list, using a checkbox that the CheckBoxHolder supplies. show loads the folder,
 * jumps to a page and syncs the checkbox; page changes and checkbox taps then keep the checkbox
 * and the list in step. The list given to show is changed in place, so the caller sees additions
 * and removals. show needs onCreate and onViewCreated to have run, since it uses the adapter and
 * the pager.
 */
package com.mitara.notes.selectphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.mitara.notes.base.R;

import java.util.List;

public class ImageShowFragment extends AnimatorFragment {
    private CheckBoxHolder checkBoxHolder;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private ImageFolder folder;
    private List<String> selectedPaths;

    /**
     * Only this constructor sets the holder; the no-argument form, used when the system re-creates
     * the fragment, takes the activity as holder in onCreate.
     */
    public ImageShowFragment(CheckBoxHolder checkBoxHolder) {
        this.checkBoxHolder = checkBoxHolder;
    }

    public ImageShowFragment() {
    }

    public void show(int position, ImageFolder folder, List<String> selectedPaths) {
        checkBoxHolder.setPanelVisible(true);
        this.selectedPaths = selectedPaths;
        this.folder = folder;
        adapter.setFolder(folder);
        // Set without smooth scrolling, so the pager jumps straight to the tapped image.
        viewPager.setCurrentItem(position, false);
        String path = this.folder.images.get(position);
        checkBoxHolder.setChecked(this.selectedPaths.contains(path));
        viewPager.postInvalidate();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A holder set by the constructor is kept; otherwise the activity is used if it implements
        // the interface.
        if (checkBoxHolder == null && getActivity() instanceof CheckBoxHolder) {
            checkBoxHolder = (CheckBoxHolder) getActivity();
        }
        adapter = new PhotoPagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_show_fragment_layout, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (checkBoxHolder != null) {
            // The holder's panel is shown only while this fragment is visible.
            checkBoxHolder.setPanelVisible(!hidden);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.imageShowViewPager);
        viewPager.setAdapter(adapter);
        if (checkBoxHolder != null) {
            checkBoxHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    String path = folder.images.get(viewPager.getCurrentItem());
                    // isChecked already reports the state after the tap; with nine paths selected,
                    // a tap that checks the box is undone and nothing is added.
                    if (checkBox.isChecked()) {
                        // at most nine images can be selected
                        if (selectedPaths.size() >= 9) {
                            checkBox.setChecked(false);
                        } else {
                            selectedPaths.add(path);
                        }
                    } else {
                        selectedPaths.remove(path);
                    }
                }
            });
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-syncs the checkbox with the selection on each page the user lands on.
                String path = folder.images.get(position);
                checkBoxHolder.setChecked(selectedPaths.contains(path));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
