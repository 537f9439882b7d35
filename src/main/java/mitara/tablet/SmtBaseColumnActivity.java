/*
 * Sets up an activity whose content is a TabletLayout, unless skipLayout is true. A subclass may
 * supply the layout through createTabletLayout; otherwise a plain one is built. The activity's
 * flags are added, the layout is built and set as content, and then the search bar, navigation
 * list and column groups are cached for subclasses. Clicks on the layout's setting bar arrive
 * through the SettingsBarListener methods, which a concrete subclass finishes.
 */
package mitara.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.mitara.internal.R;

import mitara.tablet.widget.SearchBar;

public abstract class SmtBaseColumnActivity extends Activity implements TabletLayout.SettingsBarListener {

	private boolean skipLayout = false;
	private TabletLayout tabletLayout;

	/**
	 * Package-level view references filled by bindViews; they stay null until onCreate has set the
	 * tablet layout as content.
	 */
	ViewGroup firstColumn, secondColumn, thirdColumn;
	SearchBar searchBar;
	ListView navigationList;
	/**
	 * The default {@link TabletLayout} flags.
     */
	private int columnFlags = 0x0;

	/**
	 * findViewById searches the activity's content view, so this only finds the views after
	 * setContentView has run.
	 */
	private void bindViews() {
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		navigationList = (ListView) findViewById(R.id.navigation_list);
		firstColumn = (ViewGroup) findViewById(R.id.first_column);
		secondColumn = (ViewGroup) findViewById(R.id.second_column);
		thirdColumn = (ViewGroup) findViewById(R.id.third_column);
	}
	/**
	 * Create TabletLayout when onCreate to customize
	 */
	protected TabletLayout createTabletLayout() {
		// Returning null makes onCreate build a default TabletLayout.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (skipLayout) {
			return;
		}
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabletLayout = createTabletLayout();
		if (tabletLayout == null) {
			tabletLayout = new TabletLayout(this);
		}
		// Flags must be added before buildLayout, which is where the layout reads them to choose
		// columns and bars.
		tabletLayout.addFlags(columnFlags);
		tabletLayout.buildLayout();
		setContentView(tabletLayout);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (skipLayout) {
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (skipLayout) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (skipLayout) {
			return;
		}
	}

	/**
	 * Empty by default; the add, delete and more callbacks of the interface are left to concrete
	 * subclasses.
	 */
	@Override
	public void onSettingBtnClicked(View btn) {
	}

	
}
