/*
 * Builds the app's prompts (rate, EULA, welcome, update, campaign and battery-settings dialogs) on
 * ChoiceDialogBuilder, wiring buttons to dismiss and sometimes to open a URL or a settings screen.
 * Whether a prompt appears comes from PreferenceStore flags: the remembering methods open a store
 * on the passed activity, read a key such as SHOW_RATE_APP, SHOW_EULA, SHOW_APP_UPDATED,
 * LAST_UPDATED or a caller's key, and write it back from a listener or before showing. Update and
 * campaign prompts first check NetworkChecker. Update checks and campaign lists go to AppManager
 * and CampaignLoader, which receive this manager when built.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.CampaignItem;
import dialog.ChoiceDialogBuilder;

public class AppDialogManager {

	/**
	 * Created in the constructor with a back-reference to this manager; only the four-argument
	 * showAppCampaign uses it, and only when online.
	 */
	private CampaignLoader campaign = null;

	private String appName;
	/**
	 * Built on the constructor's activity and exposed through the getter and setter; the show
	 * methods do not read it but open their own store on the activity passed to them.
	 */
	private PreferenceStore sharedPreferencesUtils;

	/**
	 * Used by checkForUpdates, which adds the activity's package name to the prompt texts.
	 */
	private AppManager updateChecker;

	public AppDialogManager(Activity activity, String appName) {
		this.campaign = new CampaignLoader(this);

		this.updateChecker = new AppManager(activity, this);
		this.appName = appName;

		this.sharedPreferencesUtils = new PreferenceStore(activity);
	}

	/**
	 * Reached only from showRateApp once the day counter matches; it still shows nothing once
	 * SHOW_RATE_APP is stored as false, and an absent key counts as true.
	 */
	private void showRateDialog(final Activity activity, int iconResId, String title, String message,
															final String urlToMarket, String positiveButton, String negativeButton) {
		// define custom settings
		final PreferenceStore prefs = new PreferenceStore(activity);
		final boolean showAgain = prefs.getBoolean("SHOW_RATE_APP", true);
		if (showAgain) {
			final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity,
					5, false);
			dialog.setIcon(iconResId);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.getNegativeButton(negativeButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CompoundButton checkbox = dialog.getCheckBox();
					// Only a ticked box writes, and then showLater is always false: ticking and
					// pressing either button hides the prompt for good, while an unticked press
					// leaves the flag as it was so the prompt can return.
					if (checkbox.isChecked()) {
						boolean showLater = !checkbox.isChecked();
						prefs.putBoolean("SHOW_RATE_APP", showLater);
					}
					dialog.dismiss();
				}
			});
			dialog.getPositiveButton(positiveButton)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CompoundButton checkbox = dialog.getCheckBox();
							if (checkbox.isChecked()) {
								boolean showLater = !checkbox.isChecked();
								prefs.putBoolean("SHOW_RATE_APP", showLater);
							}
							ActivityLauncher.callUrl(activity, urlToMarket);
							dialog.dismiss();
						}
					});

			dialog.show();
		}
	}

	/**
	 * Static, so it needs no manager instance. The message is picked by API level, with Android 11
	 * (R) and above getting one text and older versions another. The positive button opens this
	 * app's system details screen only if the app is not already exempt from battery
	 * optimizations.
	 */
	public static void showAppInfoBatteryDialog(final Activity activity, final int color) {
		final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity, 2, false);
		dialog.setIcon(DrawableIds.ic_info);
		dialog.setTitle(activity.getString(StringIds.warning));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			dialog.setMessage(activity.getString(StringIds.notification_battery_warning));
		} else {
			dialog.setMessage(activity.getString(StringIds.notification_battery_warning_api28To30));
		}
		dialog.getNegativeButton(activity.getString(StringIds.update_later)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getPositiveButton(activity.getString(StringIds.update_now)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					final String packageName = activity.getPackageName();
					PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
					// Already exempt: no screen is opened and the dialog just closes.
					if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				} catch (Exception e) {

				}

				// Placed after the try so the dialog closes whether the settings screen opened,
				// was skipped or threw.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Does nothing when offline; otherwise hands the prompt texts, URL and this activity's package
	 * name to AppManager.
	 */
	public void checkForUpdates(Activity activity, int iconResId, String title, String message, String url, String positiveButton, String negativeButton) {
		if (NetworkChecker.hasInternetConnection(activity)) {
			String packageName = activity.getPackageName();
			this.updateChecker.checkForNewAppVersion(activity, iconResId, title, message, url, positiveButton, negativeButton, packageName);
		}
	}

	public String getAppName() {
		return appName;
	}

	public PreferenceStore getSharedPreferencesUtils() {
		return sharedPreferencesUtils;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setSharedPreferencesUtils(PreferenceStore sharedPreferencesUtils) {
		this.sharedPreferencesUtils = sharedPreferencesUtils;
	}

	/**
	 * Shows a campaign only if its updated time in milliseconds is newer than LAST_UPDATED, which
	 * defaults to 0. Example: saved 1000 and item updated at 2000 gives a dialog and saves 2000;
	 * offering the same item again tests 2000 > 2000, which is false, so it stays hidden.
	 */
	public void showAppCampaign(final Activity activity, final CampaignItem campaignItem, String positiveButton, String negativeButton) {
		PreferenceStore prefs = new PreferenceStore(activity);
		if (NetworkChecker.hasInternetConnection(activity)) {
			long savedTime = prefs.getLong("LAST_UPDATED", 0);
			long updatedTime = campaignItem.getUpdated().getTime();
			if (updatedTime > savedTime) {
				final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity, 2, false);
				// The description is a format string with the app name as its one argument, e.g.
				// "Try %s" with name X gives "Try X".
				String message = String.format(campaignItem.getAppDescription(), campaignItem.getAppName());

				dialog.setIcon(campaignItem.getDrawable());
				dialog.setTitle(campaignItem.getAppName());
				dialog.setMessage(message);

				// Saved before the dialog is shown, so closing it either way marks this campaign
				// as seen.
				prefs.putLong("LAST_UPDATED", updatedTime);

				dialog.getNegativeButton(negativeButton).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getPositiveButton(positiveButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = campaignItem.getUrl();
						ActivityLauncher.callUrl(activity, url);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * Neither button changes SHOW_APP_UPDATED, so while the flag stays true and the device is
	 * online the dialog appears on every call.
	 */
	public void showAppUpdates(final Activity activity, int iconResId, String title, String message, String urlToMarket, String positiveButton, String negativeButton) {
		PreferenceStore prefs = new PreferenceStore(activity);
		if (NetworkChecker.hasInternetConnection(activity)) {
			boolean showDialog = prefs.getBoolean("SHOW_APP_UPDATED", true);
			if (showDialog) {
				final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity, 2, false);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.getNegativeButton(negativeButton).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getPositiveButton(positiveButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityLauncher.callUrl(activity, urlToMarket);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * Same checkbox rule as the rate dialog, keyed on SHOW_EULA; both buttons only record the
	 * checkbox and close.
	 */
	public void showEulaDialog(final Activity activity, int iconResId, String title, String message, String positiveButton, String negativeButton) {
		final PreferenceStore prefs = new PreferenceStore(activity);
		boolean showAgain = prefs.getBoolean("SHOW_EULA", true);
		if (showAgain) {
			final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity,
					5, false);
			dialog.setIcon(iconResId);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.getNegativeButton(negativeButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CompoundButton checkbox = dialog.getCheckBox();
					if (checkbox.isChecked()) {
						boolean showLater = !checkbox.isChecked();
						prefs.putBoolean("SHOW_EULA", showLater);
					}
					dialog.dismiss();
				}
			});
			dialog.getPositiveButton(positiveButton)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CompoundButton checkbox = dialog.getCheckBox();
							if (checkbox.isChecked()) {
								boolean showLater = !checkbox.isChecked();
								prefs.putBoolean("SHOW_EULA", showLater);
							}
							dialog.dismiss();
						}
					});

			dialog.show();
		}
	}

	/**
	 * Counts distinct days of use and offers the rate dialog when the count reaches
	 * numDaysToRateApp; calls on a day not later than LAST_DATE_ACCESS change nothing. Example
	 * with 3: the first call stores 1, the next two new days give 2 and 3, and on the following
	 * new day the count equals 3, the dialog is offered, and the count restarts at 0 and is raised
	 * to 1, so the offer recurs every third new day.
	 */
	public void showRateApp(Activity activity, int iconResId, final String title, final String message, final String rateUrl, final String positiveButton, final String negativeButton, int numDaysToRateApp) {
		final PreferenceStore prefs = new PreferenceStore(activity);

		int rateAppDaysCounter = prefs.getInt("RATE_APP_DAYS_COUNTER", 0);
		String lastDateChecked = prefs.getString("LAST_DATE_ACCESS", null);
		if (lastDateChecked != null) {
			boolean isTodayAfterDateChecked = DateUtils.isTodayAfterLastDateAccess(lastDateChecked);
			if (isTodayAfterDateChecked) {
				if (rateAppDaysCounter == numDaysToRateApp) {
					showRateDialog(activity, iconResId, title, message, rateUrl, positiveButton, negativeButton);

					rateAppDaysCounter = 0;
				}
				// Raised after a reset too, so the day the dialog appears counts as day 1 of the
				// next round.
				rateAppDaysCounter++;
				prefs.putString("LAST_DATE_ACCESS", DateUtils.getStringToday());
				prefs.putInt("RATE_APP_DAYS_COUNTER", rateAppDaysCounter);
			}
		} else {
			// First call ever: with no stored date, today becomes the reference and the count
			// starts at 1 without a dialog.
			rateAppDaysCounter++;
			prefs.putString("LAST_DATE_ACCESS", DateUtils.getStringToday());
			prefs.putInt("RATE_APP_DAYS_COUNTER", rateAppDaysCounter);
		}
	}

	/**
	 * The key is set to false only by the single positive button; if the dialog closes another way
	 * the key stays unwritten and the welcome shows again.
	 */
	public void showWelcomeDialog(final String prefKey, final Activity activity, int iconResId, String title, String message, String positiveButton, final int color) {
		final PreferenceStore prefs = new PreferenceStore(activity);
		boolean showAgain = prefs.getBoolean(prefKey, true);
		if (showAgain) {
			final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity,
					1, false);

			final LayoutInflater mInflater = LayoutInflater.from(activity);
			// Inflated without a parent and set as the dialog's custom title, with color as its
			// background and welcome_title as its text.
			View customTitleView = mInflater.inflate(LayoutIds.custom_dialog_title, null);

			LinearLayout dialogTitleBackground = customTitleView.findViewById(ViewIds.dialogTitleBackground);
			dialogTitleBackground.setBackgroundColor(color);

			TextView dialogTitle = customTitleView.findViewById(ViewIds.dialogTitle);
			dialogTitle.setText(activity.getString(StringIds.welcome_title));

			dialog.setCustomTitle(customTitleView);
			dialog.setIcon(iconResId);
			dialog.setTitle(title);
			dialog.setMessage(message);
			Button positive = dialog.getPositiveButton(positiveButton);
			positive.setTextColor(color);
			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prefs.putBoolean(prefKey, false);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Overload with built-in texts: same SHOW_APP_UPDATED gate, which neither button writes, and
	 * the positive button opens the URL AppStoreLauncher.getGooglePlayUrl builds from this app's
	 * package name.
	 */
	public void showAppUpdates(final Activity activity, int color) {
		PreferenceStore prefs = new PreferenceStore(activity);
		if (NetworkChecker.hasInternetConnection(activity)) {
			boolean showDialog = prefs.getBoolean("SHOW_APP_UPDATED", true);
			if (showDialog) {
				final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity, 2, false);

				final LayoutInflater mInflater = LayoutInflater.from(activity);
				View customTitleView = mInflater.inflate(LayoutIds.custom_dialog_title, null);

				LinearLayout dialogTitleBackground = customTitleView.findViewById(ViewIds.dialogTitleBackground);
				dialogTitleBackground.setBackgroundColor(color);

				TextView dialogTitle = customTitleView.findViewById(ViewIds.dialogTitle);
				dialogTitle.setText(activity.getString(StringIds.updates_available));

				dialog.setCustomTitle(customTitleView);
				dialog.setMessage(activity.getString(StringIds.updates_available_message));
				Button negativeButton = dialog.getNegativeButton(activity.getString(StringIds.update_later));
				// Both buttons get fixed black text; color only tints the title background.
				negativeButton.setTextColor(Color.BLACK);
				negativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button positiveButton = dialog.getPositiveButton(activity.getString(StringIds.update_now));
				positiveButton.setTextColor(Color.BLACK);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String googlePlayUrl = AppStoreLauncher.getGooglePlayUrl(activity.getPackageName());
						ActivityLauncher.callUrl(activity, googlePlayUrl);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * Same warning texts and buttons as showAppInfoBatteryDialog, but the positive button opens
	 * the app details screen without first checking battery-optimization status.
	 */
	public static void showEnableNotificationsDialog(final Activity activity, final int color) {
		final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity, 2, false);
		dialog.setIcon(DrawableIds.ic_info);
		dialog.setTitle(activity.getString(StringIds.warning));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			dialog.setMessage(activity.getString(StringIds.notification_battery_warning));
		} else {
			dialog.setMessage(activity.getString(StringIds.notification_battery_warning_api28To30));
		}

		dialog.getNegativeButton(activity.getString(StringIds.update_later)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getPositiveButton(activity.getString(StringIds.update_now)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.getPackageName();
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {

				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Leaves choosing and showing a campaign to CampaignLoader, and only when online.
	 */
	public void showAppCampaign(final Activity activity, String positiveButton, String negativeButton, String appName) {
		if (NetworkChecker.hasInternetConnection(activity)) {
			this.campaign.showAppCampaign(activity, positiveButton, negativeButton, appName);
		}
	}
}
