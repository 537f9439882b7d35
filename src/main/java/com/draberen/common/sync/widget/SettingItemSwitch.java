/*
 * A settings row that inflates a title, a summary, a count line, a progress bar and a custom
 * switch, and reads its initial state and title from styled attributes. Callers set a task id
 * before bind, which uses it to pick the title, then move the row between the syncing and idle
 * displays with showSyncing and setSummaryAndCount. Switch changes go to one
 * OnSwitchCheckedListener with this row as the source, and sync visibility callbacks enable or
 * disable the switch.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.accounts.AccountsActivity;
import com.draberen.common.sync.R;
import com.draberen.common.sync.SettingFragment;

import unnamed.SyncUtils;

public class SettingItemSwitch extends RelativeLayout implements SettingFragment.VisibilityListener{
	private final String tag = "SettingItemSwitch";
	private SmartisanSwitchEx mSwitch;
	private Context mContext;
	/**
	 * Held open from the constructor until bind recycles it, because bind reads the switchTitle
	 * attribute from it.
	 */
	private TypedArray typedArray;
	private TextView mSummary;
	private TextView mSync;
	private OnSwitchCheckedListener listener;
	private ProgressBar mProgressBar;
	/**
	 * Chooses the title in bind, so setTaskId must come before bind.
	 */
	private int taskId;

	public interface OnSwitchCheckedListener{
		public void onCheckedChanged2(SettingItemSwitch buttonView, boolean isChecked);
	}

	public SettingItemSwitch(Context context){
		super(context);
	}

	public SettingItemSwitch(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public SettingItemSwitch(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.common_setting_item_switch_layout, this, true);
		mContext = context;
		mSummary = (TextView)findViewById(R.id.item_summary);
		mSync = (TextView)findViewById(R.id.item_count);
		mSwitch =(SmartisanSwitchEx)findViewById(R.id.item_switch);
		mProgressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitch, defStyle, 0);
		mSwitch.setChecked(typedArray.getBoolean(R.styleable.SettingItemSwitch_isEnable, false));
		setClickable(false);
		setFocusable(false);
		// Touches delivered to the row itself, rather than taken by the switch child, are consumed
		// here so the row reacts to nothing but the switch.
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SyncUtils.log(tag, "mSwitch  onCheckedChanged:"+isChecked);
				if(null != listener){
					// Tags the inner switch with this row's view id before notifying, so the id
					// travels with the switch view.
					buttonView.setTag(getId());
					listener.onCheckedChanged2(SettingItemSwitch.this, isChecked);
				}
			}
		});
	}

	public void bind(String summary,String count,LinearLayout.LayoutParams para){
		TextView itemTitle = (TextView)findViewById(R.id.item_title);

		// A supplied LayoutParams replaces the title's layout, ellipsizes it at the end and hides
		// the count line; with null, the title layout and count visibility are left as they are.
		if(null != para){
			itemTitle.setLayoutParams(para);
			itemTitle.setEllipsize(TextUtils.TruncateAt.END);
			mSync.setVisibility(View.GONE);
		}
		String title = null;
		// the title depends on the task type
		switch(taskId){
			case 2:
				title = mContext.getString(R.string.calender);
				break;
			case 3:
				title = mContext.getString(R.string.note);
				break;

			case 8:
				title = typedArray.getText(R.styleable.SettingItemSwitch_switchTitle).toString();
				break;
		}

		itemTitle.setText(title);
		mSummary.setText(summary);
		mSync.setText(count);
		typedArray.recycle();
	}

	public void setButtonDrawable(int buttonDrawable){
		mSwitch.setButtonDrawable(buttonDrawable);
	}

	public void setSummary(CharSequence summary){
		mSummary.setVisibility(VISIBLE);
		mSummary.setText(summary);
	}

	public void setSummary(int resId){
		mSummary.setVisibility(VISIBLE);
		mSummary.setText(resId);
	}

	public void setTaskId(int taskId){
		this.taskId = taskId;
	}

	public int getTaskId(){
		return this.taskId;
	}

	public void setListener(AccountsActivity context, OnSwitchCheckedListener listener){
		this.listener = listener;
	}

	public void clearListener(){
		if(null != listener) listener = null;
	}

	public void setChecked(boolean isChecked){
		mSwitch.setChecked(isChecked);
	}

	/**
	 * Forwards only to the inner switch without calling super, so the row's own enabled state
	 * stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mSwitch.setEnabled(enabled);
	}

	public boolean isChecked(){
		return mSwitch.isChecked();
	}

	public void setSwitchEnable(boolean enabled)
	{
		setEnabled(enabled);
		mSwitch.setEnabled(enabled);
	}

	/**
	 * Acts only while the progress bar is GONE, so repeated calls don't reset the views; it swaps
	 * the summary for the spinner and puts the syncing text in the count line.
	 */
	public void showSyncing(){
		if(mProgressBar.getVisibility() == View.GONE){
			mSummary.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mSync.setText(mContext.getString(R.string.setting_is_syncing));
		}
	}

	/**
	 * Undoes showSyncing: shows the summary and count again and hides the spinner.
	 */
	public void setSummaryAndCount(String summary,String count){
		mSummary.setVisibility(View.VISIBLE);
		mSummary.setText(summary);
		mSync.setVisibility(View.VISIBLE);
		mSync.setText(count);
		mProgressBar.setVisibility(GONE);
	}

	@Override
	public void onVisibilityChanged(boolean isSyncing) {
		if(isSyncing){
			this.setSwitchEnable(false);
		}else{
			this.setSwitchEnable(true);
		}

	}
}
