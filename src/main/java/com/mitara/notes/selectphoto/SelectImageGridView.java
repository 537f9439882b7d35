/*
 * A grid of image thumbnails loaded from file paths through Universal Image Loader. Each cell has
 * a mask button that toggles selection and a separate button that reports a click by position. The
 * selection is a list of paths capped at nine. The owner can set it, and it is reported back
 * through the listener after each toggle. Setting the data or the selection refreshes the adapter.
 */
package com.mitara.notes.selectphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.notes.base.R;

import java.util.ArrayList;
import java.util.List;

public class SelectImageGridView extends GridView {
    private OnImageItemClickListener itemClickListener;

    /**
     * onItemClick comes from a cell's enlarge button; onSelectionChanged follows every mask tap
     * and receives the live selection list.
     */
    public interface OnImageItemClickListener {
        void onItemClick(int position);
        void onSelectionChanged(List<String> images);
    }

    private ImageAdapter adapter;
    private List<String> dataSource = new ArrayList<String>();
    private List<String> selectedPaths = new ArrayList<String>();
    /**
     * Built once in init and shown each time a tap hits the limit.
     */
    private Toast limitToast;

    public SelectImageGridView(Context context) {
        super(context);
        init(context);
    }

    public SelectImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SelectImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        adapter = new ImageAdapter();
        setAdapter(adapter);
        // The message is formatted with 9, the same cap the mask handler checks.
        String limitationText = context.getString(R.string.max_select_limitation, Integer.valueOf(9));
        limitToast = Toast.makeText(context.getApplicationContext(), limitationText, Toast.LENGTH_SHORT);
    }

    public List<String> getDataSource() {
        return dataSource;
    }

    /**
     * The list reference is stored as is; cached item views are kept and rebound by position.
     */
    public void setDataSource(List<String> newData) {
        this.dataSource = newData;
        adapter.notifyDataSetChanged();
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Stores the caller's list itself, so mask taps add to and remove from that list directly.
     */
    public void setSelectImagePath(List<String> path) {
        selectedPaths = path;
        adapter.notifyDataSetChanged();
    }

    public class ImageAdapter  extends BaseAdapter {
        /**
         * Highest position inflated so far. The views list holds the view for position i at
         * index i, with null at positions that have not been inflated yet.
         */
        private int maxInflatedPosition = -1;
        List<View> views = new ArrayList<View>();
        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // Item views are inflated once per position and cached in views.
            if (position <= maxInflatedPosition && views.get(position) != null)  {
                holder = (ViewHolder) views.get(position).getTag();
                view = views.get(position);
            } else {
                maxInflatedPosition = Math.max(maxInflatedPosition, position);
                LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext());
                view = inflater.inflate(R.layout.images_adapter_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
                holder.maskButton = (ImageButton) view.findViewById(R.id.maskButton);
                holder.selectButton = (ImageButton) view.findViewById(R.id.selectImageEnlarge);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                view.setTag(holder);
                // Pads with nulls so set works when positions inflate out of order, e.g. inflating
                // position 5 into an empty list adds six nulls, then sets index 5.
                while (views.size() <= position) {
                    views.add(null);
                }
                views.set(position, view);
            }

            final String path = dataSource.get(position);
            // Recomputed on each bind, since a cached view may still show the state from an
            // earlier selection list.
            holder.checkBox.setChecked(selectedPaths.contains(path));

            ImageLoader.getInstance().displayImage("file://" + path, holder.imageView);

            // Listeners are reattached on every bind, so each one captures this call's position
            // and path.
            holder.selectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            holder.maskButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = holder.checkBox;
                    // When unchecked, the path is added only while fewer than nine are selected;
                    // at nine the box stays unchecked and the toast shows. When checked, the path
                    // is removed. The listener is told in every case, including a refused add.
                    if (!box.isChecked()) {
                        if (selectedPaths.size() < 9) {
                            selectedPaths.add(path);
                            box.setChecked(true);
                        } else {
                            box.setChecked(false);
                            limitToast.show();
                        }
                    } else {
                        selectedPaths.remove(path);
                        box.setChecked(false);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onSelectionChanged(selectedPaths);
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView imageView;
            ImageButton maskButton;
            ImageButton selectButton;
            CheckBox checkBox;
        }
    }

}
