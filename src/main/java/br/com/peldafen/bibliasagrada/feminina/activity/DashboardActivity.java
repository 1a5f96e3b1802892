/*
 * Runs the app's home screen: a grid of feature icons that the user can reorder, plus the start-up
 * checks that run when the screen opens. Shared state lives mainly in the preference store from
 * getPrefs(). Helpers write keys such as tableNameStringDictionary or MISSION_SELECTED_ID and then
 * start another activity, so every write must come before its start call. onCreate runs several
 * steps in order: first-run extraction, launch counters, the campaign, redirect, rating and policy
 * checks, and the restore of a half-downloaded translation. It then calls setupDashboard to build
 * the grid. Content missing under dataDir/mp3 is downloaded by tasks shown behind a loading
 * dialog, and permission answers come back through onRequestPermissionsResult.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.DashboardGridAdapter;
import br.com.peldafen.bibliasagrada.feminina.adapter.DictionaryListAdapter;
import br.com.peldafen.bibliasagrada.feminina.async.AsyncLoadTask;
import br.com.peldafen.bibliasagrada.feminina.async.AutoHelpDownloadTask;
import br.com.peldafen.bibliasagrada.feminina.async.CampaignImageTask;
import br.com.peldafen.bibliasagrada.feminina.async.DictionaryDownloadTask;
import br.com.peldafen.bibliasagrada.feminina.async.FirstRunNotificationTask;
import br.com.peldafen.bibliasagrada.feminina.async.OnResumeTask;
import br.com.peldafen.bibliasagrada.feminina.async.ZipExtractTask;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.feminina.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.feminina.model.DictionaryItem;
import br.com.peldafen.bibliasagrada.feminina.model.ReadingItem;
import br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder;
import br.com.peldafen.bibliasagrada.feminina.repository.DictionaryDataSource;
import br.com.peldafen.bibliasagrada.feminina.util.TableHelper;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.peldafen.bibliasagrada.feminina.view.DynamicGridView;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ContextLocaleUtils;
import br.com.apps.utils.DateUtils;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.EmailUtils;
import br.com.apps.utils.IntentUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.LocaleUtils;
import br.com.apps.utils.LocationUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.PackageUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.ShareUtils;
import br.com.apps.utils.widget.AlertDialogBuilder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import dmax.dialog.SpotsDialog;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnRequestPermissionsResultCallback so that the location and notification requests
 * made below are answered in onRequestPermissionsResult. Both the API 23+ location flow and the
 * notification flow for newer Android versions depend on this callback.
 */
public class DashboardActivity extends BaseActivity
implements ActivityCompat.OnRequestPermissionsResultCallback
{

	/**
	 * Fully qualified class name, used as the log tag by the grid's drag listener.
	 */
	private static final String TAG = DashboardActivity.class.getName();

	// Task que extrai o arquivo zipado na primeira execução
	private ZipExtractTask extractTask;


	/**
	 * Localized labels for the grid icons. setupTitles refills them at the start of every
	 * buildDashboardGrid call, before any DashboardIcon is created from them. A language change
	 * therefore only shows up in the labels once the grid is built again.
	 */
	private String readBibleTitle, searchTitle, annotationsTitle,
			favoritesTitle, marksTitle, readingProgressTitle, translationsTitle,
			historicTitle, backupTitle, dailyBreadTitle, wordOfDayTitle,
			hymnsTitle, nearbyChurchesTitle, readingPlanTitle, gamesTitle,
			shareTitle, radioTitle, studiesTitle, colorTitle, mapsTitle,
			setupTitle, bibleSelfHelpTitle, suggestionsTitle, topicsTitle,
			rateUsTitle, languagesTitle;

	/**
	 * Dialog built by showColorPicker or onChangeTheme. The ColorPickListener in each method
	 * dismisses it through this field, so it must be assigned before a colour button can be
	 * tapped. That holds because create() runs before show() in both methods. Each new picker
	 * replaces the previous value.
	 */
	public AlertDialog colorPickerDialog;

	/**
	 * Title strip of the colour picker that is open at the moment. A pick paints it in the chosen
	 * colour just before the dialog closes, and each new picker overwrites this field.
	 */
	public LinearLayout colorPickTitleLayout;


	private ReadingItem selectedItem;

	private ReadingItem pendingItem;


	/**
	 * Starts with no reading item chosen and none pending.
	 */
	public DashboardActivity() {
		selectedItem = null;
		pendingItem = null;
	}
	
	/**
	 * The task fields below are each checked for null in onDestroy, which calls f(true) on each
	 * one that is set, inside its own try.
	 */
	private AutoHelpDownloadTask downloadTask;
	
	private AsyncLoadTask pendingTask;
	
	// Task que carrega a imagem da campanha
	private CampaignImageTask imageTask;

	/**
	 * Grid on the screen. buildDashboardGrid assigns it, and its listeners use it there;
	 * setupDashboard later uses it as the target of the topics prompt.
	 */
	private DynamicGridView dashboardGrid;

	/**
	 * Play in-app review client. onCreate creates it before any call to requestAppReview, which
	 * reads it without a null check.
	 */
	private ReviewManager reviewManager;

	/**
	 * Lists hymnals for the chosen language. A tap opens a hymnal or downloads it; a long press
	 * offers to remove a downloaded one after backing up its favourites.
	 */
	private void showHymnalDialog() {
		DataSeeder dataSeeder = new DataSeeder();

		// The device language, not the app's, gives the fallback. es and pt stay as they are, and
		// any other code, such as fr, becomes en.
		String language = Resources.getSystem().getConfiguration().locale.getLanguage();
		switch (language) {
			case "es":
				language = "es";
				break;
			case "pt":
				language = "pt";
				break;
			case "en":
			default:
				language = "en";
				break;
		}

		// A stored userlanguage takes priority over the device fallback. This value selects which
		// hymnals DataSeeder returns.
		final String userLanguage = getPrefs().getString("userlanguage", language);

		final List<DictionaryItem> hymnals = dataSeeder.getHymnals(this, userLanguage);

		if (userLanguage != null) {
			View view = View.inflate(this, R.layout.listview, null);
			ListView listview = (ListView) view.findViewById(R.id.listView);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = LayoutInflater.from(this);
			final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

			builder.setCustomTitle(titleView);

			LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
			dialogTitleBackground.setBackgroundColor(getTitleColor());

			TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
			dialogTitle.setText(getString(R.string.select_hymnal));

			// The dialog is created from the builder first, and the list view is then attached
			// with zero padding. The final alias hymnDialog lets both item listeners close it.
			AlertDialog dict = builder.create();
			final AlertDialog hymnDialog = dict;
			dict.setView(view, 0, 0, 0, 0);



			// When harpa-off is true, the hymnal whose name equals that fixed title is skipped.
			// copyTmp, not hymnals, backs the adapter, so the positions the listeners receive
			// index copyTmp. With harpa-off false, copyTmp holds every hymnal in its original
			// order.
			boolean harpaChristChecked = getPrefs().getBoolean("harpa-off", false);

			List<DictionaryItem> copyTmp;

			copyTmp = new ArrayList<>();

			for (DictionaryItem item : hymnals) {
				String title = item.getName();

				if (harpaChristChecked && title.equals("Harpa Crist??")) {
					continue;
				}

				copyTmp.add(item);
			}

			listview.setAdapter(new DictionaryListAdapter(this, R.id.bookId, R.layout.select_dictionary_defition_row_item, copyTmp));
			// A long press saves the table name as tableNameStringDictionary first, even when no
			// file exists and nothing else follows. It offers removal only when
			// dataDir/mp3/<table>.mp3 is present.
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final DictionaryItem selected = copyTmp.get(position);
					getPrefs().putString("tableNameStringDictionary", selected.getTableName());
					String pathname = getApplicationInfo().dataDir + "/mp3/" + selected.getTableName() + ".mp3";
					final File file = new File(pathname);

					if (file.exists()) {
						final View itemView = view;
						final int color = getThemeColor();
						AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
						final String yes = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.yes, getLocaleCode());
						final String no = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.no, getLocaleCode());
						final String warning = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.warning, getLocaleCode());
						final String wishRemoveStudy = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.wish_remove_hymn, getLocaleCode());
						final String studyRemoved = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.hym_successfuly_removed, getLocaleCode());

						LayoutInflater inflater = LayoutInflater.from(DashboardActivity.this);
						final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

						builder.setCustomTitle(titleView);

						LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
						dialogTitleBackground.setBackgroundColor(color);

						TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
						dialogTitle.setText(warning);

						builder.setCustomTitle(titleView);
						builder.setMessage(wishRemoveStudy);
						// The confirming yes label is set on the negative button and no on the
						// positive. In the calls after show(), getButton(-2) therefore colours yes
						// and getButton(-1) colours no; -1 and -2 are
						// DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
						builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Checks the file again because it may have been removed since the
								// long press. The favourites backup in updateDictionaryRecord runs
								// before the delete, because that method does nothing once the
								// file is gone. Its exceptions are caught here, so the delete
								// still happens.
								File file = new File(pathname);
								if (file.exists()) {

									try {
										String path = getApplicationInfo().dataDir + "/mp3/" + selected.getTableName() + ".mp3";
										File newFile = new File(path);
										updateDictionaryRecord(selected, file);

									} catch (Exception e) {
									}
									file.delete();
									// The row view captured at the long press gets its status
									// button reset to the download icon. The lookup can return
									// null when the row has no such button, and the null check
									// covers that.
									Button buttonStatus = (Button) itemView.findViewById(R.id.download_status);
									if (buttonStatus != null) {
										buttonStatus.setBackgroundResource(R.drawable.download);
									}
									MessageUtils.showMessage(DashboardActivity.this, studyRemoved);
								}
								try {
									// The hymnal list closes too, whether or not a file was
									// removed. Any error while dismissing it is ignored.
									if (hymnDialog != null && hymnDialog.isShowing()) {
										hymnDialog.dismiss();
									}
								} catch (Exception e) {
								}
							}
						}).setPositiveButton(no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						alert.getButton(-1).setTextColor(color);
						alert.getButton(-2).setTextColor(color);
					}

					// Returning true consumes the long press, so the click listener below does not
					// also fire for the same gesture.
					return true;
				}
			});
			// A tap closes the list first. The hymnal then opens through openDictionary if its mp3
			// is on disk, or is downloaded when a connection exists.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hymnDialog.dismiss();
					DictionaryItem selected = copyTmp.get(position);
					String pathname = getApplicationInfo().dataDir + "/mp3/" + selected.getTableName() + ".mp3";
					File file = new File(pathname);
					if (file.exists()) {
						openDictionary(copyTmp.get(position));
					} else {
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							// The download URL is server_base_url, or the base_url_server string
							// when the key is unset, followed by /hymns/, the table name and .jpg.
							// A table named h1 gives <base>/hymns/h1.jpg. The file check above
							// looks for the .mp3 name, and the task receives the .jpg name
							// together with the item.
							String url = getPrefs().getString("server_base_url", getString(R.string.base_url_server)).concat("/hymns/").concat(selected.getTableName()).concat(".jpg");
							// The loading dialog cannot be cancelled and is handed to
							// DictionaryDownloadTask. Nothing in this method closes it after
							// show().
							AlertDialog loadingDialog = new SpotsDialog.Builder()
									.setContext(DashboardActivity.this)
									.setMessage(getString(R.string.downloading_hymnbook_first_time))
									.setCancelable(false)
									.build();
							loadingDialog.show();
							DictionaryDownloadTask task = new DictionaryDownloadTask(DashboardActivity.this, url, loadingDialog, selected.getTableName().concat(".jpg"), selected);
							net.sjava.advancedasynctask.c.b(task, new String[]{""});
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
						
					}
				}
			});
			hymnDialog.show();
		}
	}
	
	/**
	 * Builds the five-star rating dialog from the contact e-mail, app name and subject resources.
	 * The app language, the title colour and the localized texts are then chained onto it through
	 * the library's short-named setters. Every caller in this class passes true for onlyIfNeeded.
	 */
	private void showRateDialog(boolean onlyIfNeeded) {
		String developerEmail = getString(R.string.email);
		String appName = getString(R.string.app_name);
		String rateSubJect = getString(R.string.email_subject);
		FiveStarsDialog dialog = new FiveStarsDialog(this, developerEmail, appName, rateSubJect);

		final int primaryColor = ContextCompat.getColor(this, R.color.theme_female);
		final int color = getTitleColor();
		// The body is two line breaks, the rating request, two more line breaks, then the closing
		// text.
		String rateMessageBody = "\n\n" + getString(R.string.rate_app_msg) +
				"\n\n" + getString(R.string.rate_msg);
		String locale = getLanguageCode();
		dialog.A(locale)
				.L(getString(R.string.rate_msg_title))
				.F(rateMessageBody)
				.y(false)
				.N(4)
				.M(color)
				.B(getString(R.string.five_star_message1))
				.C(getString(R.string.five_star_message2))
				.z(getString(R.string.ignore))
				.E(getString(R.string.remind_me_later))
				.I(getString(R.string.send_review))
				.H(getString(R.string.send_complaints));
		// onlyIfNeeded chooses between two display calls of the dialog; the other call passes 10.
		if (onlyIfNeeded) {
			dialog.Q();
		} else {
			dialog.P(10);
		}
	}

	/**
	 * Offers the missionary-journey maps. Each journey needs a connection and stores its label and
	 * a numeric id before MissionMapsActivity starts through startActivityWithAd.
	 */
	private void showMapsDialog() {
		View view = View.inflate(this, R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		builder.setCustomTitle(titleView);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.maps));

		AlertDialog dict = builder.create();
		final AlertDialog mapsDialog = dict;
		dict.setView(view, 0, 0, 0, 0);
		// Four rows, so a tap reports a position from 0 to 3.
		String[] items = new String[]{
				getString(R.string.first_missionary_journey),
				getString(R.string.seccond_missionary_journey),
				getString(R.string.third_missionary_journey),
				getString(R.string.journey_from_paul_to_rome)};
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, items));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, final View v, int which, long id) {
				// The list closes before any branch runs, including the branch that shows the
				// no-connection dialog.
				mapsDialog.dismiss();
				String mission;
				Class<?> missionMapsClass = null;
				Intent missionMaps = null;
				// The stored MISSION_SELECTED_ID is the position plus one: tapping the third
				// journey (position 2) stores 3. MISSION_TITLE and the id are both written before
				// the start call.
				switch (which) {
					case 0:
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							mission = getString(R.string.first_missionary_journey);
							getPrefs().putString("MISSION_TITLE", mission);
							getPrefs().putInt("MISSION_SELECTED_ID", 1);
							missionMapsClass = MissionMapsActivity.class;
							missionMaps = new Intent(
									DashboardActivity.this, MissionMapsActivity.class);
							startActivityWithAd(missionMapsClass, getInterstitialAdId(), missionMaps);
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
						break;
					case 1:
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							mission = getString(R.string.seccond_missionary_journey);
							getPrefs().putString("MISSION_TITLE", mission);
							getPrefs().putInt("MISSION_SELECTED_ID", 2);
							missionMapsClass = MissionMapsActivity.class;
							missionMaps = new Intent(
									DashboardActivity.this, MissionMapsActivity.class);
							startActivityWithAd(missionMapsClass, getInterstitialAdId(), missionMaps);
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
						break;
					case 2:
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							mission = getString(R.string.third_missionary_journey);
							getPrefs().putString("MISSION_TITLE", mission);
							getPrefs().putInt("MISSION_SELECTED_ID", 3);
							missionMapsClass = MissionMapsActivity.class;
							missionMaps = new Intent(
									DashboardActivity.this, MissionMapsActivity.class);
							startActivityWithAd(missionMapsClass, getInterstitialAdId(), missionMaps);
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
						break;		
					case 3:
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							mission = getString(R.string.journey_from_paul_to_rome);
							getPrefs().putString("MISSION_TITLE", mission);
							getPrefs().putInt("MISSION_SELECTED_ID", 4);
							missionMapsClass = MissionMapsActivity.class;
							missionMaps = new Intent(
									DashboardActivity.this, MissionMapsActivity.class);
							startActivityWithAd(missionMapsClass, getInterstitialAdId(), missionMaps);
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
						break;
					case 4:
						if (!LocationUtils.isLocationEnabled(DashboardActivity.this)) {
							String msgTurnOnlocation = getString(R.string.attention);
							DialogUtils.showLocationDisabledDialog(DashboardActivity.this, getThemeColor(), msgTurnOnlocation, true);
							
						} else if (!NetworkUtils.isConnected(DashboardActivity.this)) {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
							
						} else {
							if (Build.VERSION.SDK_INT >= 23) {
							    if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							    	final int color = getThemeColor();
							    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
									final String ok = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.go_continue, getLocaleCode());
									final String not_now = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.not_now, getLocaleCode());
									final String warning = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.warning, getLocaleCode());
									final String wishRemoveStudy = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.request_permission_localization, getLocaleCode());
									final String studyRemoved = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.study_removed_successfuly, getLocaleCode());

									LayoutInflater inflater = LayoutInflater.from(DashboardActivity.this);
									final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

									builder.setCustomTitle(titleView);

									LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
									dialogTitleBackground.setBackgroundColor(color);

									TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
									dialogTitle.setText(warning);

									builder.setCustomTitle(titleView);
									builder.setMessage(wishRemoveStudy);
									builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) { 
									        ActivityCompat.requestPermissions(DashboardActivity.this,
							                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							                        locationRequestCode);
										}
									}).setNegativeButton(not_now, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog alert = builder.create();
									alert.show();
									alert.getButton(-1).setTextColor(color);
									alert.getButton(-2).setTextColor(color);
							    } else {
							    	openChurchSearchMap();
							    }
							} else {
								openChurchSearchMap();
							}
						}
					default:
						break;
				}				
			}
		});
		mapsDialog.show();
	}

	/**
	 * Checks run in a fixed order: location services, then connection, then, on API 23 and up, the
	 * fine-location grant. Each failed check shows its own dialog and stops. Without the grant, an
	 * explanation dialog lets the user request it, and the answer arrives in
	 * onRequestPermissionsResult under locationRequestCode.
	 */
	private void findNearbyChurches() {
		if (!LocationUtils.isLocationEnabled(DashboardActivity.this)) {
			String msg = getString(R.string.attention);
			DialogUtils.showLocationDisabledDialog(DashboardActivity.this, getThemeColor(), msg, true);			
		} else if (!NetworkUtils.isConnected(DashboardActivity.this)) {
			String connectionWithInternetRequiredMsg = getString(R.string.attention);
			DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);			
		} else {
			// Below API 23, permissions are granted at install, so the map opens straight away.
			if (Build.VERSION.SDK_INT >= 23) {
			    if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			    	final int color = getThemeColor();
			    	AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
					final String ok = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.go_continue, getLocaleCode());
					final String not_now = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.not_now, getLocaleCode());
					final String warning = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.warning, getLocaleCode());
					final String wishRemoveStudy = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.request_permission_localization, getLocaleCode());
					final String studyRemoved = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.study_removed_successfuly, getLocaleCode());

					LayoutInflater inflater = LayoutInflater.from(DashboardActivity.this);
					final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

					builder.setCustomTitle(titleView);

					LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
					dialogTitleBackground.setBackgroundColor(color);

					TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
					dialogTitle.setText(warning);

					builder.setCustomTitle(titleView);
					builder.setMessage(wishRemoveStudy);
					// Continue asks for ACCESS_FINE_LOCATION. The map opens later from
					// onRequestPermissionsResult, and only if the grant succeeds; Not now just
					// closes the dialog.
					builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { 
					        ActivityCompat.requestPermissions(DashboardActivity.this,
			                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
			                        locationRequestCode);
						}
					}).setNegativeButton(not_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					alert.getButton(-1).setTextColor(color);
					alert.getButton(-2).setTextColor(color);
			    } else {
			    	openChurchSearchMap();
			    }
			} else {
				openChurchSearchMap();
			}
		}
	}

	/**
	 * Shows 56 colour buttons that share one listener. The dialog theme follows isNightMode: dark
	 * in night mode, light otherwise.
	 */
	private void showColorPicker() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.color_picker, null);
		TextView title = (TextView) view.findViewById(R.id.gameTitle);
		title.setText(getString(R.string.choose_a_color));
		colorPickTitleLayout = (LinearLayout) view.findViewById(R.id.colorPickTitle);
		AlertDialog.Builder builder = null;
		
		// Wrapping the activity in a device-default dialog theme gives the picker a look
		// independent of the activity theme.
		if (isNightMode()) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog));
		}

		Button color1Btn = (Button) view.findViewById(R.id.color1Btn);
		Button color2Btn = (Button) view.findViewById(R.id.color2Btn);
		Button color3Btn = (Button) view.findViewById(R.id.color3Btn);
		Button color4Btn = (Button) view.findViewById(R.id.color4Btn);
		Button color5Btn = (Button) view.findViewById(R.id.color5Btn);
		Button color6Btn = (Button) view.findViewById(R.id.color6Btn);
		Button color7Btn = (Button) view.findViewById(R.id.color7Btn);
		Button color8Btn = (Button) view.findViewById(R.id.color8Btn);
		Button color9Btn = (Button) view.findViewById(R.id.color9Btn);
		Button color10Btn = (Button) view.findViewById(R.id.color10Btn);
		Button color11Btn = (Button) view.findViewById(R.id.color11Btn);
		Button color12Btn = (Button) view.findViewById(R.id.color12Btn);
		Button color13Btn = (Button) view.findViewById(R.id.color13Btn);
		Button color14Btn = (Button) view.findViewById(R.id.color14Btn);
		Button color15Btn = (Button) view.findViewById(R.id.color15Btn);
		Button color16Btn = (Button) view.findViewById(R.id.color16Btn);
		Button color17Btn = (Button) view.findViewById(R.id.color17Btn);
		Button color18Btn = (Button) view.findViewById(R.id.color18Btn);
		Button color19Btn = (Button) view.findViewById(R.id.color19Btn);
		Button color20Btn = (Button) view.findViewById(R.id.color20Btn);
		Button color21Btn = (Button) view.findViewById(R.id.color21Btn);
		Button color22Btn = (Button) view.findViewById(R.id.color22Btn);
		Button color23Btn = (Button) view.findViewById(R.id.color23Btn);
		Button color24Btn = (Button) view.findViewById(R.id.color24Btn);
		Button color25Btn = (Button) view.findViewById(R.id.color25Btn);
		Button color26Btn = (Button) view.findViewById(R.id.color26Btn);
		Button color27Btn = (Button) view.findViewById(R.id.color27Btn);
		Button color28Btn = (Button) view.findViewById(R.id.color28Btn);
		Button color29Btn = (Button) view.findViewById(R.id.color29Btn);
		Button color30Btn = (Button) view.findViewById(R.id.color30Btn);
		Button color31Btn = (Button) view.findViewById(R.id.color31Btn);
		Button color32Btn = (Button) view.findViewById(R.id.color32Btn);
		Button color33Btn = (Button) view.findViewById(R.id.color33Btn);
		Button color34Btn = (Button) view.findViewById(R.id.color34Btn);
		Button color35Btn = (Button) view.findViewById(R.id.color35Btn);
		Button color36Btn = (Button) view.findViewById(R.id.color36Btn);
		Button color37Btn = (Button) view.findViewById(R.id.color37Btn);
		Button color38Btn = (Button) view.findViewById(R.id.color38Btn);
		Button color39Btn = (Button) view.findViewById(R.id.color39Btn);
		Button color40Btn = (Button) view.findViewById(R.id.color40Btn);
		Button color41Btn = (Button) view.findViewById(R.id.color41Btn);
		Button color42Btn = (Button) view.findViewById(R.id.color42Btn);
		Button color43Btn = (Button) view.findViewById(R.id.color43Btn);
		Button color44Btn = (Button) view.findViewById(R.id.color44Btn);
		Button color45Btn = (Button) view.findViewById(R.id.color45Btn);
		Button color46Btn = (Button) view.findViewById(R.id.color46Btn);
		Button color47Btn = (Button) view.findViewById(R.id.color47Btn);
		Button color48Btn = (Button) view.findViewById(R.id.color48Btn);
		Button color49Btn = (Button) view.findViewById(R.id.color49Btn);
		Button color50Btn = (Button) view.findViewById(R.id.color50Btn);
		Button color51Btn = (Button) view.findViewById(R.id.color51Btn);
		Button color52Btn = (Button) view.findViewById(R.id.color52Btn);
		Button color53Btn = (Button) view.findViewById(R.id.color53Btn);
		Button color54Btn = (Button) view.findViewById(R.id.color54Btn);
		Button color55Btn = (Button) view.findViewById(R.id.color55Btn);
		Button color56Btn = (Button) view.findViewById(R.id.color56Btn);	
		
		// Takes the colour from the tapped button's background, which must be a ColorDrawable or
		// the cast throws. Whatever int the button is painted with is stored unchanged as
		// THEME_COLOR.
		class ColorPickListener implements View.OnClickListener {
			private LinearLayout lay;

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
			    Drawable background = btn.getBackground();
			    ColorDrawable buttonColor = (ColorDrawable) background;
			    int c = buttonColor.getColor();
				// The order is store, repaint the strip, close, then call onResume directly.
				// Calling onResume starts a fresh OnResumeTask, which reads the new THEME_COLOR
				// without the activity being paused.
				getPrefs().putInt("THEME_COLOR", c);				
				colorPickTitleLayout.setBackgroundColor(c);
				colorPickerDialog.dismiss();				
				DashboardActivity.this.onResume();				
			}
		}
		
		ColorPickListener listener = new ColorPickListener();
		color1Btn.setOnClickListener(listener);
		color2Btn.setOnClickListener(listener);
		color3Btn.setOnClickListener(listener);
		color4Btn.setOnClickListener(listener);
		color5Btn.setOnClickListener(listener);
		color6Btn.setOnClickListener(listener);
		color7Btn.setOnClickListener(listener);
		color8Btn.setOnClickListener(listener);
		color9Btn.setOnClickListener(listener);
		color10Btn.setOnClickListener(listener);
		color11Btn.setOnClickListener(listener);
		color12Btn.setOnClickListener(listener);
		color13Btn.setOnClickListener(listener);
		color14Btn.setOnClickListener(listener);
		color15Btn.setOnClickListener(listener);
		color16Btn.setOnClickListener(listener);
		color17Btn.setOnClickListener(listener);
		color18Btn.setOnClickListener(listener);
		color19Btn.setOnClickListener(listener);
		color20Btn.setOnClickListener(listener);
		color21Btn.setOnClickListener(listener);
		color22Btn.setOnClickListener(listener);
		color23Btn.setOnClickListener(listener);
		color24Btn.setOnClickListener(listener);
		color25Btn.setOnClickListener(listener);
		color26Btn.setOnClickListener(listener);
		color27Btn.setOnClickListener(listener);
		color28Btn.setOnClickListener(listener);
		color29Btn.setOnClickListener(listener);
		color30Btn.setOnClickListener(listener);
		color31Btn.setOnClickListener(listener);
		color32Btn.setOnClickListener(listener);
		color33Btn.setOnClickListener(listener);
		color34Btn.setOnClickListener(listener);
		color35Btn.setOnClickListener(listener);
		color36Btn.setOnClickListener(listener);
		color37Btn.setOnClickListener(listener);
		color38Btn.setOnClickListener(listener);
		color39Btn.setOnClickListener(listener);
		color40Btn.setOnClickListener(listener);
		color41Btn.setOnClickListener(listener);
		color42Btn.setOnClickListener(listener);
		color43Btn.setOnClickListener(listener);
		color44Btn.setOnClickListener(listener);
		color45Btn.setOnClickListener(listener);
		color46Btn.setOnClickListener(listener);
		color47Btn.setOnClickListener(listener);
		color48Btn.setOnClickListener(listener);
		color49Btn.setOnClickListener(listener);
		color50Btn.setOnClickListener(listener);
		color51Btn.setOnClickListener(listener);
		color52Btn.setOnClickListener(listener);
		color53Btn.setOnClickListener(listener);
		color54Btn.setOnClickListener(listener);
		color55Btn.setOnClickListener(listener);
		color56Btn.setOnClickListener(listener);

		builder.setView(view);

		colorPickerDialog = builder.create();
		getThemeColor();
		// The strip starts in getTitleColor(); onChangeTheme starts the same strip in
		// getThemeColor().
		colorPickTitleLayout.setBackgroundColor(getTitleColor());
		colorPickerDialog.show();		
	}	
	
	/**
	 * The radio needs a connection. With one, RadioActivity starts through startActivityWithAd
	 * with the slide transition; otherwise the no-connection dialog shows.
	 */
	private void openRadio() {
		if (!NetworkUtils.isConnected(this)) {
			String connectionWithInternetRequiredMsg = getString(R.string.attention);
			DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);	
		} else {
			Class<?> radioClass = RadioActivity.class;
			Intent radio = new Intent(DashboardActivity.this, RadioActivity.class);
			startActivityWithAd(radioClass, getInterstitialAdId(), radio);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	/**
	 * With fromAuto, the interstitial shows on every call. Otherwise numOfAccess counts calls and
	 * the ad shows on the fourth: stored values 0→1, 1→2 and 2→3 show nothing, then 3→4 passes the
	 * >3 test, shows the ad and stores 0 again.
	 */
	private void maybeShowAd(boolean fromAuto) {
		if (fromAuto) {
			br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showInterstitialAd(this);

		} else {
			int numOfDashboardAccess = getPrefs().getInt("numOfAccess", 0);
			numOfDashboardAccess++;
			getPrefs().putInt("numOfAccess", numOfDashboardAccess);

			if (numOfDashboardAccess > 3) {
				br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showInterstitialAd(this);
				getPrefs().putInt("numOfAccess", 0);			
			}
		}
	}

	/**
	 * Opens MainActivity at the saved BOOK_ID and CHAPTER_NUMBER, both defaulting to 1 and passed
	 * as string extras. Books 1–39 count as Old Testament and 40 onward as New Testament.
	 */
	private void openBible() {
		Hashtable<String, String> extras = new Hashtable<>();
		boolean isOtChecked = getPrefs().getBoolean("TRANSLATION_ONLY_OT", false);
		boolean isNtChecked = getPrefs().getBoolean("TRANSLATION_ONLY_NT", false);
		int bookId = getPrefs().getInt("BOOK_ID", 1);
		int chapterNumber = getPrefs().getInt("CHAPTER_NUMBER", 1);

		// With TRANSLATION_ONLY_OT set, book 45 becomes book 1, chapter 1. With
		// TRANSLATION_ONLY_NT set, book 10 becomes book 40, chapter 1. Only the book range is
		// checked, so a chapter is kept whenever its book fits.
		if (isOtChecked && bookId > 39) {
			bookId = 1;
			chapterNumber = 1;
		}
		if (isNtChecked && bookId < 40) {
			bookId = 40;
			chapterNumber = 1;
		}
		extras.put("BOOK_ID", Integer.toString(bookId));
		extras.put("CHAPTER_NUMBER", Integer.toString(chapterNumber));

		ActivityNavigator.startWithExtras(this, MainActivity.class, extras);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Unlike most helpers here, it leaves through startAndFinish.
	 */
	private void openReadingProgress() {
		ActivityNavigator.startAndFinish(this, ReadingProgressActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
	}

	/**
	 * Builds the icon list, then wires the grid: a drop saves the order, a long press starts
	 * editing, and a tap opens the matching feature. setupTitles runs first because every
	 * DashboardIcon below reads a title field.
	 */
	private void buildDashboardGrid(int colCount) {
		dashboardGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);

		setupTitles();

		final List<DashboardIcon> items = new ArrayList<DashboardIcon>();

		// The saved order is a colon-separated id list such as "3:1:2:"; split discards the
		// trailing empty piece, giving 3, 1, 2. Ids are compared as strings, so an unknown id adds
		// nothing and a repeated id adds its icon twice.
		String listOrder = getPrefs().getString("dashboard-icons-order", null);
		String[] idsArray = null;
		if (listOrder != null) {
			idsArray = listOrder.split(":");
		}

		if (listOrder != null) {
			int quantity = idsArray.length;

			for (String id : idsArray) {
				if (id.equals("1")) {
					items.add(new DashboardIcon(1, R.drawable.bible, readBibleTitle, false, 0));
				}

				if (id.equals("2")) {
					items.add(new DashboardIcon(2, R.drawable.search, searchTitle, false, 0));
				}

				if (id.equals("3")) {
					items.add(new DashboardIcon(3, R.drawable.add_to_annotations, annotationsTitle, false, 0));
				}

				if (id.equals("4")) {
					items.add(new DashboardIcon(4, R.drawable.favorites, favoritesTitle, false, 0));
				}

				if (id.equals("5")) {
					items.add(new DashboardIcon(5, R.drawable.highlights, marksTitle, false, 0));
				}

				if (id.equals("6")) {
					items.add(new DashboardIcon(6, R.drawable.reading_progress, readingProgressTitle, false, 0));
				}

				if (id.equals("7")) {
					items.add(new DashboardIcon(7, R.drawable.languages, translationsTitle, false, 1));
				}

				if (id.equals("8")) {
					items.add(new DashboardIcon(8, R.drawable.historic, historicTitle, false, 0));
				}

				if (id.equals("9")) {
					items.add(new DashboardIcon(9, R.drawable.backup, backupTitle, false, 0));
				}

				if (id.equals("10")) {
					items.add(new DashboardIcon(10, R.drawable.daily_bread, dailyBreadTitle, false, 1));
				}

				if (id.equals("11")) {
					items.add(new DashboardIcon(11, R.drawable.word_of_day, wordOfDayTitle, false, 1));
				}

				if (id.equals("12")) {
					items.add(new DashboardIcon(12, R.drawable.reading_plan, readingPlanTitle, false, 1));
				}

				if (id.equals("13")) {
					items.add(new DashboardIcon(13, R.drawable.setup, setupTitle, false, 0));
				}

				if (id.equals("14")) {
					items.add(new DashboardIcon(14, R.drawable.maps, mapsTitle, false, 0));
				}

				if (id.equals("15")) {
					items.add(new DashboardIcon(15, R.drawable.more_apps, suggestionsTitle, false, 1));
				}

				if (id.equals("16")) {
					items.add(new DashboardIcon(16, R.drawable.dictionary, studiesTitle, false, 0));
				}

				if (id.equals("17")) {
					String language = getLanguageCode();
					items.add(new DashboardIcon(17, R.drawable.hymn, hymnsTitle, false, 0));
				}

				if (id.equals("18")) {
					items.add(new DashboardIcon(18, R.drawable.radio, radioTitle, false, 0));
				}

				if (id.equals("19")) {
					items.add(new DashboardIcon(19, R.drawable.palette, colorTitle, false, 0));
				}

				if (id.equals("20")) {
					items.add(new DashboardIcon(20, R.drawable.biblie_topics, getString(R.string.topics), false, 0));
				}

				if (id.equals("21")) {
					items.add(new DashboardIcon(21, R.drawable.share_dashboard, shareTitle, false, 0));
				}

				if (id.equals("22")) {
					items.add(new DashboardIcon(22, R.drawable.change_languages, languagesTitle, false, 0));
				}

				if (id.equals("23")) {
					items.add(new DashboardIcon(23, R.drawable.helping_hand, bibleSelfHelpTitle, false, 0));
				}

				if (id.equals("24")) {
					items.add(new DashboardIcon(24, R.drawable.games, gamesTitle, false, 0));
				}

				if (id.equals("25")) {
					items.add(new DashboardIcon(25, R.drawable.app_of_the_day, rateUsTitle, false, 0));
				}

				if (id.equals("26")) {
					items.add(new DashboardIcon(26, R.drawable.church_0, nearbyChurchesTitle, false, 0));
				}
			}
		} else {
			// With no saved order, all 26 icons appear in id order, from 1 to 26.
			items.add(new DashboardIcon(1, R.drawable.bible, readBibleTitle, false, 0));
			items.add(new DashboardIcon(2, R.drawable.search, searchTitle, false, 0));
			items.add(new DashboardIcon(3, R.drawable.add_to_annotations, annotationsTitle, false, 0));
			items.add(new DashboardIcon(4, R.drawable.favorites, favoritesTitle, false, 0));
			items.add(new DashboardIcon(5, R.drawable.highlights, marksTitle, false, 0));
			items.add(new DashboardIcon(6, R.drawable.reading_progress, readingProgressTitle, false, 0));
			items.add(new DashboardIcon(7, R.drawable.languages, translationsTitle, false, 0));
			items.add(new DashboardIcon(8, R.drawable.historic, historicTitle, false, 0));
			items.add(new DashboardIcon(9, R.drawable.backup, backupTitle, false, 0));
			items.add(new DashboardIcon(10, R.drawable.daily_bread, dailyBreadTitle, false, 0));
			items.add(new DashboardIcon(11, R.drawable.word_of_day, wordOfDayTitle, false, 0));
			items.add(new DashboardIcon(12, R.drawable.reading_plan, readingPlanTitle, false, 0));
			items.add(new DashboardIcon(13, R.drawable.setup, setupTitle, false, 0));
			items.add(new DashboardIcon(14, R.drawable.maps, mapsTitle, false, 0));
			items.add(new DashboardIcon(15, R.drawable.more_apps, suggestionsTitle, false, 0));
			items.add(new DashboardIcon(16, R.drawable.dictionary, studiesTitle, false, 0));
			String language = getLanguageCode();
			items.add(new DashboardIcon(17, R.drawable.hymn, hymnsTitle, false, 0));
			items.add(new DashboardIcon(18, R.drawable.radio, radioTitle, false, 0));
			items.add(new DashboardIcon(19, R.drawable.palette, colorTitle, false, 0));
			items.add(new DashboardIcon(20, R.drawable.biblie_topics, topicsTitle, false, 0));
			items.add(new DashboardIcon(21, R.drawable.share_dashboard, shareTitle, false, 0));
			items.add(new DashboardIcon(22, R.drawable.change_languages, languagesTitle, false, 0));
			items.add(new DashboardIcon(23, R.drawable.helping_hand, bibleSelfHelpTitle, false, 0));
			items.add(new DashboardIcon(24, R.drawable.games, gamesTitle, false, 0));
			items.add(new DashboardIcon(25, R.drawable.app_of_the_day, rateUsTitle, false, 0));
			items.add(new DashboardIcon(26, R.drawable.church_0, nearbyChurchesTitle, false, 0));
		}
		
		// In night mode a fixed -1 replaces the theme colour; DashboardGridAdapter decides what it
		// means.
		int color = -1;
		
		if (!isNightMode()) {
			color = getThemeColor();
		}
		
		// If the layout holds no grid and findViewById returned null, the grid layout is set again
		// and the lookup repeated before the adapter is attached.
		if (dashboardGrid == null) {
			setContentView(R.layout.activity_grid);
			dashboardGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
		}

		// The column count comes from the column_count integer resource, so it can vary with the
		// device configuration.
		dashboardGrid.setAdapter(new DashboardGridAdapter(this, items, getResources().getInteger(R.integer.column_count), color));
		dashboardGrid.setSaveEnabled(true);

		// After a drop, edit mode ends and the adapter's current order is written as ids, each
		// followed by a colon. Icons 3, 1, 2 save "3:1:2:", which the next build reads back.
		dashboardGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				dashboardGrid.stopEditMode();
				final int count = dashboardGrid.getAdapter().getCount();
				StringBuilder output = new StringBuilder();
				for (int i = 0; i < count; i++) {
					DashboardIcon item = (DashboardIcon) dashboardGrid.getAdapter().getItem(i);
					output.append(item.getId());
					output.append(":");
				}
				String result = output.toString();
				getPrefs().putString("dashboard-icons-order", result);
			}
		});
		// Every position change during a drag is logged and refreshes the grid layout; the start
		// of a drag is only logged.
		dashboardGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragPositionsChanged(int draggedFrom, int draggedTo) {
				Log.d(TAG, String.format("drag item position changed from %d to %d", draggedFrom, draggedTo));
				dashboardGrid.refreshLayout();
			}

			@Override
			public void onDragStarted(int draggedFrom) {
				Log.d(TAG, "drag started at position " + draggedFrom);
			}
		});
		// A long press starts drag editing at the pressed cell and consumes the event, so no tap
		// action runs.
		dashboardGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dashboardGrid.startEditMode(position);
				return true;
			}
		});
		// The action is chosen by the icon's image resource, not its id. Each drawable must
		// therefore belong to exactly one action, and an image with no case does nothing.
		dashboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DashboardIcon item = (DashboardIcon) parent.getAdapter().getItem(position);
				int pressedImageResource = item.getImageResource();

				switch (pressedImageResource) {
					case R.drawable.languages:
						openTranslations();
						break;
					case R.drawable.historic:
						openHistoric();
						break;
					case R.drawable.backup:
						openBackup();
						break;
					case R.drawable.share_dashboard:
						showShareDialog();
						break;
					case R.drawable.search:
						openSearchBible();
						break;
					case R.drawable.favorites:
						openSearchFavorites();
						break;
					case R.drawable.highlights:
						openSearchMarks();
						break;
					case R.drawable.bible:
						openBible();
						break;
					case R.drawable.add_to_annotations:
						openSearchAnnotations();
						break;
					case R.drawable.change_languages:
						showLanguageDialog();
						break;
					case R.drawable.daily_bread:
						openDailyBread();
						break;
					case R.drawable.word_of_day:
						openVerseOfTheDay();
						break;
					case R.drawable.reading_plan:
						openReadingPlans();
						break;
					case R.drawable.dictionary:
						showDictionaryDialog();
						break;
					case R.drawable.hymn:
						showHymnalDialog();
						break;
					case R.drawable.palette:
						openColorPicker();
						break;	
					case R.drawable.biblie_topics:
						openTopics();
						break;
					case R.drawable.radio:
						openRadio();
						break;
					case R.drawable.setup:
						openSetup();
						break;	
					case R.drawable.reading_progress:
						openReadingProgress();
						break;
					case R.drawable.games:
						openGames();
						break;
					case R.drawable.helping_hand:
						showSelfHelpDialog();
						break;
					case R.drawable.church_0:
						findNearbyChurches();
						break;
					case R.drawable.more_apps:
						showMoreAppsDialog();
						break;
					case R.drawable.app_of_the_day:
						showRateDialog(true);
						break;
					case R.drawable.maps:
						showMapsDialog();
						break;
				}
			}
		});
	}

	/**
	 * Writes the list settings to prefs: introduction, table, image path, name, icon id as a
	 * string, name resource id as an int, and database file name. It then starts
	 * ListOfListActivity. All writes happen before the start call.
	 */
	public void openListOfLists(String dictionaryTable, String imagePath, String appName, int imageId,
			int appNameId, String mp3Name, String appIntroduction) {
		getPrefs().putString("LIST_OF_LIST_APP_INTRODUCTION",
				appIntroduction);
		getPrefs().putString("TABLE_CATEGORY_STRING",
				dictionaryTable);
		getPrefs().putString("TABLE_CATEGORY_ITEM_STRING", imagePath);
		getPrefs().putString("LIST_OF_LIST_APP_NAME_STRING",
				appName);
		getPrefs().putString("ICON_RESOURCE_ID_STRING",
				Integer.toString(imageId));
		getPrefs().putInt("APP_NAME_RESOURCE_ID_INT", appNameId);
		getPrefs().putString("LIST_OF_LIST_DB_FILE_NAME", mp3Name);
		// Offline, the screen starts directly; with a connection it goes through
		// startActivityWithAd.
		if (!NetworkUtils.isConnected(this)) {
			ActivityNavigator.start(this, ListOfListActivity.class);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			Class<?> listOfListActivity = ListOfListActivity.class;
			Intent listOfList = new Intent(this, ListOfListActivity.class);
			startActivityWithAd(listOfListActivity, getInterstitialAdId(), listOfList);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}		
	}

	/**
	 * Asks the review manager for review info and, on success, launches the review flow over this
	 * activity. The result of the flow and any thrown exception are ignored, so this method never
	 * reports an outcome.
	 */
	private void requestAppReview() {
		try {
			Task<ReviewInfo> request = reviewManager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(@NonNull Task<ReviewInfo> task) {
					// Without a successful request, no flow is launched.
					if (task.isSuccessful()) {
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = reviewManager.launchReviewFlow(DashboardActivity.this, reviewInfo);
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> task) {
								task.isSuccessful();
							}
						});
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * This helper and the ones below start a single screen with ActivityNavigator.start and the
	 * slide transition.
	 */
	private void openSearchAnnotations() {
		ActivityNavigator.start(this, SearchAnnotationsActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	private void openSearchBible() {
		ActivityNavigator.start(this, SearchBibleActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
	}

	private void openSearchFavorites() {
		ActivityNavigator.start(this, SearchFavoritesActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
	}

	private void openSearchMarks() {
		ActivityNavigator.start(this, SearchMarksActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);		
	}

	private void openReadingPlans() {
		ActivityNavigator.start(this, SelectReadingPlanActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
	}

	private void openTranslations() {
		ActivityNavigator.start(this, SelectBibleTranslationTabActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Three choices: the reading guide in openBibleSelfHelp, a prayer e-mail, or topics. The list
	 * closes before the choice runs.
	 */
	private void showSelfHelpDialog() {
		View view = View.inflate(this, R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		builder.setCustomTitle(titleView);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.bible_self_help));

		AlertDialog dict = builder.create();
		final AlertDialog selfHelpDialog = dict;
		dict.setView(view, 0, 0, 0, 0);
		String[] items = new String[]{
				getString(R.string.what_to_read_when_you_feel),
				getString(R.string.ask_for_prayer),
				getString(R.string.topics)};
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, items));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, final View v, int which, long id) {
				selfHelpDialog.dismiss();
				switch (which) {
					case 0:
						openBibleSelfHelp();
						break;
					case 1:
			            // Sends to the prayer_email address with ask_for_prayer as the subject and
			            // null for the remaining two arguments.
			            EmailUtils.sendEmail(DashboardActivity.this, getString(R.string.prayer_email), getString(R.string.ask_for_prayer), null, null);
						break;	
					case 2:
						openTopics();
						break;
					default:
						break;
				}
			}
		});
		selfHelpDialog.show();
	}

	/**
	 * Backs up the favourites of an item's table before its file is deleted. It runs only when the
	 * file exists and the item has a table name. Any exception is swallowed, so the caller's
	 * delete still runs.
	 */
	private void updateDictionaryRecord(DictionaryItem selected, File file) {
		try {
			if (file.exists()) {
				if (selected != null && selected.getTableName() != null) {
					DictionaryDataSource dictionaryDataSource = getDictionaryDataSource(selected.getTableName());

					// Older tables may lack favorite_id, so the column is added before the export
					// reads it.
					if (!dictionaryDataSource.hasColumn("favorite_id")) {
						dictionaryDataSource.createFavoriteColumn();
					}
					String favorites = null;
					if (selected.getTableName() != null) {
						favorites = dictionaryDataSource.exportFavorites();
					}
					if (favorites != null) {
						dictionaryDataSource.saveFavoritesBackup(selected.getTableName(), favorites);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void openSetup() {
		ActivityNavigator.start(this, SetupActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);		
	}

	/**
	 * Reloads every grid label from string resources in the current locale. Later changes in this
	 * method must keep each title set before buildDashboardGrid creates the icons.
	 */
	private void setupTitles() {
		readBibleTitle = getString(R.string.read_bible);
		searchTitle = getString(R.string.search);
		favoritesTitle = getString(R.string.favorites);
		marksTitle = getString(R.string.marks);
		annotationsTitle = getString(R.string.annotations);
		historicTitle = getString(R.string.historic);
		setupTitle = getString(R.string.setup);
		translationsTitle = getString(R.string.translations);
		readingPlanTitle = getString(R.string.reading_plan);
		backupTitle = getString(R.string.backup);
		wordOfDayTitle = getString(R.string.word_of_day);
		suggestionsTitle = getString(R.string.suggestions);
		colorTitle = getString(R.string.color);
		mapsTitle = getString(R.string.maps);
		String language = getLanguageCode();
		{
			studiesTitle = getString(R.string.studies);
			dailyBreadTitle = getString(R.string.daily_bread);
			hymnsTitle = getString(R.string.hymns);
			radioTitle = getString(R.string.radio_online);
			bibleSelfHelpTitle = getString(R.string.bible_self_help);
			languagesTitle = getString(R.string.languages);
			shareTitle = getString(R.string.share_this_app);
			topicsTitle = getString(R.string.topics);
			readingProgressTitle = getString(R.string.reading_progress);			
			gamesTitle = getString(R.string.games);
			rateUsTitle = getString(R.string.rate_us);
			nearbyChurchesTitle = getString(R.string.nearby_churches);
		}		
	}
	
	/**
	 * Action for the palette icon; it defers to showColorPicker.
	 */
	private void openColorPicker() {
		showColorPicker();		
	}
	
	/**
	 * A share dialog with a single button. The button gathers the app name, package name and
	 * publisher store URL, passes them to ShareUtils.shareApp and then closes the dialog; if an
	 * exception is thrown, the dialog stays open.
	 */
	private void showShareDialog() {
		final AlertDialogBuilder shareDialog = new AlertDialogBuilder(this, 1, false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

	
		// A fixed starting colour, kept in night mode and replaced by the theme colour otherwise.
		// It paints both the title strip and the button text.
		int color = -16777216;
		if (!isNightMode()) {
			color = getThemeColor();
		}		
		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(color);		
		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.share_this_app));
		dialogTitle.setBackgroundColor(getTitleColor());
		
		shareDialog.setCustomTitle(titleView);
		shareDialog.setTitle(getString(R.string.share_this_app));
		shareDialog.setMessage(getString(R.string.share_this_app_motivation));		
		Button shareButton = shareDialog.addButton(getString(R.string.share_this_app));
		shareButton.setTextColor(color);
		// The dialog is dismissed only after shareApp returns. An exception skips the dismiss and
		// is swallowed.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
		    		String storeUrl = "";
		    		String packageName = getPackageName();
		    		
					storeUrl = getString(R.string.url_publisher_app_store);
					String subject = getString(R.string.share_this_app);

					ShareUtils.shareApp(DashboardActivity.this, getString(R.string.app_name), getPackageName(), storeUrl, subject);

					shareDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		shareDialog.show();		
	}

	/**
	 * Offers translation_2, translation_3 and translation_1 (the one held in the portuguese
	 * variable), in that order.
	 */
	private void showLanguageDialog() {
		getLanguageCode();
		View view = View.inflate(this, R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		builder.setCustomTitle(titleView);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.select_language));

		AlertDialog dialog = builder.create();
		final AlertDialog languageDialog = dialog;
		languageDialog.setView(view, 0, 0, 0, 0);
		String portuguese = getString(R.string.translation_1);
		String[] items = new String[]{
				getString(R.string.translation_2), 
				getString(R.string.translation_3),
				portuguese};
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, items));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, final View v, int which, long id) {
				languageDialog.dismiss();
				// Positions map to en, es and pt, and any other position falls back to en. Each
				// choice restarts the dashboard with startAndFinish, so attachBaseContext runs
				// again in the new activity.
				switch (which) {
					case 0:
						setUserLanguage("en");
						ActivityNavigator.startAndFinish(DashboardActivity.this, DashboardActivity.class);
						break;

					case 1:
						setUserLanguage("es");
						ActivityNavigator.startAndFinish(DashboardActivity.this, DashboardActivity.class);
						break;

					case 2:
						setUserLanguage("pt");
						ActivityNavigator.startAndFinish(DashboardActivity.this, DashboardActivity.class);
						break;

					default:
						setUserLanguage("en");
						ActivityNavigator.startAndFinish(DashboardActivity.this, DashboardActivity.class);
						break;

				}
			}
		});
		languageDialog.show();		
	}
	
	/**
	 * Shows the stored campaign on demand from the More apps list. Unlike checkCampaign, it
	 * ignores campaign-active and the installed check and passes onlyIfNeeded as false. Any
	 * exception is swallowed.
	 */
	private void showCampaignFromPrefs() {
		try {
			String language = Resources.getSystem().getConfiguration().locale.getLanguage();
			String locale = getPrefs().getString("userlanguage", language);
			String packageName = "";
			String appName = "";
			String imageURL = "";
			String description = "";

			packageName = getPrefs().getString("campaign-for-package", null);

			// The language is the stored userlanguage, or the device language when none is stored.
			// pt reads the -br keys, es the -ccb5 keys, and en or any other code the -en keys.
			// Missing keys come back as null, which showCampaignDialog handles by hiding fields.
			switch (locale) {
				case "en":
					appName = getPrefs().getString("campaign-name-en", null);
					imageURL = getPrefs().getString("campaign-image-url-en", null);
					description = getPrefs().getString("campaign-description-en", null);
					break;
				case "pt":
					appName = getPrefs().getString("campaign-name-br", null);
					imageURL = getPrefs().getString("campaign-image-url-br", null);
					description = getPrefs().getString("campaign-description-br", null);
					break;
				case "es":
					appName = getPrefs().getString("campaign-name-ccb5", null);
					imageURL = getPrefs().getString("campaign-image-url-ccb5", null);
					description = getPrefs().getString("campaign-description-ccb5", null);
					break;
				default:
					appName = getPrefs().getString("campaign-name-en", null);
					imageURL = getPrefs().getString("campaign-image-url-en", null);
					description = getPrefs().getString("campaign-description-en", null);

					break;
			}

			showCampaignDialog(appName, packageName, imageURL, description, false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Creates livro_catolico once and fills it only when the table did not exist. An exception is
	 * swallowed, so a failure partway through keeps the rows already inserted.
	 */
	private void createCatholicBooksTable() {
		try {
			if (!TableHelper.tableExists(getDatabaseHelper().getWritableDatabase(), "livro_catolico")) {
				TableHelper.createCatholicBookTable(getDatabaseHelper().getWritableDatabase());

				int startCatholicBookId = 1;
				int endCatholicBookId = 74;
				String oldTestamentAbrev = "AT";
				String newTestamentAbrev = "NT";
				String idKey = "@id";
				String ntKey = "@2";
				SQLiteDatabase localDatabase = getDatabaseHelper().getWritableDatabase();
				// The loop runs for ids 1 to 73, stopping before 74. Ids below 47 get AT and the
				// rest NT, so 46 rows are AT and 27 are NT.
				for (int i = startCatholicBookId;
					 i < endCatholicBookId;
					 i++) {
					String testament;

					if (i < 47) {
						testament = oldTestamentAbrev;
					} else {
						testament = newTestamentAbrev;
					}
					// The statement is built by text replacement: for i = 5 it becomes VALUES
					// (5,'catholic_book5_name','catholic_book5_initials','AT'). replace changes
					// every occurrence of @id, including the two inside the quoted names.
					String sql = "INSERT INTO 'livro_catolico' ('id','titulo','sigla','Testamento') VALUES (@id,'catholic_book@id_name','catholic_book@id_initials','@2')";
					sql = sql.replace(idKey, Integer.toString(i));
					sql = sql.replace(ntKey, testament);
					localDatabase.execSQL(sql);
				}

				// The database handle is closed after all inserts.
				if (localDatabase != null) {
					localDatabase.close();
				}
			}


		} catch (Exception e) {
		}
	}

	/**
	 * Picks files by language: pt uses pao_diario, es uses pao_diario_es, and en or any other code
	 * uses pao_diario_en. The language is the stored userlanguage, or LocaleUtils' value when none
	 * is stored.
	 */
	private void openDailyBread() {
		String language = LocaleUtils.getLanguage(this);
		String mp3path = "";
		String currentLocale = getPrefs().getString("userlanguage", language);
		String pictureName = "";
		switch (currentLocale) {
			case "pt":
				mp3path = getApplicationInfo().dataDir + "/mp3/pao_diario.mp3";
				pictureName = "pao_diario.jpg";
				break;
			case "en":
				mp3path = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
				pictureName = "pao_diario_en.jpg";
				break;
			case "es":
				mp3path = getApplicationInfo().dataDir + "/mp3/pao_diario_es.mp3";
				pictureName = "pao_diario_es.jpg";
				break;
			default:
				mp3path = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
				pictureName = "pao_diario_en.jpg";
				break;
		}

		// If the mp3 is missing, a connection starts downloadDailyBread with the matching .jpg
		// name and sets DAILY_BREAD_ON in the app prefs; offline shows the no-connection dialog.
		// With the file present, openDailyBreadStudy opens it.
		File dailyBreadFile = new File(mp3path);
		if (!dailyBreadFile.exists()) {
			if (NetworkUtils.isConnected(DashboardActivity.this)) {
				downloadDailyBread(pictureName);
				getAppPrefs().putBoolean("DAILY_BREAD_ON", true);
			} else {
				String connectionWithInternetRequiredMsg = getString(R.string.attention);
				DialogUtils.showNoConnectionDialog(this, getThemeColor(), connectionWithInternetRequiredMsg, true);
			}
		} else {
			openDailyBreadStudy();
		}
	}

	private void openHistoric() {
		ActivityNavigator.start(this, HistoricActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	private void openGames() {
		if (NetworkUtils.isConnected(DashboardActivity.this)) {
			String message = getString(R.string.feature_available_from);
			GregorianCalendar date = new GregorianCalendar();
			date.set(2020, Calendar.NOVEMBER, 1);
			Date dateToAvailable = date.getTime();
			String replaceDate = DateUtils.formatDate(dateToAvailable);
			message = message.replace("@date", replaceDate);
			DataSeeder dataSeeder = new DataSeeder();
			dataSeeder.prepareGames(this);
			Date today = DateUtils.now();
			// The gallery opens, and this screen finishes, only when today is after the
			// availability date. Otherwise an attention dialog shows the message.
			if (today.after(dateToAvailable)) {
				ActivityNavigator.startAndFinish(this, GameGalleryActivity.class);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} else {
				String attention = getString(R.string.attention);
				br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showMessage(DashboardActivity.this, attention, message);
			}
		} else {
			String connectionWithInternetRequiredMsg = getString(R.string.attention);
			DialogUtils.showNoConnectionDialog(this, getThemeColor(), connectionWithInternetRequiredMsg, true);
		}

	}
	
	/**
	 * Request codes. Both are final with constant initialisers, which lets
	 * onRequestPermissionsResult use them as case labels. They must stay distinct for the switch
	 * to tell the two requests apart.
	 */
	final private int locationRequestCode = 0;
	final private int notificationRequestCode = 112;
	
	/**
	 * A location grant opens the map, and a notification grant runs FirstRunNotificationTask. A
	 * denial, an empty result or an unknown code does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
		switch (requestCode) {
        	case locationRequestCode: {
	            // grantResults can be empty when a request is interrupted. Only the first entry is
	            // read, because each request asks for a single permission.
	            if (grantResults != null && grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	openChurchSearchMap();
	            }
	            break;
	        }
	        case notificationRequestCode :{
	        	// Unlike the location case, there is no null check on grantResults here; only its
	        	// length is tested.
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					net.sjava.advancedasynctask.c.b(new FirstRunNotificationTask(this), new String[]{""});
				}

	        	break;
	        }
		}
	}

	// Abre a busca de igrejas no Google Maps, usando a última localização conhecida quando houver
	private void openChurchSearchMap() {
		LocationManager locationManager = (LocationManager) 
		  DashboardActivity.this.getSystemService(Context.LOCATION_SERVICE);              
		Criteria criteria = new Criteria();
		Location loc = null;
		// The platform lookup runs only with the fine-location grant, and any exception it throws
		// is ignored.
		try {
		    if (ContextCompat.checkSelfPermission(DashboardActivity.this, 
		    								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		    	// getBestProvider with false also considers disabled providers, so the chosen
		    	// provider may have no recent fix and return null.
		    	loc = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
		    }
		} catch(Exception ex) {}
		// LocationUtils is the fallback when the platform lookup was skipped, failed or returned
		// null.
		if (loc == null) {
			loc = LocationUtils.getLastKnownLocation(DashboardActivity.this);
		}
		
		StringBuilder url = new StringBuilder();
		
		// With a fix, the URL ends in /@lat,lng: latitude -23.5 and longitude -46.6 give
		// .../search/<church>/@-23.5,-46.6. Without one, it is a plain search for the church
		// string.
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();			
			url.append("http://www.google.com.br/maps/search/");
			url.append(getString(R.string.church));
			url.append("/@");
			url.append(Double.toString(lat));
			url.append(",");
			url.append(Double.toString(lng));
		} else {
			url.append("http://www.google.com.br/maps/search/");
			url.append(getString(R.string.church));
		}
		String realUrl = url.toString();

		// The URL is opened through ActivityNavigator, not inside this app.
		ActivityNavigator.openUrl(this, realUrl);
	}

	/**
	 * Shows the privacy policy resource URL in a web-page dialog from the app's own DialogUtils.
	 */
	private void openPrivacyPolicy() {
		String url = getString(R.string.privacy_policy_url);
		if (url == null) {
			url = getString(R.string.privacy_policy_url);
		}
		String language = LocaleUtils.getLanguage(this);

		// Only a URL ending in / gets a language suffix. The contains checks run in the order en,
		// es, pt, so language es_ES gives .../es and de gives .../en. A URL with no trailing
		// slash, or a null language, is used unchanged.
		if (url.endsWith("/")) {
			if (language != null) {
				if (language.contains("en")) {
					url = url.concat("en");
				} else if (language.contains("es")) {
					url = url.concat("es");
				} else if (language.contains("pt")) {
					url = url.concat("pt");
				} else {
					url = url.concat("en");
				}
			}
		}

		String title = getString(R.string.privacy_policy);
		br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showWebPage(DashboardActivity.this, title, url);
	}

	/**
	 * Compares the accepted version (CURRENT_...) with the published one (..._bible_version) for
	 * the privacy policy and then for the terms; both default to 1.0. On a mismatch, the update
	 * dialog shows with the stored URL, suffixed by language, or an empty URL when none is stored.
	 * Neither CURRENT key is written here, so every call repeats the dialogs while the versions
	 * differ.
	 */
	private void checkPolicyUpdates() {

		String currentPrivacyVersion = getPrefs().getString("CURRENT_PRIVACY_POLICY_VERSION", "1.0");
		String newPrivacyVersion = getPrefs().getString("privacy_policy_bible_version", "1.0");
		boolean isUpdated = currentPrivacyVersion.equals(newPrivacyVersion);
		String url = "";
		if (!isUpdated) {
			if (getPrefs().getString("privacy_policy_bible_url", null) != null) {
				// Inside this branch the key is known to be set, so its stored value is used; the
				// resource default matters only if the store returns null.
				url = getPrefs().getString("privacy_policy_bible_url", getString(R.string.privacy_policy_url));

				if (url == null) {
					url = getString(R.string.privacy_policy_url);
				}
				String language = LocaleUtils.getLanguage(this);

				if (url.endsWith("/")) {
					if (language != null) {
						if (language.contains("en")) {
							url = url.concat("en");
						} else if (language.contains("es")) {
							url = url.concat("es");
						} else if (language.contains("pt")) {
							url = url.concat("pt");
						} else {
							url = url.concat("en");
						}
					}
				}
			}
			String title = getString(R.string.privacy_policy);
            br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showPolicyUpdateDialog(DashboardActivity.this, getString(R.string.privacy_policy_updates), url);
		}

		// The terms check runs independently, so one call can show two dialogs, one for each
		// document.
		String currentTermsOfServiceVersion = getPrefs().getString("CURRENT_TERMS_OF_SERVICE_VERSION", "1.0");
		String newTermsOfServiceVersion = getPrefs().getString("terms_of_service_bible_version", "1.0");
		isUpdated = currentTermsOfServiceVersion.equals(newTermsOfServiceVersion);

		if (!isUpdated) {
			url = "";
			if (getPrefs().getString("terms_of_service_bible_url", null) != null) {
				url = getPrefs().getString("terms_of_service_bible_url", getString(R.string.terms_of_service_url));

				if (url == null) {
					url = getString(R.string.terms_of_service_url);
				}
				String language = LocaleUtils.getLanguage(this);

				if (url.endsWith("/")) {
					if (language != null) {
						if (language.contains("en")) {
							url = url.concat("en");
						} else if (language.contains("es")) {
							url = url.concat("es");
						} else if (language.contains("pt")) {
							url = url.concat("pt");
						} else {
							url = url.concat("en");
						}
					}
				}
			}
			String title = getString(R.string.terms_of_service);
            br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showPolicyUpdateDialog(DashboardActivity.this, getString(R.string.terms_of_service_updates), url);
		}
	}

	/**
	 * Opens topics as a list of lists, using the women_in_bible icon and temas.mp3 as the database
	 * file. Table and image path are whatever TABLE_CATEGORY_STRING and TABLE_CATEGORY_ITEM_STRING
	 * hold, or empty strings. openListOfLists writes them back unchanged. dictAppName is set
	 * first, and a failure there is ignored.
	 */
	private void openTopics() {
		String title = getString(R.string.topics_and_concordances);
		String table = getPrefs().getString("TABLE_CATEGORY_STRING", "");
		String imagePath = getPrefs().getString("TABLE_CATEGORY_ITEM_STRING", "");
		int icon = R.drawable.women_in_bible;
		try {
			getPrefs().putString("dictAppName", getString(R.string.topics_and_concordances));
		} catch (Exception e) {
		}
		int appName = R.string.topics_and_concordances;
		String about = "temas.mp3";
		openListOfLists(table, imagePath, title, icon, appName, about, null);
	}

	/**
	 * Lists study dictionaries with the same tap and long-press flow as showHymnalDialog, plus a
	 * final row that opens topics. Downloads come from the /dictionaries/ folder of the server
	 * base URL.
	 */
	private void showDictionaryDialog() {
		DataSeeder dataSeeder = new DataSeeder();

		// Any device language other than es or pt falls back to en, and a stored userlanguage
		// takes priority, as in showHymnalDialog.
		String language = Resources.getSystem().getConfiguration().locale.getLanguage();
		switch (language) {
			case "es":
				language = "es";
				break;
			case "pt":
				language = "pt";
				break;
			case "en":
			default:
				language = "en";
				break;
		}

		final String userLanguage = getPrefs().getString("userlanguage", language);

		final List<DictionaryItem> dicts = dataSeeder.getDictionaries(this, userLanguage);
		DictionaryItem topItem = new DictionaryItem();
		topItem.setName(getString(R.string.topics_and_concordances));
		topItem.setTableName("showTopics");
		// The marker row, with table name showTopics, is appended, so it always comes last and the
		// positions of the real entries do not change.
		dicts.add(topItem);
		View view = View.inflate(this, R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		builder.setCustomTitle(titleView);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.select_study));

		AlertDialog dict = builder.create();
		final AlertDialog dictionaryDialog = dict;
		dict.setView(view, 0, 0, 0, 0);
		String[] items = new String[dicts.size()];
		for (int i = 0; i < dicts.size(); i++) {
			items[i] = dicts.get(i).getName();
		}
		// The adapter is backed by dicts, including the marker row, so list positions index dicts
		// directly.
		listview.setAdapter(new DictionaryListAdapter(this, R.id.bookId, R.layout.select_dictionary_defition_row_item, dicts));
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DictionaryItem selected = dicts.get(position);
				final String pathname = getApplicationInfo().dataDir + "/mp3/" + selected.getTableName() + ".mp3";
				File file = new File(pathname);
				// The table name is saved before the file check, so a long press always updates
				// tableNameStringDictionary.
				getPrefs().putString("tableNameStringDictionary", selected.getTableName());

				if (file.exists()) {
					final View itemView = view;
					final int color = getThemeColor();
					AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
					final String yes = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.yes, getLocaleCode());
					final String no = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.no, getLocaleCode());
					final String warning = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.warning, getLocaleCode());
					final String wishRemoveStudy = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.wish_remove_study, getLocaleCode());
					final String studyRemoved = LocaleSwitcher.getLocalizedString(DashboardActivity.this, R.string.study_removed_successfuly, getLocaleCode());

					LayoutInflater inflater = LayoutInflater.from(DashboardActivity.this);
					final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

					builder.setCustomTitle(titleView);

					LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
					dialogTitleBackground.setBackgroundColor(color);

					TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
					dialogTitle.setText(warning);

					builder.setCustomTitle(titleView);
					builder.setMessage(wishRemoveStudy);
					builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The file is checked again, the favourites backup runs while the file
							// still exists, and only then is the file deleted and the row's status
							// button reset.
							File file = new File(pathname);

							if (file.exists()) {
								String path = getApplicationInfo().dataDir;
								selected.getTableName();


								updateDictionaryRecord(selected, file);

								file.delete();
								Button buttonStatus = (Button) itemView.findViewById(R.id.download_status);
								if (buttonStatus != null) {
									buttonStatus.setBackgroundResource(R.drawable.download);
								}
								MessageUtils.showMessage(DashboardActivity.this, studyRemoved);
							}
							try {
								if (dictionaryDialog != null && dictionaryDialog.isShowing()) {
									dictionaryDialog.dismiss();
								}
							} catch (Exception e) {
							}
						}


					}).setPositiveButton(no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					alert.getButton(-1).setTextColor(color);
					alert.getButton(-2).setTextColor(color);
				}


				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dictionaryDialog.dismiss();
				DictionaryItem selected = dicts.get(position);

				// The marker check comes first, so the topics row never reaches the file lookup or
				// a download.
				if (selected != null && "showTopics".equals(selected.getTableName())) {
					openTopics();
				} else {
					String pathname = getApplicationInfo().dataDir + "/mp3/" + selected.getTableName() + ".mp3";
					File file = new File(pathname);
					if (file.exists()) {
						openDictionary(dicts.get(position));
					} else {
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							// For a table named d1, the download URL is
							// <base>/dictionaries/d1.jpg, with the same base-URL fallback as for
							// hymnals.
							String url = getPrefs().getString("server_base_url", getString(R.string.base_url_server)).concat("/dictionaries/").concat(selected.getTableName()).concat(".jpg");
							AlertDialog loadingDialog = new SpotsDialog.Builder()
									.setContext(DashboardActivity.this)
									.setMessage(getString(R.string.downloading_file_please_wait))
									.setCancelable(false)
									.build();
							loadingDialog.show();
							DictionaryDownloadTask task = new DictionaryDownloadTask(DashboardActivity.this, url, loadingDialog, selected.getTableName().concat(".jpg"), selected);
							net.sjava.advancedasynctask.c.b(task, new String[]{""});
						} else {
							String connectionWithInternetRequiredMsg = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
						}
					}
				}
			}
		});
		dictionaryDialog.show();
	}

	/**
	 * Lists More apps, the app of the day and, optionally, recommended books and courses. The list
	 * closes before any action runs.
	 */
	private void showMoreAppsDialog() {
		View view = View.inflate(this, R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		builder.setCustomTitle(titleView);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.suggestions));

		AlertDialog dict = builder.create();
		final AlertDialog moreAppsDialog = dict;
		dict.setView(view, 0, 0, 0, 0);

		String moreApps = getString(R.string.more_apps);
		String appOfDay = getString(R.string.app_of_day);
		String suggestions = getString(R.string.recommended_books_courses);


		String[] items;

		// books-and-courses-off defaults to true, which gives two rows. Only when it is stored as
		// false is the third row added.
		boolean suggestionMandatory = getPrefs().getBoolean("books-and-courses-off", true);
		if (suggestionMandatory) {
			items = new String[]{
					moreApps,
					appOfDay
			};
		} else {
			items = new String[]{
					moreApps,
					appOfDay,
					suggestions
			};
		}

		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, items));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, final View v, int which, long id) {
				moreAppsDialog.dismiss();
				switch (which) {
					case 0:
						if (NetworkUtils.isConnected(DashboardActivity.this)) {
							ActivityNavigator.start(DashboardActivity.this, MoreAppsActivity.class);
							overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						} else {
							String requireConnectionMessage = getString(R.string.attention);
							DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), requireConnectionMessage, true);
						}
						break;

					case 1:
						showCampaignFromPrefs();
						break;

					case 2:
						// Position 2 rechecks the flag before opening
						// AffiliateMarketingProductsActivity, which needs a connection like More
						// apps does.
						boolean suggestionMandatory = getPrefs().getBoolean("books-and-courses-off", true);

						if (!suggestionMandatory) {
							if (NetworkUtils.isConnected(DashboardActivity.this)) {
								ActivityNavigator.start(DashboardActivity.this, AffiliateMarketingProductsActivity.class);
								overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
							} else {
								String requireConnectionMessage = getString(R.string.attention);
								DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), requireConnectionMessage, true);
							}
						}
						break;

					default:
						break;
				}
			}
		});
		moreAppsDialog.show();
	}

	/**
	 * With a connection, the screen opens through startActivityWithAd. Offline, the same screen
	 * starts directly, so it is still reachable.
	 */
	private void openVerseOfTheDay() {
		if (NetworkUtils.isConnected(this)) {
			Class<?> verseOfTheDayClass = VerseOfTheDayActivity.class;
			Intent verseOfDay = new Intent(this, VerseOfTheDayActivity.class);
			startActivityWithAd(verseOfTheDayClass, getInterstitialAdId(), verseOfDay);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			ActivityNavigator.start(this, VerseOfTheDayActivity.class);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);			
		}
	}

	/**
	 * Builds the grid, then runs two one-time steps; each reads a flag that defaults to true and
	 * clears it. The background is then set from ThemeHelper's stored theme.
	 */
	private void setupDashboard() {
		buildDashboardGrid(getThemeColor());

		String pathToDatabase = getApplicationInfo().dataDir;

		// The flag is cleared before the check, so the translation picker is skipped from now on
		// even when it was not needed this time. It opens only when TRANSLATION_LOCALE_CODE is
		// unset or is neither en nor pt.
		boolean showAvailableTranslations = getPrefs().getBoolean("DashboardActivity.showAvailableLanguagesToDownload", true);

		getPrefs().putBoolean("DashboardActivity.showAvailableLanguagesToDownload", false);

		if (showAvailableTranslations) {
			String localeCode = getPrefs().getString("TRANSLATION_LOCALE_CODE", null);
			if (localeCode == null || (!"en".equals(localeCode) && !"pt".equals(localeCode))) {
				ActivityNavigator.start(
						DashboardActivity.this, SelectBibleTranslationTabActivity.class);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}

		// The background is applied to the layout with id background, which the layout set in
		// onCreate must contain.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.background);
		String theme = ThemeHelper.getTheme(getPrefs());

		ThemeHelper.applyBackground(theme, layout);

		// The topics prompt targets the grid and gets an empty state listener. TOPICS_MOVED is
		// cleared right after, so this block runs on one launch only.
		boolean topicsMoved = getPrefs().getBoolean("TOPICS_MOVED", true);

		if (topicsMoved) {
			MaterialTapTargetPrompt.Builder topicsPrompt = new MaterialTapTargetPrompt.Builder(this)
					.setTarget(dashboardGrid)
					.T(getThemeColor())
					.o0(getString(R.string.topics_moved))
					.E0(35);

			topicsPrompt.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
				@Override
				public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
				}
			});
			topicsPrompt.S0();

			getPrefs().putBoolean("TOPICS_MOVED", false);
		}
	}

	/**
	 * Needs autoajudabiblia.mp3 under dataDir/mp3. If it is present, the guide opens as a list of
	 * lists with the self-help introduction.
	 */
	private void openBibleSelfHelp() {
		String mp3Path = getApplicationInfo().dataDir + "/mp3/autoajudabiblia.mp3";

		File file = new File(mp3Path);

		if (!file.exists()) {
			if (NetworkUtils.isConnected(DashboardActivity.this)) {
				// The download URL is the server base plus /bd/autoajudabiblia.jpg.
				// AutoHelpDownloadTask gets a loading dialog that cannot be cancelled, plus the
				// .jpg name.
				String url = getPrefs().getString("server_base_url", getString(R.string.base_url_server)) + "/bd/autoajudabiblia.jpg";
				AlertDialog loadingDialog = new SpotsDialog.Builder()
						.setContext(this)
						.setMessage(getString(R.string.loading))
						.setCancelable(false)
						.build();
				loadingDialog.show();
				net.sjava.advancedasynctask.c.b(new AutoHelpDownloadTask(this, url, loadingDialog, "autoajudabiblia.jpg"), new String[]{""});
			} else {
				String connectionWithInternetRequiredMsg = getString(R.string.attention);
				DialogUtils.showNoConnectionDialog(DashboardActivity.this, getThemeColor(), connectionWithInternetRequiredMsg, true);
			}
		} else {
			// Reuses the stored table and image path, as openTopics does, and sets dictAppName
			// before opening; a failure there is ignored.
			String title = getString(R.string.what_to_read_when_you_feel);
			String dictionaryTable = getPrefs().getString("TABLE_CATEGORY_STRING", "");
			String imagePath = getPrefs().getString("TABLE_CATEGORY_ITEM_STRING", "");
			int icon = R.drawable.helping_hand;
			int appNameId = R.string.bible_self_help;
			String about = "autoajudabiblia.mp3";
			try {
				getPrefs().putString("dictAppName", getString(R.string.bible_self_help));
			} catch (Exception e) {
			}
			String introduction = getString(R.string.bible_self_help_introdution);
			openListOfLists(dictionaryTable, imagePath, title, icon, appNameId, about, introduction);
		}
	}

	/**
	 * The getters below read translation settings from prefs. The BACKUP_ ones feed the restore in
	 * onCreate.
	 */
	public String getTranslationUrl() {
		return getPrefs().getString("TRANSLATION_URL", null);
	}

	public boolean isBackupOnlyNt() {
		return getPrefs().getBoolean("BACKUP_TRANSLATION_ONLY_NT", false);
	}

	public boolean isBackupOnlyOt() {
		return getPrefs().getBoolean("BACKUP_TRANSLATION_ONLY_OT", false);
	}

	public boolean isTranslationOnlyNt() {
		return getPrefs().getBoolean("TRANSLATION_ONLY_NT", false);
	}
	
	public boolean isTranslationOnlyOt() {
		return getPrefs().getBoolean("TRANSLATION_ONLY_OT", false);
	}

	/**
	 * True while a translation download is marked as running. onCreate restores the backup when it
	 * finds this flag set, then clears it.
	 */
	public boolean isTranslationProcessing() {
		return getPrefs().getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
	}

	/**
	 * Shows the stored campaign once while CAMPAIGN_DISPLAYED stays set. It also requires
	 * campaign-active and that the advertised package is not installed.
	 */
	public void checkCampaign() {
		boolean alreadyDisplayed = getPrefs().getBoolean("CAMPAIGN_DISPLAYED", false);
		String packageName = getPrefs().getString("campaign-for-package", null);
		boolean isInstalled = PackageUtils.isInstalled(DashboardActivity.this, packageName);

		// The early return comes before the try, so exceptions from these lookups are not caught
		// here.
		if (alreadyDisplayed || isInstalled) {
			return;
		}
		
		try {			
			String language = Resources.getSystem().getConfiguration().locale.getLanguage();
			
			String locale = getPrefs().getString("userlanguage", language);
			
			String appName = "";
			String imageURL = "";
			String description = "";

			boolean campaignActive = getPrefs().getBoolean("campaign-active", false);

			if (campaignActive) {
				// Keys are picked by language as in showCampaignFromPrefs. onlyIfNeeded=true makes
				// showCampaignDialog set CAMPAIGN_DISPLAYED after showing.
				switch (locale) {
					case "en":
						appName = getPrefs().getString("campaign-name-en", null);
						imageURL = getPrefs().getString("campaign-image-url-en", null);
						description = getPrefs().getString("campaign-description-en", null);
						break;
					case "pt":
						appName = getPrefs().getString("campaign-name-br", null);
						imageURL = getPrefs().getString("campaign-image-url-br", null);
						description = getPrefs().getString("campaign-description-br", null);
						break;
					case "es":
						appName = getPrefs().getString("campaign-name-ccb5", null);
						imageURL = getPrefs().getString("campaign-image-url-ccb5", null);
						description = getPrefs().getString("campaign-description-ccb5", null);
						break;
					default:
						appName = getPrefs().getString("campaign-name-en", null);
						imageURL = getPrefs().getString("campaign-image-url-en", null);
						description = getPrefs().getString("campaign-description-en", null);
						break;
				}

				showCampaignDialog(appName, packageName, imageURL, description, true);
			}
		} catch (Exception ex) {
		}		
	}

	/**
	 * Shows the redirect dialog on a repeating count while redirect-active is set and the target
	 * package is not installed. The counter does not move while either condition stops it.
	 */
	public void checkRedirect() {
		int counter = getPrefs().getInt("REDIRECT_DISPLAY_COUNTER", -1);
		String packageName = getPrefs().getString("redirect-redirectToPackage", null);
		boolean isInstalled = PackageUtils.isInstalled(DashboardActivity.this, packageName);

		if (isInstalled) {
			return;
		}
		
		try {			
			String language = Resources.getSystem().getConfiguration().locale.getLanguage();
			
			String locale = getPrefs().getString("userlanguage", language);
			
			String appName = "";
			String imageURL = "";
			String description = "";

			boolean campaignActive = getPrefs().getBoolean("redirect-active", false);

			if (campaignActive) {
				switch (locale) {
					case "en":
						appName = getPrefs().getString("redirect-name-en", null);
						imageURL = getPrefs().getString("redirect-image-en", null);
						description = getPrefs().getString("redirect-description-en", null);
						break;
					case "pt":
						appName = getPrefs().getString("redirect-name-br", null);
						imageURL = getPrefs().getString("redirect-image-br", null);
						description = getPrefs().getString("redirect-description-br", null);
						break;
					case "es":
						appName = getPrefs().getString("redirect-name-ccb5", null);
						imageURL = getPrefs().getString("redirect-image-ccb5", null);
						description = getPrefs().getString("redirect-description-ccb5", null);
						break;
					default:
						appName = getPrefs().getString("redirect-name-en", null);
						imageURL = getPrefs().getString("redirect-image-en", null);
						description = getPrefs().getString("redirect-description-en", null);
						break;
				}

				// The counter starts at -1. A read of -1 or 3 shows the dialog; 3 is then stored
				// as -3, and any other value is stored as counter plus one. The sequence runs -1
				// (show), 0, 1, 2, 3 (show), -3, -2, -1 (show), and then repeats.
				if(counter == -1 || counter == 3) {
					showRedirectDialog(appName, packageName, imageURL, description);
				}

				if(counter == 3) {
					getPrefs().putInt("REDIRECT_DISPLAY_COUNTER", -3);
				} else {
					getPrefs().putInt("REDIRECT_DISPLAY_COUNTER", ++counter);
				}
			}
		} catch (Exception ex) {
		}		
	}

	/**
	 * Writes the dictionary settings under the same keys openDictionary uses, then starts
	 * DailyBreadDictionaryActivity. The icon id is stored as a string. A bad name resource id only
	 * skips dictAppName.
	 */
	public void openCustomDictionary(String tableName, String appName,
			int iconId, int appNameResourceId, boolean showTitleNumbers,
			boolean showTitleInDetail, boolean showAddToFavorite,
			boolean allowMultiLevel, boolean hideDirectionalButtons,
			boolean centerHorizontal, boolean replaceTitle, String titleText,
			boolean showPagination) {
		getPrefs().putString("tableNameStringDictionary",
				tableName);
		getPrefs().putString("appNameStringDictionary",
				appName);
		getPrefs().putString("iconResourceIdStringDictionary",
				Integer.toString(iconId));
		try {
			getPrefs().putString("dictAppName", getString(appNameResourceId));
		} catch (Exception e) {
		}	
		
		getPrefs().putBoolean("showTitleNumbersbooleanDictionary", showTitleNumbers);
		getPrefs().putBoolean("showAddToFavoritebooleanDictionary", showAddToFavorite);
		getPrefs().putBoolean("showTitleInDetailbooleanDictionary", showTitleInDetail);
		getPrefs().putBoolean("allowMultiLevelbooleanDictionary", allowMultiLevel);
		getPrefs().putBoolean("hideDirectionalButtonsbooleanDictionary", hideDirectionalButtons);
		getPrefs().putBoolean("centerHorizontalbooleanDictionary", centerHorizontal);
		getPrefs().putBoolean("replaceTitlebooleanDictionary", replaceTitle);
		getPrefs().putString("newTitleStringDictionary", titleText);
		getPrefs().putBoolean("showPaginationbooleanDictionary", showPagination);
		
		// With a connection, the intent goes through startActivityWithAd. Offline,
		// DailyBreadDictionaryActivity starts directly.
		if (NetworkUtils.isConnected(this)) {
			Class<?> dailyBreadClass = VerseOfTheDayActivity.class;
			Intent dailyBread = new Intent(this, DailyBreadDictionaryActivity.class);
			startActivityWithAd(dailyBreadClass, getInterstitialAdId(), dailyBread);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			ActivityNavigator.start(this, DailyBreadDictionaryActivity.class);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);		
		}
	}

	/**
	 * Same keys as openCustomDictionary, filled from the DictionaryItem plus its share flag. It
	 * starts DictionaryActivity, going through the ad path only when connected.
	 */
	public void openDictionary(DictionaryItem dicItem) {
	
		getPrefs().putBoolean("share", dicItem.isShare());
		getPrefs().putString("tableNameStringDictionary", dicItem.getTableName());
		getPrefs().putString("appNameStringDictionary", dicItem.getName());
		getPrefs().putString("iconResourceIdStringDictionary", Integer.toString(dicItem.getIconResourceId()));
		getPrefs().putString("dictAppName", dicItem.getName());
	
		getPrefs().putBoolean("showTitleNumbersbooleanDictionary", dicItem.isShowTitleNumbers());
		getPrefs().putBoolean("showAddToFavoritebooleanDictionary", dicItem.isShowAddToFavorite());
		getPrefs().putBoolean("showTitleInDetailbooleanDictionary", dicItem.isShowTitleInDetail());
		getPrefs().putBoolean("allowMultiLevelbooleanDictionary", dicItem.isAllowMultiLevel());
		getPrefs().putBoolean("hideDirectionalButtonsbooleanDictionary", dicItem.isHideDirectionalButtons());
		getPrefs().putBoolean("centerHorizontalbooleanDictionary", dicItem.isCenterHorizontal());
		getPrefs().putBoolean("replaceTitlebooleanDictionary", dicItem.isReplaceTitle());
		getPrefs().putString("newTitleStringDictionary", dicItem.getNewTitle());
		getPrefs().putBoolean("showPaginationbooleanDictionary", dicItem.isShowPagination());
		if (NetworkUtils.isConnected(this)) {
			Class<?> dictionaryClass = DictionaryActivity.class;
			Intent dictionary = new Intent(this, DictionaryActivity.class);
			startActivityWithAd(dictionaryClass, getInterstitialAdId(), dictionary);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			ActivityNavigator.start(this, DictionaryActivity.class);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	/**
	 * Parameter-driven version of openDictionary without the share key. It always starts
	 * DictionaryActivity directly, with no ad path.
	 */
	public void openDictionaryWithSettings(String tableName, String appName,
			int iconId, int appNameResourceId, boolean showTitleNumbers,
			boolean showTitleInDetail, boolean showAddToFavorite,
			boolean allowMultiLevel, boolean hideDirectionalButtons,
			boolean centerHorizontal, boolean replaceTitle, String titleText,
			boolean showPagination) {
		getPrefs().putString("tableNameStringDictionary", tableName);
		getPrefs().putString("appNameStringDictionary", appName);
		getPrefs().putString("iconResourceIdStringDictionary", Integer.toString(iconId));
		try {
			getPrefs().putString("dictAppName", getString(appNameResourceId));
		} catch (Exception e) {
		}	
		
		getPrefs().putBoolean("showTitleNumbersbooleanDictionary", showTitleNumbers);
		getPrefs().putBoolean("showAddToFavoritebooleanDictionary", showAddToFavorite);
		getPrefs().putBoolean("showTitleInDetailbooleanDictionary", showTitleInDetail);
		getPrefs().putBoolean("allowMultiLevelbooleanDictionary", allowMultiLevel);
		getPrefs().putBoolean("hideDirectionalButtonsbooleanDictionary", hideDirectionalButtons);
		getPrefs().putBoolean("centerHorizontalbooleanDictionary", centerHorizontal);
		getPrefs().putBoolean("replaceTitlebooleanDictionary", replaceTitle);
		getPrefs().putString("newTitleStringDictionary", titleText);
		getPrefs().putBoolean("showPaginationbooleanDictionary", showPagination);
		
		ActivityNavigator.start(this, DictionaryActivity.class);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Sets the translation locale code that setupDashboard checks before offering the translation
	 * picker.
	 */
	public void setTranslationLocale(String locale) {
		getPrefs().putString("TRANSLATION_LOCALE_CODE", locale);
	}

	/**
	 * Runs before onCreate, while the activity has no context of its own. The prefs are therefore
	 * read through getPrefsFor(base).
	 */
	@Override
	protected void attachBaseContext(Context base) {
		PreferenceStore prefs = getPrefsFor(base);
		
		// The saved userlanguage, or pt when none is stored, wraps the base context, so resources
		// load in that language. A change applies only to a new activity, which is why
		// showLanguageDialog restarts the dashboard.
		String language = prefs.getString("userlanguage", "pt");
		
		Context newContext = ContextLocaleUtils.wrap(base, new Locale(language));
        super.attachBaseContext(newContext);

	}

	/**
	 * Opens the backup dialog from the app's own DialogUtils with a null second argument.
	 */
	public void openBackup() {
        br.com.peldafen.bibliasagrada.feminina.util.DialogUtils.showBackupDialog(DashboardActivity.this, null);		
	}

	/**
	 * Set during a translation download. onCreate treats a leftover true as an unfinished download
	 * and clears it.
	 */
	public void setTranslationProcessing(boolean isProcessing) {
		getPrefs().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", isProcessing);
	}

	/**
	 * Opens pao_diario with titles in the detail view, favourites and multiple levels on, the
	 * remaining options off, and no replacement title. The extra showAddToFavorite write is
	 * repeated by openCustomDictionary with the same true value.
	 */
	public void openDailyBreadStudy() {
		getPrefs().putBoolean("showAddToFavoritebooleanDictionary", true);
		openCustomDictionary("pao_diario",
				getString(R.string.daily_bread),
				R.drawable.daily_bread,
				R.string.daily_bread,
				false,
				true,
				true,
				true,
				false,
				false,
				false,
				null,
				false);	
	}

	/**
	 * Fills the campaign view, hiding the name or description when it is null. The description
	 * text is black and the name uses the title colour.
	 */
	public void showCampaignDialog(String appName, final String packageName, String imageURL, String description, boolean onlyIfNeeded) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.campaign, null);					
		ImageView campaignAppIcon = (ImageView) view.findViewById(R.id.campaignAppIcon);					
		TextView camapignAppName = (TextView) view.findViewById(R.id.campaignAppName);
		// isLight holds isNightMode(). When true, the dialog uses the dark alert theme and white
		// button text; when false, the light theme with title-colour buttons.
		boolean isLight = isNightMode();
		int textColor = getTitleColor();
		if (appName != null) {
			camapignAppName.setText(appName);
			camapignAppName.setVisibility(View.VISIBLE);
			camapignAppName.setTextColor(textColor);
		} else {
			camapignAppName.setVisibility(View.GONE);
		}
		TextView campaignAppDescription = (TextView) view.findViewById(R.id.campaignAppDescription);
		campaignAppDescription.setMovementMethod(new ScrollingMovementMethod());
		if (description != null) {
			campaignAppDescription.setText(description);
			campaignAppDescription.setTextColor(Color.BLACK);
			campaignAppDescription.setVisibility(View.VISIBLE);
		} else {
			campaignAppDescription.setVisibility(View.GONE);
		}
		
		AlertDialog.Builder builder = null;
		
		if (isLight) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog_Alert));
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog_Alert));
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(getTitleColor());

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);

		builder.setCustomTitle(titleView);
		dialogTitle.setText(getString(R.string.app_of_day));

		
		
		builder.setNegativeButton(getString(R.string.download_later), new DialogInterface.OnClickListener() 
		  {
		      @Override
		      public void onClick(DialogInterface dialog, int id) {
		    	dialog.dismiss();  	  
		      }
		   });
		builder.setPositiveButton(getString(R.string.download_now), new DialogInterface.OnClickListener() 
		  {
		      @Override
		      public void onClick(DialogInterface dialog, int id) { 	    	  
		      	IntentUtils.openStorePage(DashboardActivity.this, packageName);
		      }
		  });
		builder.setView(view);
		AlertDialog alert = builder.create();
		// With onlyIfNeeded and CAMPAIGN_DISPLAYED already set, only the not-available message
		// shows. Otherwise the dialog shows, and onlyIfNeeded marks it as displayed.
		if (onlyIfNeeded && getPrefs().getBoolean("CAMPAIGN_DISPLAYED", false)) {
			String notAvailable = getString(R.string.app_of_the_day_not_available);
			MessageUtils.showMessage(DashboardActivity.this, notAvailable);
		} else {
			ImageView appIcon = (ImageView) view.findViewById(R.id.campaignAppIcon);
			appIcon.setImageResource(R.drawable.icon_splash);
			alert.show();
			if (onlyIfNeeded) {
				getPrefs().putBoolean("CAMPAIGN_DISPLAYED", true);
			}
			// Dialog buttons exist only after show(), so colouring them must come after it.
			Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (isLight) {
				textColor = Color.WHITE;
			}
			negativeButton.setTextColor(textColor);
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColor);
			
			// The icon starts as the splash image. Only a non-empty imageURL starts a
			// CampaignImageTask for it.
			if (imageURL != null && !"".equals(imageURL)) {
				net.sjava.advancedasynctask.c.b(new CampaignImageTask(this, campaignAppIcon, alert, imageURL, textColor), new String[]{""});
			}
		}
	}

	/**
	 * Copied to TRANSLATION_DB_DICTIONARY_PATH during the onCreate restore, even when it is null.
	 */
	public String getBackupDictionaryPath() {
		return getPrefs().getString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH", null);
	}

	/**
	 * Back does not call super. It goes to ExitAppActivity through
	 * ActivityNavigator.startAndFinish, with the slide transition.
	 */
	@Override
	public void onBackPressed() {
		getPrefs().getBoolean("EXIT_ADS_ON", true);
		ActivityNavigator.startAndFinish(DashboardActivity.this, ExitAppActivity.class);
		DashboardActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Public, with a single View parameter: the signature a layout's android:onClick requires. It
	 * builds the same picker as showColorPicker, except that the title strip starts in
	 * getThemeColor().
	 */
	public void onChangeTheme(View view) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View viewLayout = factory.inflate(R.layout.color_picker, null);
		TextView title = (TextView) viewLayout.findViewById(R.id.gameTitle);
		title.setText(getString(R.string.choose_a_color));
		colorPickTitleLayout = (LinearLayout) viewLayout.findViewById(R.id.colorPickTitle);
		AlertDialog.Builder builder = null;
		
		if (isNightMode()) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog));
		}

		Button color1Btn = (Button) viewLayout.findViewById(R.id.color1Btn);
		Button color2Btn = (Button) viewLayout.findViewById(R.id.color2Btn);
		Button color3Btn = (Button) viewLayout.findViewById(R.id.color3Btn);
		Button color4Btn = (Button) viewLayout.findViewById(R.id.color4Btn);
		Button color5Btn = (Button) viewLayout.findViewById(R.id.color5Btn);
		Button color6Btn = (Button) viewLayout.findViewById(R.id.color6Btn);
		Button color7Btn = (Button) viewLayout.findViewById(R.id.color7Btn);
		Button color8Btn = (Button) viewLayout.findViewById(R.id.color8Btn);
		Button color9Btn = (Button) viewLayout.findViewById(R.id.color9Btn);
		Button color10Btn = (Button) viewLayout.findViewById(R.id.color10Btn);
		Button color11Btn = (Button) viewLayout.findViewById(R.id.color11Btn);
		Button color12Btn = (Button) viewLayout.findViewById(R.id.color12Btn);
		Button color13Btn = (Button) viewLayout.findViewById(R.id.color13Btn);
		Button color14Btn = (Button) viewLayout.findViewById(R.id.color14Btn);
		Button color15Btn = (Button) viewLayout.findViewById(R.id.color15Btn);
		Button color16Btn = (Button) viewLayout.findViewById(R.id.color16Btn);
		Button color17Btn = (Button) viewLayout.findViewById(R.id.color17Btn);
		Button color18Btn = (Button) viewLayout.findViewById(R.id.color18Btn);
		Button color19Btn = (Button) viewLayout.findViewById(R.id.color19Btn);
		Button color20Btn = (Button) viewLayout.findViewById(R.id.color20Btn);
		Button color21Btn = (Button) viewLayout.findViewById(R.id.color21Btn);
		Button color22Btn = (Button) viewLayout.findViewById(R.id.color22Btn);
		Button color23Btn = (Button) viewLayout.findViewById(R.id.color23Btn);
		Button color24Btn = (Button) viewLayout.findViewById(R.id.color24Btn);
		Button color25Btn = (Button) viewLayout.findViewById(R.id.color25Btn);
		Button color26Btn = (Button) viewLayout.findViewById(R.id.color26Btn);
		Button color27Btn = (Button) viewLayout.findViewById(R.id.color27Btn);
		Button color28Btn = (Button) viewLayout.findViewById(R.id.color28Btn);
		Button color29Btn = (Button) viewLayout.findViewById(R.id.color29Btn);
		Button color30Btn = (Button) viewLayout.findViewById(R.id.color30Btn);
		Button color31Btn = (Button) viewLayout.findViewById(R.id.color31Btn);
		Button color32Btn = (Button) viewLayout.findViewById(R.id.color32Btn);
		Button color33Btn = (Button) viewLayout.findViewById(R.id.color33Btn);
		Button color34Btn = (Button) viewLayout.findViewById(R.id.color34Btn);
		Button color35Btn = (Button) viewLayout.findViewById(R.id.color35Btn);
		Button color36Btn = (Button) viewLayout.findViewById(R.id.color36Btn);
		Button color37Btn = (Button) viewLayout.findViewById(R.id.color37Btn);
		Button color38Btn = (Button) viewLayout.findViewById(R.id.color38Btn);
		Button color39Btn = (Button) viewLayout.findViewById(R.id.color39Btn);
		Button color40Btn = (Button) viewLayout.findViewById(R.id.color40Btn);
		Button color41Btn = (Button) viewLayout.findViewById(R.id.color41Btn);
		Button color42Btn = (Button) viewLayout.findViewById(R.id.color42Btn);
		Button color43Btn = (Button) viewLayout.findViewById(R.id.color43Btn);
		Button color44Btn = (Button) viewLayout.findViewById(R.id.color44Btn);
		Button color45Btn = (Button) viewLayout.findViewById(R.id.color45Btn);
		Button color46Btn = (Button) viewLayout.findViewById(R.id.color46Btn);
		Button color47Btn = (Button) viewLayout.findViewById(R.id.color47Btn);
		Button color48Btn = (Button) viewLayout.findViewById(R.id.color48Btn);
		Button color49Btn = (Button) viewLayout.findViewById(R.id.color49Btn);
		Button color50Btn = (Button) viewLayout.findViewById(R.id.color50Btn);
		Button color51Btn = (Button) viewLayout.findViewById(R.id.color51Btn);
		Button color52Btn = (Button) viewLayout.findViewById(R.id.color52Btn);
		Button color53Btn = (Button) viewLayout.findViewById(R.id.color53Btn);
		Button color54Btn = (Button) viewLayout.findViewById(R.id.color54Btn);
		Button color55Btn = (Button) viewLayout.findViewById(R.id.color55Btn);
		Button color56Btn = (Button) viewLayout.findViewById(R.id.color56Btn);

		// Same logic as the listener in showColorPicker. colorPickerDialog must already be
		// assigned, which happens below, before show().
		class ColorPickListener implements View.OnClickListener {
			private LinearLayout lay;

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				Drawable background = btn.getBackground();
				ColorDrawable buttonColor = (ColorDrawable) background;
				int c = buttonColor.getColor();
				getPrefs().putInt("THEME_COLOR", c);
				colorPickTitleLayout.setBackgroundColor(c);
				colorPickerDialog.dismiss();
				DashboardActivity.this.onResume();
			}
		}

		ColorPickListener listener = new ColorPickListener();
		color1Btn.setOnClickListener(listener);
		color2Btn.setOnClickListener(listener);
		color3Btn.setOnClickListener(listener);
		color4Btn.setOnClickListener(listener);
		color5Btn.setOnClickListener(listener);
		color6Btn.setOnClickListener(listener);
		color7Btn.setOnClickListener(listener);
		color8Btn.setOnClickListener(listener);
		color9Btn.setOnClickListener(listener);
		color10Btn.setOnClickListener(listener);
		color11Btn.setOnClickListener(listener);
		color12Btn.setOnClickListener(listener);
		color13Btn.setOnClickListener(listener);
		color14Btn.setOnClickListener(listener);
		color15Btn.setOnClickListener(listener);
		color16Btn.setOnClickListener(listener);
		color17Btn.setOnClickListener(listener);
		color18Btn.setOnClickListener(listener);
		color19Btn.setOnClickListener(listener);
		color20Btn.setOnClickListener(listener);
		color21Btn.setOnClickListener(listener);
		color22Btn.setOnClickListener(listener);
		color23Btn.setOnClickListener(listener);
		color24Btn.setOnClickListener(listener);
		color25Btn.setOnClickListener(listener);
		color26Btn.setOnClickListener(listener);
		color27Btn.setOnClickListener(listener);
		color28Btn.setOnClickListener(listener);
		color29Btn.setOnClickListener(listener);
		color30Btn.setOnClickListener(listener);
		color31Btn.setOnClickListener(listener);
		color32Btn.setOnClickListener(listener);
		color33Btn.setOnClickListener(listener);
		color34Btn.setOnClickListener(listener);
		color35Btn.setOnClickListener(listener);
		color36Btn.setOnClickListener(listener);
		color37Btn.setOnClickListener(listener);
		color38Btn.setOnClickListener(listener);
		color39Btn.setOnClickListener(listener);
		color40Btn.setOnClickListener(listener);
		color41Btn.setOnClickListener(listener);
		color42Btn.setOnClickListener(listener);
		color43Btn.setOnClickListener(listener);
		color44Btn.setOnClickListener(listener);
		color45Btn.setOnClickListener(listener);
		color46Btn.setOnClickListener(listener);
		color47Btn.setOnClickListener(listener);
		color48Btn.setOnClickListener(listener);
		color49Btn.setOnClickListener(listener);
		color50Btn.setOnClickListener(listener);
		color51Btn.setOnClickListener(listener);
		color52Btn.setOnClickListener(listener);
		color53Btn.setOnClickListener(listener);
		color54Btn.setOnClickListener(listener);
		color55Btn.setOnClickListener(listener);
		color56Btn.setOnClickListener(listener);

		builder.setView(viewLayout);

		colorPickerDialog = builder.create();
		int color = getThemeColor();
		// The strip starts in the theme colour; a pick repaints it before the dialog closes.
		colorPickTitleLayout.setBackgroundColor(color);
		colorPickerDialog.show();
	}

	/**
	 * Order matters: the start-up checks run first, then the layout is set, the translation
	 * restore runs, notifications are requested, and finally setupDashboard builds the grid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The first-run flag is cleared before extraction starts, so a failed or interrupted
			// extraction is not retried on the next launch. The loading dialog cannot be cancelled
			// and is passed to ZipExtractTask.
			boolean extractingFromZipByFirstTime = getPrefs().getBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", true);
			getPrefs().putBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", false);

			if (extractingFromZipByFirstTime) {
				AlertDialog dialog = new SpotsDialog.Builder()
						.setContext(this)
						.setMessage(getString(R.string.loading_app))
						.setCancelable(false)
						.build();
				dialog.show();

				net.sjava.advancedasynctask.c.b(new ZipExtractTask(this, dialog), new String[]{""});
			}
		} catch (Exception e) {
		}

		try {
			// The last access time in milliseconds goes to the SharedPreferences file named after
			// the package. apply saves it in the background; any failure is ignored.
			SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("LAST_USER_ACCESS_TIME", System.currentTimeMillis());
			editor.apply();

		} catch (Exception e) {
		}

		// Created before any later call to requestAppReview.
		reviewManager = ReviewManagerFactory.create(this);
		// PRIMEIRA_EXECUCAO defaults to true, so the first launch only clears it and skips every
		// check in this branch.
		if (!getPrefs().getBoolean("PRIMEIRA_EXECUCAO", true)) {
			// DASHBOARD_COUNTER cycles: a stored 16 resets to 0, and any other value goes up by
			// one, for example 15 → 16 → 0 → 1.
			int dashboardCounter = getPrefs().getInt("DASHBOARD_COUNTER", 0);

			if (dashboardCounter >= 16) {
				getPrefs().putInt("DASHBOARD_COUNTER", 0);
			} else {
				dashboardCounter++;
				getPrefs().putInt("DASHBOARD_COUNTER", dashboardCounter);
			}

			checkCampaign();

			// Fires the in-app messaging event named main on every launch except the first.
			FirebaseInAppMessaging firebaseInAppMessaging = FirebaseInAppMessaging.getInstance();
			firebaseInAppMessaging.triggerEvent("main");

			// The rating dialog is offered at counts 2 and 12 unless DISABLE_RATE_US_CAMPAIGN is
			// set. Reaching 12 sets that flag, so this path offers it at most twice.
			if (dashboardCounter == 2 || dashboardCounter == 12) {
				boolean disableRateUsCampaign = getPrefs().getBoolean("DISABLE_RATE_US_CAMPAIGN", false);

				if (!disableRateUsCampaign) {
					showRateDialog(true);
				}

				if (dashboardCounter == 12) {
					getPrefs().putBoolean("DISABLE_RATE_US_CAMPAIGN", true);
				}
			}

			checkRedirect();

			checkPolicyUpdates();
		} else {
			getPrefs().putBoolean("PRIMEIRA_EXECUCAO", false);
		}
		
		// SCREEN_MODE records 0 for night mode and 1 otherwise.
		if (isNightMode()) {
			getPrefs().putInt("SCREEN_MODE", 0);
		} else {
			getPrefs().putInt("SCREEN_MODE", 1);
		}

		// The layout must be set before setupDashboard looks up the grid. buildDashboardGrid also
		// has its own fallback if the grid is still missing.
		setContentView(R.layout.activity_grid);

		// Runs after the layout is set and before the translation restore and the grid build.
		br.com.peldafen.bibliasagrada.feminina.util.AppStartupUtils.initialize(this);

		// A leftover processing flag means a translation download was not finished. When the
		// backup locale, initials and verse path are all present, the active translation keys are
		// overwritten with the backup values. The dictionary path and the OT/NT flags are copied
		// as found, even when null.
		if (isTranslationProcessing()) {
			String backupLocaleCode = getBackupLocaleCode();

			String backupInitials = getBackupInitials();

			String backupVerseFilePath = getBackupVerseFilePath();

			if (backupLocaleCode != null &&
					backupInitials != null &&
					backupVerseFilePath != null) {
				getPrefs().putString("TRANSLATION_LOCALE_CODE", backupLocaleCode);

				getPrefs().putString("TRANSLATION_INITIALS", backupInitials);

				getPrefs().putString("TRANSLATION_DB_VERSE_FILE_PATH", backupVerseFilePath);

				getPrefs().putString("TRANSLATION_DB_DICTIONARY_PATH", getBackupDictionaryPath());

				getPrefs().putBoolean("TRANSLATION_ONLY_OT", isBackupOnlyOt());

				getPrefs().putBoolean("TRANSLATION_ONLY_NT", isBackupOnlyNt());
			}
		}
		// Cleared either way, so the restore runs only once for each unfinished download.
		setTranslationProcessing(false);
		// Records this screen under RequestFromActivityConstants.
		getPrefs().putString("RequestFromActivityConstants", "DashboardActivity");
		// Only above S_V2 (API 32), that is from API 33, does POST_NOTIFICATIONS need a runtime
		// grant. The answer arrives under notificationRequestCode.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestNotificationPermission();
			}
		}

		setupDashboard();
	}

	/**
	 * Each non-null task field gets f(true) in its own try, so an exception from one does not skip
	 * the rest.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (imageTask != null) {
				imageTask.f(true);
			}
		} catch (Exception e) {
		}

		try {
			if (pendingTask != null) {
				pendingTask.f(true);
			}
		} catch (Exception e) {
		}

		try {
			if (downloadTask != null) {
				downloadTask.f(true);
			}
		} catch (Exception e) {
		}

		try {
			if (extractTask != null) {
				extractTask.f(true);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);

	}

	/**
	 * Starts a new OnResumeTask on every resume, including the direct calls from the colour
	 * pickers.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		net.sjava.advancedasynctask.c.b(new OnResumeTask(this), new String[]{""});

	}

	/**
	 * Falls back to the current locale code when no backup code is stored.
	 */
	public String getBackupLocaleCode() {
		return getPrefs().getString("BACKUP_TRANSLATION_LOCALE_CODE", getLocaleCode());
	}

	/**
	 * Like showCampaignDialog, but with the redirect layout, theme-colour title and buttons, and a
	 * warning title. Download later only closes the dialog.
	 */
	public void showRedirectDialog(String appName, final String packageName, String imageURL, String description) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.redirect, null);
		ImageView campaignAppIcon = (ImageView) view.findViewById(R.id.campaignAppIcon);
		TextView camapignAppName = (TextView) view.findViewById(R.id.campaignAppName);
		int color = getThemeColor();
		if (appName != null) {
			camapignAppName.setText(appName);
			camapignAppName.setVisibility(View.VISIBLE);
			camapignAppName.setTextColor(color);
		} else {
			camapignAppName.setVisibility(View.GONE);
		}
		TextView campaignAppDescription = (TextView) view.findViewById(R.id.campaignAppDescription);
		campaignAppDescription.setMovementMethod(new ScrollingMovementMethod());
		if (description != null) {
			campaignAppDescription.setText(description);
			campaignAppDescription.setVisibility(View.VISIBLE);
		} else {
			campaignAppDescription.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View titleView = inflater.inflate(R.layout.custom_dialog_title, null);

		LinearLayout dialogTitleBackground = (LinearLayout) titleView.findViewById(R.id.dialogTitleBackground);
		dialogTitleBackground.setBackgroundColor(color);

		TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialogTitle);

		builder.setCustomTitle(titleView);
		dialogTitle.setText(getString(R.string.warning));

		builder.setNegativeButton(getString(R.string.download_later), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.download_now), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The store page opens only for a non-null package name; the dialog closes either
				// way.
				if(packageName != null) {
					IntentUtils.openStorePage(DashboardActivity.this, packageName);
				}
				dialog.dismiss();
			}
		});
		builder.setView(view);
		AlertDialog alert = builder.create();
		// A null packageName gives the not-available message instead of the dialog.
		if (packageName != null) {
			ImageView appIcon = (ImageView) view.findViewById(R.id.campaignAppIcon);
			appIcon.setImageResource(R.drawable.icon_splash);
			alert.show();
			// Colouring happens after show(), once the buttons exist. Without an image URL, the
			// icon view is hidden instead of loaded.
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

			if (imageURL != null && !"".equals(imageURL)) {
				net.sjava.advancedasynctask.c.b(new CampaignImageTask(this, campaignAppIcon, alert, imageURL, color), new String[]{""});
			} else {
				campaignAppIcon.setVisibility(View.GONE);
			}
		} else {
			String notAvailable = getString(R.string.app_of_the_day_not_available);
			MessageUtils.showMessage(DashboardActivity.this, notAvailable);
		}
	}

	/**
	 * Copied to TRANSLATION_INITIALS during the onCreate restore.
	 */
	public String getBackupInitials() {
		return getPrefs().getString("BACKUP_TRANSLATION_INITIALS", null);
	}

	/**
	 * Reads the language from LocaleUtils, not from the userlanguage preference.
	 */
	public String getLanguageCode() {
		return LocaleUtils.getLanguage(this);
	}

	public String getDictionaryPath() {
		return getPrefs().getString("TRANSLATION_DB_DICTIONARY_PATH", null);
	}

	public String getVerseFilePath() {
		return getPrefs().getString("TRANSLATION_DB_VERSE_FILE_PATH", null);
	}

	/**
	 * Lower-case locale code and an underscore (skipped when the code is null), then the
	 * lower-case initials and .jpg. Locale PT with initials ARC gives pt_arc.jpg.
	 * TRANSLATION_INITIALS must be stored, because toLowerCase is called on it.
	 */
	public String getTranslationImageName() {
		String localeCode = getLocaleCode();
		StringBuilder builder = new StringBuilder();
		if (localeCode != null) {
			builder.append(localeCode.toLowerCase());
			builder.append("_");
		}
		String initials = getTranslationInitials();
		builder.append(initials.toLowerCase()).append(".jpg");
		return builder.toString();
	}

	public String getTranslationLanguage() {
		return getPrefs().getString("TRANSLATION_LANGUAGE", null);
	}

	/**
	 * Reads TRANSLATION_MOST_READED, defaulting to false.
	 */
	public boolean isMostReadTranslation() {
		return getPrefs().getBoolean("TRANSLATION_MOST_READED", false);
	}

	/**
	 * Repeats the API check, so on older versions the call does nothing; exceptions are ignored.
	 */
	public void requestNotificationPermission() {
		try {
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
			}
		} catch (Exception e){

		}

	}

	public String getTranslationInitials() {
		return getPrefs().getString("TRANSLATION_INITIALS", null);
	}

	public String getBackupVerseFilePath() {
		return getPrefs().getString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH", null);
	}

	/**
	 * Reads TRANSLATION_NAME, or null when it is unset.
	 */
	public String getTranslationName() {
		return getPrefs().getString("TRANSLATION_NAME", null);
	}
}
