/*
 * Backs a list of promoted apps held in an AppConfig, drawing each row with icon, label,
 * description and one button that opens the app when its entry is marked installed and otherwise
 * fetches it. The constructor builds the AppConfig and reads the wifi-only flag once. setApps or
 * refresh then mark entries whose package has a launcher activity and record that activity's name,
 * which launchApp later turns into a component. The fetch path either hands off to
 * NetworkUtils.installApp or, by network type, starts a DownloadTask, asks first, or stores a
 * pending download.
 */
package com.draberen.moreapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.libmoreapps.R;
import com.draberen.moreapps.download.DownloadTask;
import com.draberen.moreapps.download.PendingDownloadStore;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private Context context;
	private AppConfig appInfos;
	/**
	 * Set only in the constructor, so a later change to the setting is seen only by a new adapter.
	 */
	private boolean wifiOnly;

	public AppListAdapter(Context context) {
		this(context, null);
	}

	public AppListAdapter(Context context, int[] exclude) {
		this.context = context;
		appInfos = new AppConfig(context, exclude);
		wifiOnly = NetworkUtils.isWifiOnly(context);
	}

	/**
	 * Nothing here calls notifyDataSetChanged, so callers must redraw the list themselves after
	 * this.
	 */
	public void refresh() {
		appInfos.clear();
		markInstalledApps();
		appInfos.setSelfPackage(context.getPackageName());
	}

	/**
	 * Compares every launcher activity with every entry. A match sets installed and the activity
	 * name, and unmatched entries are left as they were, so this never clears the flag. If a
	 * package has several launcher activities, the last one returned is the one kept.
	 */
	private void markInstalledApps() {
		Intent querysIntent = new Intent(Intent.ACTION_MAIN, null);
		querysIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pkManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pkManager
				.queryIntentActivities(querysIntent, 0);

		if (!resolveInfos.isEmpty()) {
			for (ResolveInfo info : resolveInfos) {
				String packageName = info.activityInfo.packageName;
				for (int i = 0; i < appInfos.size(); i++) {
					AppConfig.AppEntry entry = appInfos.get(i);
					if (packageName.equals(entry.packageName)) {
						appInfos.setActivityName(entry.packageName,
								info.activityInfo.name);
						entry.installed = true;
					}
				}
			}
		}
	}

	/**
	 * Returns true only when an entry with this package exists; null or empty names return false.
	 * Selecting looks up a launcher activity for that one package, and deselecting clears the
	 * stored activity name.
	 */
	public boolean setSelected(String packageName, boolean selected) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		for (int i = 0; i < appInfos.size(); i++) {
			AppConfig.AppEntry entry = appInfos.get(i);
			if (packageName.equals(entry.packageName)) {
				entry.installed = selected;
				if (entry.installed) {
					bindLauncherActivity(packageName);
				} else {
					appInfos.setActivityName(packageName, null);
				}
				return true;
			}
		}
		return false;
	}

	public void setApps(ArrayList<AppConfig.AppEntry> apps) {
		if (apps != null && apps.size() > 0) {
			appInfos.addAll(apps);
			markInstalledApps();
			appInfos.setSelfPackage(context.getPackageName());
		}
	}

	/**
	 * setPackage narrows the query to one package and the first match is kept. With no match the
	 * stored activity name stays as it was.
	 */
	private void bindLauncherActivity(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		Intent querysIntent = new Intent(Intent.ACTION_MAIN, null);
		querysIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		querysIntent.setPackage(packageName);
		PackageManager pkManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pkManager
				.queryIntentActivities(querysIntent, 0);

		if (!resolveInfos.isEmpty()) {
			for (ResolveInfo info : resolveInfos) {
				if (info.activityInfo.packageName.equals(packageName)) {
					appInfos.setActivityName(packageName, info.activityInfo.name);
					break;
				}
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. Any
	 * exception, such as a missing component, is swallowed, so the click does nothing.
	 */
	private void launchApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(appInfos.getComponent(packageName));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void downloadApp(final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		final String url = appInfos.getDownloadUrl(packageName);
		int networkType = NetworkUtils.getNetworkType(context);
		// A null URL, or a network type other than 0, 1 or 2, leaves the click with no effect.
		if (url != null) {
			// 1: download at once, 2: ask first, 0: no network, remember it for later
			if (networkType == 1) {
				(new DownloadTask(context)).start(packageName, url);
			} else if (networkType == 2) {
				showDownloadDialog(packageName, url);
			} else if (networkType == 0) {
				PendingDownloadStore.addPending(context, packageName, url);
				String message = context.getString(R.string.download_no_net);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The ContextThemeWrapper gives the dialog the device default light theme whatever the
	 * context's own theme is. Download starts the same DownloadTask as the immediate path; cancel
	 * only dismisses.
	 */
	private void showDownloadDialog(final String packageName, final String url) {
		(new AlertDialog.Builder(
				new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light)))
				.setTitle(context.getString(R.string.download_dialog_title))
				.setMessage(context.getString(R.string.download_dialog_message))
				.setNegativeButton(context
						.getString(R.string.download_dialog_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						context.getString(R.string.download_dialog_download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								(new DownloadTask(context)).start(packageName, url);
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay stable when the data changes.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the root layout_* attributes of the XML are not applied.
			convertView = inflater.inflate(R.layout.product_list_item, null);
		}

		// Position 0 is checked first, so a single row gets the top background. With three rows: 0
		// top, 1 middle, 2 bottom.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_top);
		} else if (position == appInfos.size() - 1) {
			convertView.setBackgroundResource(R.drawable.list_item_bottom);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_middle);
		}

		AppConfig.AppEntry entry = appInfos.get(position);
		if (entry != null) {
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.product_app_icon);
			// Only the icon view is null-checked; the name, description and button views must
			// exist in the layout.
			if (iconView != null) {
				iconView.setImageBitmap(entry.icon);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.product_app_name);
			nameView.setText(entry.label);
			TextView descriptionView = (TextView) convertView
					.findViewById(R.id.product_app_describe);
			descriptionView.setText(entry.description);

			Button operationButton = (Button) convertView
					.findViewById(R.id.product_app_operation);
			// A listener is set on every bind, replacing the one from the recycled view's earlier
			// entry.
			final String packageName = entry.packageName;
			if (entry.installed) {
				operationButton.setText(R.string.app_open_txt);
				operationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchApp(packageName);
					}
				});
			} else {
				operationButton.setText(R.string.app_install_txt);
				operationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (wifiOnly) {
							NetworkUtils.installApp(context, packageName);
						} else {
							downloadApp(packageName);
						}
					}
				});
			}
		}
		return convertView;
	}
}
