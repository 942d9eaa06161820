/*
 * Shows AppInfo rows in a RecyclerView in one of three modes: a launch list, a whitelist with
 * checkboxes, or a close list. getItemViewType picks the mode once for the whole adapter,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the
 * inherited items list. Each holder reads its AppInfo back from items by adapter position when
 * tapped. Entries marked pinned are a call shortcut rather than an app: they show a phone icon,
 * and a tap opens a dialer.
 */
package br.com.quavedex.android.launcher.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.model.AppInfo;
import br.com.quavedex.android.launcher.monitor.LockMonitor;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.views.activities.PhoneCallActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListAdapter extends AppBaseAdapter {

	/**
	 * The default 0 is not one of the accepted types 1 to 3, so unless a constructor sets a valid
	 * type, the checkable flag decides the layout.
	 */
	private int viewType = 0;
	private boolean checkable;
	private Context context;
	Logger logger = Logger.getInstance();

	public AppListAdapter(Context context) {
		this.context = context;
	}

	public AppListAdapter(Context context, boolean checkable) {
		this.context = context;
		this.checkable = checkable;
	}

	public AppListAdapter(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
	}

	// A valid fixed view type wins, otherwise the checkable mode decides
	@Override
	public int getItemViewType(int position) {

		List<Integer> viewTypes = new ArrayList<>(Arrays.asList(1, 2, 3));

		// For example, a viewType of 3 returns 3 for every row, while a viewType of 0 with
		// checkable true returns 2.
		if (viewType != -1 && viewTypes.contains(viewType)) {
			return viewType;
		} else if (checkable) {
			return 2;
		} else {
			return 1;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Stays null only for types other than 1, 2 and 3, which getItemViewType never returns.
		RecyclerView.ViewHolder holder = null;

		switch (viewType) {
			case 1:
				holder = new SimpleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_app, viewGroup, false));
				break;
			case 2:
				holder = new CheckedHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_app_checked, viewGroup, false));
				break;
			case 3:
				holder = new CloseHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_app, viewGroup, false));
				break;
		}

		return holder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

		try {

			if (viewHolder instanceof SimpleHolder) {

				// items is declared as a list of Object, so this cast relies on only AppInfo
				// entries being added, as addApps does.
				final AppInfo appInfo = (AppInfo) items.get(position);

				final SimpleHolder holder = (SimpleHolder) viewHolder;
				try {

					holder.titleView.setText(appInfo.getLabel() + "");

					// A pinned entry gets the call icon and a blank subtitle, because it stands
					// for the phone shortcut rather than a package.
					if (!appInfo.getPinned()) {
						holder.subtitleView.setText(appInfo.getPackageName() + "");
						holder.iconView.setImageDrawable(appInfo.getIcon());
					} else {
						holder.iconView.setImageResource(R.drawable.ic_call_white_36dp);
						holder.subtitleView.setText("");
					}

				} catch (Exception e) {
					logger.logErrorWithTag("APP_PCK_ADAPTER", "Fail during app package simple view holder: " + e.getMessage());
				}

			} else if (viewHolder instanceof CheckedHolder) {

				final AppInfo appInfo = (AppInfo) items.get(position);

				final CheckedHolder holder = (CheckedHolder) viewHolder;
				try {

					// Recycled holders keep the listener of the row they last showed. Clearing it
					// first stops the setChecked below from writing this row's state into that
					// earlier AppInfo.
					holder.checkBox.setOnCheckedChangeListener(null);

					holder.titleView.setText(appInfo.getLabel() + "");
					holder.subtitleView.setText(appInfo.getPackageName() + "");
					holder.iconView.setImageDrawable(appInfo.getIcon());
					holder.checkBox.setChecked(appInfo.getWhiteListed());

					// This listener is the path by which a user toggle updates the AppInfo's
					// whitelist flag.
					holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							appInfo.setWhiteListed(isChecked);
						}
					});

					// Special apps hide the checkbox, so they cannot be toggled from the box
					// itself.
					holder.checkBox.setVisibility(appInfo.getSpecial() ? View.GONE : View.VISIBLE);

				} catch (Exception e) {
					logger.logErrorWithTag("APP_PCK_ADAPTER", "Fail during app package checked holder: " + e.getMessage());
				}

			} else if (viewHolder instanceof CloseHolder) {

				final AppInfo appInfo = (AppInfo) items.get(position);

				final CloseHolder holder = (CloseHolder) viewHolder;
				try {

					holder.titleView.setText(appInfo.getLabel() + "");

					if (!appInfo.getPinned()) {
						holder.subtitleView.setText(appInfo.getPackageName() + "");
						holder.iconView.setImageDrawable(appInfo.getIcon());
					} else {
						holder.iconView.setImageResource(R.drawable.ic_call_white_36dp);
						holder.subtitleView.setText("");
					}

				} catch (Exception e) {
					logger.logErrorWithTag("APP_PCK_ADAPTER", "Fail during app package close view holder: " + e.getMessage());
				}

			}

		} catch (Exception e) {
		}

	}

	/**
	 * A null or empty list changes nothing and sends no notification.
	 */
	public void addApps(ArrayList<AppInfo> apps) {
		if (apps != null && apps.size() > 0) {
			int size = items.size();
			items.addAll(apps);
			// size was read before addAll, so it is the first new index: 5 items plus 3 added
			// gives notifyItemRangeInserted(5, 3).
			notifyItemRangeInserted(size, apps.size());
		}
	}

	/**
	 * Launch-mode row: a tap opens the app through its launch intent, or opens a call screen for a
	 * pinned entry.
	 */
	public class SimpleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		View rootView;
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;

		public SimpleHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.rootView.setOnClickListener(this);
			initViews();
		}

		private void initViews() {
			titleView = rootView.findViewById(R.id.textAppTitle);
			subtitleView = rootView.findViewById(R.id.textAppSubtitle);
			iconView = rootView.findViewById(R.id.imageApp);
		}

		@Override
		public void onClick(View v) {
			try {

				// If the row is no longer bound, getAdapterPosition returns -1, get throws, and
				// the catch below logs the failure.
				final AppInfo appInfo = (AppInfo) items.get(getAdapterPosition());

				if (!appInfo.getPinned()) {

					// Packages with no launcher entry yield a null intent, so the tap is silently
					// ignored.
					Intent nextActivity = LauncherQuavedexApplication.getHomeScreenActivity().getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
					if (nextActivity != null) {
						logger.logInfoWithTag("APP_PCK_ADAPTER", "User clicked to open app: " + appInfo.getPackageName());
						LauncherQuavedexApplication.getHomeScreenActivity().startActivity(nextActivity);
					}

				} else {

					Intent intent;

					// The preference chooses the system dialer (true) or the app's own
					// PhoneCallActivity (false, the default when the preference is unset).
					if (LauncherPreferences.getInstance().getBoolean("__ANDROID_CALL_PATTERN__", false)) { //Check settings parameter before opening the pinned call icon

						intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"));
						// The static LockMonitor.blockDialer flag is raised before the dial screen
						// starts, in both branches.
						LockMonitor.blockDialer = true;
						context.startActivity(intent);

					} else {

						intent = new Intent(context, PhoneCallActivity.class);
						LockMonitor.blockDialer = true;
						context.startActivity(intent);

					}

				}


			} catch(Exception e) {
				logger.logErrorWithTag("APP_PCK_ADAPTER", "Fail to open app: " + e.getMessage());
			}
		}
	}

	/**
	 * Whitelist row: a tap toggles the checkbox, and a long press launches the app.
	 */
	public class CheckedHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		View rootView;
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;
		AppCompatCheckBox checkBox;

		public CheckedHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.rootView.setOnClickListener(this);
			this.rootView.setOnLongClickListener(this);
			initViews();
		}

		private void initViews() {
			titleView = rootView.findViewById(R.id.textAppTitle);
			subtitleView = rootView.findViewById(R.id.textAppSubtitle);
			iconView = rootView.findViewById(R.id.imageApp);
			checkBox = rootView.findViewById(R.id.checkBox);
		}

		@Override
		public void onClick(View v) {
			try {
				final AppInfo appInfo = (AppInfo) items.get(getAdapterPosition());
				// performClick toggles the box and fires the listener set in onBindViewHolder. The
				// next line then writes the same new state again directly.
				checkBox.performClick();
				appInfo.setWhiteListed(checkBox.isChecked());
			} catch(Exception e) {
			}
		}

		@Override
		public boolean onLongClick(View v) {

			try {

				final AppInfo appInfo = (AppInfo) items.get(getAdapterPosition());

				// Uses the home screen activity, not the adapter's context, to resolve and start
				// the launch intent.
				Intent nextActivity = LauncherQuavedexApplication.getHomeScreenActivity().getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
				if (nextActivity != null) {
					logger.logInfoWithTag("APP_PCK_ADAPTER", "User long clicked to open app: " + appInfo.getPackageName());
					LauncherQuavedexApplication.getHomeScreenActivity().startActivity(nextActivity);
				}

			} catch (Exception e) {
			}

			// Returning true consumes the long press, so the plain click does not also toggle the
			// checkbox.
			return true;
		}
	}

	/**
	 * Close-mode row: a tap asks AndroidHelper to close the app with the row's package name and
	 * label.
	 */
	public class CloseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		View rootView;
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;

		public CloseHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.rootView.setOnClickListener(this);
			initViews();
		}

		private void initViews() {
			titleView = rootView.findViewById(R.id.textAppTitle);
			subtitleView = rootView.findViewById(R.id.textAppSubtitle);
			iconView = rootView.findViewById(R.id.imageApp);
		}

		@Override
		public void onClick(View v) {

			try {
				final AppInfo appInfo = (AppInfo) items.get(getAdapterPosition());

				// The cast requires the adapter to have been built with an Activity context. Any
				// other context throws here, and the catch logs it.
				AndroidHelper.closeApp((Activity) context, appInfo.getPackageName(), appInfo.getLabel());

			} catch (Exception e) {
				logger.logErrorWithTag("APP_PCK_ADAPTER", "Fail to close app: " + e.getMessage());
			}

		}
	}

}
