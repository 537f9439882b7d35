/*
 * Horizontal LinearLayout that, once buildLayout runs, inflates a three-column tablet screen into
 * itself. The first column holds a search bar and a navigation list, and the second and third
 * columns hold content. A bit mask of flags shapes the screen, and it must be set with addFlags
 * before buildLayout. At that point the flags decide the second column's width, whether the third
 * column shows, whether the setting bar and its buttons are inflated, and whether titled column
 * content is added. The getters give callers the views or ids to fill. With the titled flag, those
 * are the inner content parents. Setting-bar clicks are forwarded to the SettingsBarListener.
 */
package mitara.tablet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mitara.internal.R;

import mitara.tablet.widget.SearchBar;

public class TabletLayout extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Inflated from its stub by setupSettingBar; it stays null when neither flag 0x8 nor 0x10 was
	 * set, and the bar colour setters then do nothing.
	 */
	private View settingBar;
	private ViewGroup firstColumn, secondColumn, thirdColumn;
	private SearchBar searchBar;
	private ListView navigationList;
	private ImageView firstColumnShadow;
	private boolean laidOut;
	/**
	 * Bits used: 0x2 second and third columns, 0x4 titled columns, 0x8 setting bar, 0x10 setting
	 * bar with add, delete and more buttons.
	 */
	private int columnFlags = 0;
	private SettingsBarListener settingsBarListener;
	/**
	 * Starts as the setting-bar stub view and afterwards points at whichever view last replaced
	 * it.
	 */
	private View customSettingBar;

	/**
	 * Callbacks for the setting bar; onAddClicked, onDeleteClicked and onMoreClicked are only
	 * wired when flag 0x10 is set.
	 */
	public interface SettingsBarListener {
		public void onSettingBtnClicked(View settingBtn);

		public void onAddClicked();

		public void onDeleteClicked();

		public void onMoreClicked();
	}

	public TabletLayout(Context context) {
		this(context, null);
	}

	public TabletLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabletLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With flag 0x2, the second column gets weight 0 and a fixed width from resources, and the
	 * divider and third column are shown. Without it, the width becomes MATCH_PARENT and both are
	 * gone. The weight is left as the layout gave it.
	 */
	private void updateSecondColumn() {
		// flag 0x2: fixed-width second column with the third column shown
		if ((columnFlags & 2) == 2) {
			LinearLayout.LayoutParams secondParam = (LinearLayout.LayoutParams) secondColumn
					.getLayoutParams();
			secondParam.weight = 0;
			secondParam.width = (int) (getResources().getDimension(R.dimen.tablet_second_column_width));
			secondColumn.setLayoutParams(secondParam);
			findViewById(R.id.second_divider).setVisibility(View.VISIBLE);
			thirdColumn.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams secondParam = (LinearLayout.LayoutParams) secondColumn
					.getLayoutParams();
			secondParam.width = LayoutParams.MATCH_PARENT;
			secondColumn.setLayoutParams(secondParam);
			findViewById(R.id.second_divider).setVisibility(View.GONE);
			thirdColumn.setVisibility(View.GONE);
		}
	}

	private void setupSettingBar() {

		// A ViewStub can be inflated only once because it leaves the hierarchy, so the stub is
		// inflated only while no bar exists.
		if (this.settingBar == null) {
			final int id = R.id.setting_bar_stub;
			settingBar = ((ViewStub) findViewById(id)).inflate();
			RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) navigationList
					.getLayoutParams();
			// Puts the navigation list above the bar. This needs the list's parent to be a
			// RelativeLayout, since the params are cast to that type.
			listParams.addRule(RelativeLayout.ABOVE, settingBar.getId());
		}
		View settingBtn = settingBar.findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener must be set before the button is clicked, or this call throws a
				// NullPointerException.
				settingsBarListener.onSettingBtnClicked(v);

			}
		});

		// flag 0x10: add, delete and more buttons
		if ((columnFlags & 0x10) == 0x10) {
			bindSettingBarButtons();
		}
	}

	/**
	 * The third column's titled content is only inflated with flag 0x2. With 0x4 alone,
	 * getThirdColumnLayout then finds no third_content_parent and returns null.
	 */
	private void inflateTitledColumns() {
		inflater.inflate(R.layout.tablet_second_col_with_title_layout,
				secondColumn, true);
		if ((columnFlags & 2) == 2) {
			inflater.inflate(R.layout.tablet_third_col_with_title_layout,
					thirdColumn, true);
		}
	}

	/**
	 * The setting button moves from the centre to the end, centred vertically, so that the button
	 * group is visible beside it.
	 */
	private void bindSettingBarButtons() {
		View btns = settingBar.findViewById(R.id.setting_btns_layout);
		btns.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams settingBtnParams = (RelativeLayout.LayoutParams) settingBar
				.findViewById(R.id.setting_btn).getLayoutParams();
		settingBtnParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
		settingBtnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		settingBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

		btns.findViewById(R.id.add_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						settingsBarListener.onAddClicked();
					}
				});
		btns.findViewById(R.id.delete_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						settingsBarListener.onDeleteClicked();
					}
				});
		btns.findViewById(R.id.more_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						settingsBarListener.onMoreClicked();
					}
				});
	}

	public void buildLayout() {
		setMinimumHeight(minHeight);
		setMinimumWidth(minWidth);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating with this as root and attachToRoot true returns the root itself, so the
		// lookups below search this layout.
		final View tabletLayout = inflater.inflate(
				R.layout.tablet_columns_layout, this, true);

		searchBar = (SearchBar) tabletLayout.findViewById(R.id.search_bar);
		navigationList = (ListView) tabletLayout
				.findViewById(R.id.navigation_list);
		firstColumnShadow = (ImageView) tabletLayout
				.findViewById(R.id.first_column_shadow_iv);
		firstColumn = (ViewGroup) tabletLayout.findViewById(R.id.first_column);
		secondColumn = (ViewGroup) tabletLayout
				.findViewById(R.id.second_column);
		thirdColumn = (ViewGroup) tabletLayout.findViewById(R.id.third_column);
		// Runs after the column lookups because it changes the second and third columns' params
		// and visibility.
		updateSecondColumn();
		// flags 0x8 or 0x10: show the setting bar
		if ((columnFlags & 0x18) != 0) {
			setupSettingBar();
		}

		// flag 0x4: columns with titles
		if ((columnFlags & 4) == 4) {
			inflateTitledColumns();
		}
		// Marks that buildLayout has completed.
		laidOut = true;
	}

	/**
	 * Flags can only be added. Adding one after buildLayout leaves the built views unchanged but
	 * affects the getters, which read the flags each time. For example, adding 0x4 late makes
	 * getSecondColumnLayout look for a second_content_parent that was never inflated, so it
	 * returns null.
	 */
	public void addFlags(int flags) {
		columnFlags |= flags;
	}

	public int getFirstColumnLayoutId() {
		return R.id.first_column;
	}

	public ListView getNavigationListView() {
		return navigationList;
	}

	public SearchBar getSearchBarView() {
		return searchBar;
	}

	/**
	 * With flag 0x4, returns the content parent inside the inflated titled layout rather than the
	 * column itself.
	 */
	public ViewGroup getSecondColumnLayout() {
		if ((columnFlags & 4) == 4) {
			ViewGroup title = (ViewGroup) secondColumn
					.findViewById(R.id.second_content_parent);
			return title;
		}
		return secondColumn;
	}

	/**
	 * Id counterpart of getSecondColumnLayout, chosen by the same flag test.
	 */
	public int getSecondColumnLayoutId() {
		if ((columnFlags & 4) == 4) {
			return R.id.second_content_parent;
		}
		return R.id.second_column;
	}

	public View getSettingBar() {
		return settingBar;
	}

	public ViewGroup getThirdColumnLayout() {
		if ((columnFlags & 4) == 4) {
			ViewGroup title = (ViewGroup) thirdColumn
					.findViewById(R.id.third_content_parent);
			return title;
		}
		return thirdColumn;
	}

	public int getThirdColumnLayoutId() {
		if ((columnFlags & 4) == 4) {
			return R.id.third_content_parent;
		}
		return R.id.third_column;
	}

	private int minHeight, minWidth;

	/**
	 * Inflates against the stub's parent without attaching, so the new view gets layout params of
	 * that parent's type. The stub must still be present on the first call, which means flags 0x8
	 * and 0x10 were not used. Otherwise findViewById finds nothing and getParent fails.
	 */
	public void setCustomSettingBar(int resId) {
		if (customSettingBar == null) {
			customSettingBar = findViewById(R.id.setting_bar_stub);
		}
		ViewParent parent = customSettingBar.getParent();
		setCustomSettingBar(inflater.inflate(resId,
				(ViewGroup) parent, false));
	}

	/**
	 * Replaces the current bar at the same child index, reusing its layout params when it has any.
	 * Each call swaps out the view put in by the call before. The settingBar field is not updated,
	 * so the bar colour setters do not reach a custom bar.
	 */
	public void setCustomSettingBar(View v) {
		if (customSettingBar == null) {
			customSettingBar = findViewById(R.id.setting_bar_stub);
		}
		ViewParent parent = customSettingBar.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) parent;
			int index = viewGroup.indexOfChild(customSettingBar);
			// This removal skips the layout request; the addView below requests one anyway.
			viewGroup.removeViewInLayout(customSettingBar);

			ViewGroup.LayoutParams params = customSettingBar.getLayoutParams();
			if (params != null) {
				viewGroup.addView(v, index, params);
			} else {
				viewGroup.addView(v, index);
			}

			customSettingBar = v;
			// A view without an id gets settings_bar, because the list's ABOVE rule needs a real
			// id to point at.
			if (v.getId() == View.NO_ID) {
				customSettingBar.setId(R.id.settings_bar);
			}

			RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) navigationList
					.getLayoutParams();
			listParams.addRule(RelativeLayout.ABOVE, customSettingBar.getId());
		}
	}

	public void setDividerBackground(Drawable drawable) {
		// Both dividers are restyled, including the second one while it is hidden.
		findViewById(R.id.first_divider).setBackground(drawable);
		findViewById(R.id.second_divider).setBackground(drawable);
	}

	public void setDividerColor(int color) {
		findViewById(R.id.first_divider).setBackgroundColor(color);
		findViewById(R.id.second_divider).setBackgroundColor(color);
	}

	public void setFirstColumnBgColor(int color) {
		firstColumn.setBackgroundColor(color);
	}

	public void setFirstColumnBgColorResId(int resId) {
		firstColumn.setBackgroundResource(resId);
	}

	/**
	 * Does nothing before buildLayout has found both views. Showing the shadow switches the search
	 * bar to its background without a bottom line.
	 */
	public void setFirstColumnShadowVisible(boolean shown) {
		if (firstColumnShadow != null && searchBar != null) {
			firstColumnShadow.setVisibility(shown ? View.VISIBLE : View.GONE);
			searchBar
					.setBackgroundResource(shown ? R.drawable.search_bar_background_no_bottom_line
							: R.drawable.search_bar_background);
		}
	}

	public void setListAdapter(BaseAdapter adapter) {
		// Requires buildLayout first; before it, navigationList is null.
		navigationList.setAdapter(adapter);
	}

	public void setSearchBarListener(mitara.widget.SearchBar.ListenerAdapter listener) {
		searchBar.setListener(listener);
	}

	public void setSettingsBarBgColor(int color) {
		// Has no effect until setupSettingBar has inflated the bar.
		if (settingBar != null) {
			settingBar.setBackgroundColor(color);
		}
	}

	public void setSettingsBarBgColorResId(int resId) {
		if (settingBar != null) {
			settingBar.setBackgroundResource(resId);
		}
	}

	/**
	 * Must be set before any setting-bar click, since the click handlers call it without a null
	 * check.
	 */
	public void setSettingsBarListener(SettingsBarListener l) {
		this.settingsBarListener = l;
	}
}
