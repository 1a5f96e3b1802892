/*
 * Abstract base activity that gives every screen the same setup: a stored UI language applied
 * before the context attaches, a back-press hook, ad bootstrap and analytics logging, and lazily
 * created preference and database objects. Screens move between each other through
 * startActivityWithInterstitial, which counts navigations in preferences and routes every Nth one
 * through the ad flow when the device is online. A separate path asks for notification permission
 * and then, on Android 12+, shows a dialog with a blinking switch that points to the exact-alarm
 * settings. Cached repositories and the blink loop are torn down in onDestroy.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.content.BibleDatabase;

import app.util.ActivityLauncher;
import app.util.DarkModeUtils;
import app.util.LocaleContextWrapper;
import app.util.NetworkChecker;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.SystemUiUtils;

import app.download.DailyBreadDownloadTask;
import app.download.NotificationPermissionTask;

import app.util.LocaleUtils;

import dmax.dialog.SpotsDialog;

import app.tasks.TaskRunner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;
import br.com.peldafen.bibliasagrada.almeida.repository.TopicRepository;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;
import br.com.peldafen.bibliasagrada.almeida.util.OneTimeTrigger;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.apps.utils.model.AppInfo;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import ads.ActivityBootstrap;
import ads.AdPreloadManager;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Filled in onPostCreate; stays null if FirebaseAnalytics.getInstance throws, and
	 * logScreenEvent then logs nothing.
	 */
	private FirebaseAnalytics analytics;
	private BibleDatabase bibleRepository;
	private ReadingPlanRepository readingPlanRepository;
	private TopicRepository listOfListRepository;
	private DictionaryRepository dictionaryRepository;
	/**
	 * Shared cache for both getSpUtil overloads; whichever overload runs first fixes the context
	 * the store was built with, and attachBaseContext runs first.
	 */
	public PreferenceStore sharedPreferencesUtil;
	/**
	 * Created in onCreate and again on demand in startActivityAfterAd if that attempt failed;
	 * released and set to null in onDestroy.
	 */
	public ActivityBootstrap adFactory;
	/**
	 * The handler and runnable drive only the exact-alarm dialog's blinking switch; stopBlinking
	 * cancels both and sets them to null, which is also how the runnable knows to stop.
	 */
	private Handler blinkHandler;
	private Runnable blinkRunnable;

	/**
	 * Runs only on Android 12+ when exact alarms are not yet allowed, and only when
	 * OneTimeTrigger.triggerOnce returns true for this screen's simple class name. Any throwable
	 * thrown while building the dialog is swallowed after the blink loop is stopped.
	 */
	private void showExactAlarmDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			if (alarmManager != null) {
				if (!alarmManager.canScheduleExactAlarms()) {
					try {
						if (OneTimeTrigger.triggerOnce(this, this.getClass().getSimpleName())) {
							// Checked again here because the method can be reached from a
							// permission callback after the activity has begun finishing, and
							// building a dialog then is pointless.
							if (isFinishing() || isDestroyed()) return;
							LinearLayout mainLayout = new LinearLayout(this);
							mainLayout.setOrientation(LinearLayout.VERTICAL);
							mainLayout.setPadding(0, 0, 0, 30);
							mainLayout.setBackgroundColor(Color.WHITE);
							TextView topicTitle = new TextView(this);
							topicTitle.setText(getString(R.string.enable_alarms_title_long));
							topicTitle.setTextSize(23);
							topicTitle.setTypeface(null, Typeface.BOLD);
							topicTitle.setTextColor(Color.WHITE);
							topicTitle.setBackgroundColor(getSavedThemeColor());
							topicTitle.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							topicTitle.setLayoutParams(paramsTitle);
							topicTitle.setPadding(0, 0, 0, 30);
							mainLayout.addView(topicTitle);
							ImageView imageView = new ImageView(this);
							imageView.setImageResource(R.drawable.ic_launcher_foreground);
							LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(300, 300);
							imageParams.gravity = Gravity.CENTER;
							imageParams.topMargin = 100;
							imageParams.bottomMargin = 50;
							imageView.setLayoutParams(imageParams);
							mainLayout.addView(imageView);
							LinearLayout topicLayout = new LinearLayout(this);
							topicLayout.setOrientation(LinearLayout.HORIZONTAL);
							topicLayout.setGravity(Gravity.CENTER_VERTICAL);
							topicLayout.setPadding(50, 100, 50, 100);
							ImageView verticalImage = new ImageView(this);
							verticalImage.setImageResource(R.drawable.ic_launcher_foreground);
							LinearLayout.LayoutParams imageParam1 = new LinearLayout.LayoutParams(100, 100);
							verticalImage.setLayoutParams(imageParam1);
							topicLayout.addView(verticalImage);
							TextView topicTitle1 = new TextView(this);
							topicTitle1.setText(getString(R.string.app_name));
							topicTitle1.setTextSize(18);
							topicTitle1.setTextColor(Color.BLACK);
							topicTitle1.setPadding(20, 0, 0, 0);
							topicLayout.addView(topicTitle1);
							SwitchCompat switchCompat = new SwitchCompat(this);
							switchCompat.setChecked(false);
							LinearLayout.LayoutParams layoutManySwitchCN = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
							);
							layoutManySwitchCN.weight = 1;
							layoutManySwitchCN.gravity = Gravity.END;
							switchCompat.setLayoutParams(layoutManySwitchCN);
							topicLayout.addView(switchCompat);
							// Index 0 of each color array pairs with the checked state and index 1
							// with the unchecked state, so the thumb is blue when on and light
							// gray when off.
							int[][] states = new int[][]{
									new int[]{android.R.attr.state_checked},  // on
									new int[]{-android.R.attr.state_checked}   // off
							};
							int[] colorsThumb = new int[]{
									Color.parseColor("#2196F3"),
									Color.LTGRAY
							};
							ColorStateList thumbColor = new ColorStateList(states, colorsThumb);
							// Cores da cápsula
							int[] colorsTrack = new int[]{
									Color.parseColor("#90CAF9"),
									Color.GRAY
							};
							ColorStateList trackColor = new ColorStateList(states, colorsTrack);
							switchCompat.setThumbTintList(thumbColor);
							switchCompat.setTrackTintList(trackColor);
							// Cancels any blink loop left by an earlier call so only one runnable
							// ever toggles the switch.
							stopBlinking();
							blinkHandler = new Handler(Looper.getMainLooper());
							blinkRunnable = new Runnable() {
								// Held inside the runnable, so each new dialog starts its blinking
								// from the off state.
								boolean blinkOn = false;
								@Override
								public void run() {
									// Stops the loop once the activity is ending or the switch has
									// been detached from its dialog layout; otherwise it would
									// keep reposting against a dead view.
									if (isFinishing() || isDestroyed() || switchCompat == null || switchCompat.getParent() == null) {
										stopBlinking();
										return;
									}
									if (blinkHandler == null) return;
									try {
										blinkOn = !blinkOn;
										switchCompat.setChecked(blinkOn);
										// Uneven rhythm: the switch stays on for 2000 ms and off
										// for 1000 ms, so one full cycle lasts 3 seconds.
										long delay = blinkOn ? 2000L : 1000L;
										blinkHandler.postDelayed(this, delay);
									} catch (Exception e) {
										stopBlinking();
									}
								}
							};
							if (blinkHandler != null) {
								blinkHandler.post(blinkRunnable);
							}
							mainLayout.addView(topicLayout);
							TextView labelSettings = new TextView(this);
							labelSettings.setText(getString(R.string.alarm_explanation));
							labelSettings.setTextSize(20);
							labelSettings.setTypeface(null, Typeface.BOLD);
							labelSettings.setTextColor(Color.BLACK);
							labelSettings.setPadding(50, 50, 50, 50);
							labelSettings.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							mainLayout.addView(labelSettings);
							AlertDialog alertDialog = new AlertDialog.Builder(this)
									.setView(mainLayout)
									.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> openExactAlarmSettings(dialog, which))
									.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onAlarmDialogCancel(dialog, which))
									.create();
							// Every way out of the dialog (button, back, outside touch) passes
							// through dismiss, so the blink loop is stopped even when neither
							// button is pressed.
							alertDialog.setOnDismissListener(dialog -> onAlarmDialogDismiss(dialog));
							// Re-checked right before show because showing a dialog on a finishing
							// activity throws a window error; if the activity is ending, the loop
							// that was already posted is cancelled instead.
							if (!isFinishing() && !isDestroyed()) {
								alertDialog.show();
								try {
									// The button views exist only after show(), which is why the
									// theme color is applied at this point and not on the builder.
									if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
										alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getSavedThemeColor());
									}
									if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
										alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getSavedThemeColor());
									}
								} catch (Exception ignore) {
								}
							} else {
								stopBlinking();
							}
						}
					} catch (Throwable ignore) {
						stopBlinking();
					}
				}
			}
		}
	}

	/**
	 * Idempotent: it is safe to call repeatedly from the dialog callbacks, the runnable itself and
	 * onDestroy. If removing callbacks throws, both fields are still cleared so later calls do
	 * nothing.
	 */
	private void stopBlinking() {
		try {
			if (blinkHandler != null) {
				if (blinkRunnable != null) {
					blinkHandler.removeCallbacks(blinkRunnable);
					blinkRunnable = null;
				}
				// Also drops any other message queued on this handler, not only the blink
				// runnable.
				blinkHandler.removeCallbacksAndMessages(null);
				blinkHandler = null;
			}
		} catch (Exception ignore) {
			blinkHandler = null;
			blinkRunnable = null;
		}
	}

	/**
	 * Tries the animated SpotsDialog first, then a plain non-cancelable AlertDialog with the same
	 * message, and returns null if both fail; showDialogSafely accepts that null.
	 */
	private AlertDialog createProgressDialog() {
		try {
			return new SpotsDialog.Builder()
					.setContext(this)
					.setMessage(getString(R.string.message_wait_ad))
					.setCancelable(false)
					.build();
		} catch (Exception e) {
			try {
				return new AlertDialog.Builder(this)
						.setMessage(getString(R.string.message_wait_ad))
						.setCancelable(false)
						.create();
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/**
	 * Any failure in the network check counts as offline, which sends navigation straight to
	 * launchActivity without an ad.
	 */
	private boolean hasInternet() {
		try {
			return NetworkChecker.hasInternetConnection(this);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stops the blink loop in finally, so it ends even if no activity can handle the settings
	 * intent.
	 */
	private void openExactAlarmSettings(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
			this.startActivity(intent);
		} catch (Exception ignore) {
		} finally {
			stopBlinking();
		}
	}

	private void onAlarmDialogCancel(DialogInterface dialog, int which) {
		dialog.dismiss();
		stopBlinking();
	}

	private void onAlarmDialogDismiss(DialogInterface dialog) {
		stopBlinking();
	}

	/**
	 * Uses the outer activity as context, because the dialog passed in is not a Context.
	 */
	private void onNotificationSettingsClick(DialogInterface dialog, int which) {
		Context context = BaseActivity.this;
		openAppNotificationSettings(context);
	}

	/**
	 * Inicia uma Activity após exibir um anúncio intersticial, se disponível.
	 *
	 * @param targetActivityClass A Class da Activity de destino.
	 * @param intent              Um Intent opcional usado no lugar da Class.
	 */
	private void startActivityAfterAd(Class targetActivityClass, Intent intent) {
		// A finishing activity skips the ad and launches directly. If an ad is already loaded, no
		// progress dialog is needed. Otherwise a wait dialog is shown and handed to the ad
		// launcher along with the target. Any exception falls back to a plain launch, so
		// navigation is not lost because of ad errors.
		try {
			if (isFinishing() || isDestroyed()) {
				launchActivity(targetActivityClass, intent);
				return;
			}
			if (adFactory == null) adFactory = new ActivityBootstrap(this);
			boolean adReady = adFactory.isAdReady();
			if (adReady) {
				adFactory.launch(this, targetActivityClass, null, intent);
			} else {
				// May be null when both dialog builders fail; it is still passed on to
				// adFactory.launch.
				AlertDialog dialog = createProgressDialog();
				showDialogSafely(dialog);
				adFactory.launch(this, targetActivityClass, dialog, intent);
			}
		} catch (Exception e) {
			launchActivity(targetActivityClass, intent);
		}
	}

	/**
	 * Records each screen under the "share_image" event name, with the local class name in both
	 * bundle fields; exceptions are swallowed.
	 */
	private void logScreenEvent() {
		try {
			String className = getLocalClassName();
			String msg = className + " screen";
			Bundle bundle = new Bundle();
			bundle.putString("image_name", className);
			bundle.putString("full_text", msg);
			analytics.logEvent("share_image", bundle);
		} catch (Exception ignore) {
		}
	}

	/**
	 * An explicit intent wins over the class; when both are null nothing is launched, and launch
	 * errors are ignored.
	 */
	private void launchActivity(Class targetActivityClass, Intent intent) {
		try {
			if (intent != null) {
				ActivityLauncher.callActivityWithIntent(this, intent);
			} else {
				if (targetActivityClass != null) ActivityLauncher.callActivity(this, targetActivityClass);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Android 8+ opens this app's notification settings page, identified by the package extra.
	 * Older versions open the app-details page through a package: URI, because that notification
	 * screen does not exist there.
	 */
	private void openAppNotificationSettings(Context context) {

		Intent intent = new Intent();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

		} else {

			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			intent.setData(Uri.parse("package:" + context.getPackageName()));

		}

		context.startActivity(intent);

	}

	/**
	 * Decide se um anúncio intersticial deve ser exibido com base no passo de navegação.
	 *
	 * @param interstitialStep O número de navegações após o qual o anúncio deve ser exibido.
	 * @return true se o anúncio deve ser exibido, false caso contrário.
	 */
	private boolean shouldShowInterstitial(int interstitialStep) {
		// Counter kept in preferences across screens. With step 6 the count goes 0→1…5→6 on six
		// calls that return false, and the seventh call, seeing 6, resets it to 0 and returns
		// true. A stored count above the step (for example after the step was lowered) also resets
		// and returns true.
		try {
			int count = getSpUtil().getInt("navigation_count", 0);
			if (count < interstitialStep) {
				getSpUtil().putInt("navigation_count", count + 1);
			} else if (count > interstitialStep) {
				getSpUtil().putInt("navigation_count", 0);
				return true;
			} else if (count == interstitialStep) {
				getSpUtil().putInt("navigation_count", 0);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void showDialogSafely(AlertDialog dialog) {
		try {
			if (dialog != null && !isFinishing() && !isDestroyed()) {
				dialog.show();
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Reads the saved language through newBase because the activity's own context is not attached
	 * yet. This first call also creates the cached PreferenceStore from newBase. The default is
	 * "pt".
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		String userLocale = getSPUtil(newBase).getString("userlanguage", "pt");
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(userLocale)));
	}

	/**
	 * Request code 1001 must match the check in onRequestPermissionsResult. On Android 13+ the
	 * alarm dialog follows only after the permission is granted; on older versions it is shown at
	 * once.
	 */
	public void checkAndRequestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
			} else {
				showExactAlarmDialog();
			}
		} else {
			showExactAlarmDialog();
		}
	}

	/**
	 * The URL is the stored "server_base_url" (falling back to R.string.server_url) plus "/bd/"
	 * and the file name; for example, file "x.db" gives <base>/bd/x.db. The dialog is cancelable
	 * and is handed to the task along with the URL and file name.
	 */
	public final void downloadDailyBread(String file) {
		String url = getSPUtil().getString("server_base_url", getString(R.string.server_url)) + "/bd/" + file;
		AlertDialog progressDialog = new SpotsDialog.Builder()
				.setContext(BaseActivity.this)
				.setMessage(getString(R.string.download_progress_message))
				.setCancelable(true)
				.build();
		progressDialog.show();
		// The task receives its URL through its constructor; this one-element array only fills the
		// execute argument.
		String[] urls = new String[]{""};
		TaskRunner.execute(new DailyBreadDownloadTask(BaseActivity.this, url, progressDialog, file), urls);
	}

	/**
	 * Builds a fresh AppInfo from string resources on each call. The app URL is the app_base_url
	 * string with the package name appended.
	 */
	public AppInfo getAppInfo() {
		AppInfo appInfo = new AppInfo();
		appInfo.setPackageName(getPackageName());
		appInfo.setAppName(getString(R.string.app_name));
		appInfo.setAppPlatformDescription(getString(R.string.app_plataform_description));
		appInfo.setBy(getString(R.string.app_developer));
		appInfo.setPublisherName(getString(R.string.publisher_name));
		appInfo.setPublisherUrl(getString(R.string.publisher_page));
		appInfo.setAppUrl(getString(R.string.app_base_url) + getPackageName());
		return appInfo;
	}

	/**
	 * Lazily created from the application context, so the instance does not hold this activity. It
	 * is dropped in onDestroy and rebuilt on the next call.
	 */
	public final BibleDatabase getBibleRepository() {
		if (bibleRepository == null) {
			bibleRepository = new BibleDatabase(getApplicationContext());
		}
		return bibleRepository;
	}

	/**
	 * databaseName is used only when the repository is first created; later calls return the
	 * cached instance whatever name they pass.
	 */
	public final DictionaryRepository getDictionaryRepository(final String databaseName) {
		if (dictionaryRepository == null) {
			dictionaryRepository = new DictionaryRepository(getApplicationContext(), databaseName);
		}
		return dictionaryRepository;
	}

	/**
	 * Falls back to 6 when the preference is absent or reading fails; this is the usual argument
	 * for startActivityWithInterstitial.
	 */
	public int getInterstitialStep() {
		int interstitialStep = 6; // Valor padrão
		try {
			interstitialStep = getSPUtil() != null ? getSPUtil().getInt("INTERSTITIAL_STEP", 6) : 6;
		} catch (Exception e) {
			// Em caso de erro, retorna o valor padrão
		}
		return interstitialStep;
	}

	/**
	 * Same pattern as getInterstitialStep, with a default of 5 for "INTERSTITIAL_TIMEOUT".
	 */
	public int getInterstitialTimeoutInSecconds() {
		int interstitialTimeoutInseconds = 5; // Valor padrão
		try {
			interstitialTimeoutInseconds = getSPUtil() != null ? getSPUtil().getInt("INTERSTITIAL_TIMEOUT", 5) : 5;
		} catch (Exception e) {
			// Em caso de erro, retorna o valor padrão
		}
		return interstitialTimeoutInseconds;
	}

	/**
	 * The file name is read from preferences on every call, but only the first call's value
	 * reaches the constructor.
	 */
	public final TopicRepository getListOfListRepository() {
		String topicsDbFileName = getSPUtil().getString("LIST_OF_LIST_DB_FILE_NAME", "temas.mp3");
		if (listOfListRepository == null) {
			listOfListRepository = new TopicRepository(this, topicsDbFileName);
		}
		return listOfListRepository;
	}

	/**
	 * A stored "TRANSLATION_LOCALE_CODE" takes precedence; otherwise LocaleUtils supplies the
	 * default for this context.
	 */
	public final String getLocaleCode() {
		String languageCode = getSPUtil() != null ? getSPUtil().getString("TRANSLATION_LOCALE_CODE", null) : null;
		return languageCode == null ? LocaleUtils.getDefaultLocaleCode(this): languageCode;
	}

	public final ReadingPlanRepository getReadingPlanRepository() {
		if(readingPlanRepository == null){
			readingPlanRepository = new ReadingPlanRepository(this);
		}
		return readingPlanRepository;
	}

	/**
	 * Delegates to getSpUtil(context), so it shares that method's cache.
	 */
	public final PreferenceStore getSPUtil(Context context) {
		return getSpUtil(context);
	}

	/**
	 * A stored THEME_COLOR of 0 counts as unset and is replaced by a night- or day-mode resource
	 * color. A screen mode of 0 then overrides whichever color was chosen with dark gray.
	 */
	public final int getSavedThemeColor() {
		var themeColor = getSPUtil().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat.getColor(this, LocaleUtils.isNightMode(this) ? R.color.amarelo_luz_curta : R.color.blue_sky);
		}
		themeColor = ThemeColors.getScreenMode(getSPUtil()) == 0 ? Color.DKGRAY : themeColor;
		return themeColor;
	}

	/**
	 * Computes its color exactly as getSavedThemeColor does.
	 */
	public final int getSavedThemeColorForTitle() {
		var themeColor = getSPUtil().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat.getColor(this, LocaleUtils.isNightMode(this) ? R.color.amarelo_luz_curta : R.color.blue_sky);
		}
		themeColor = ThemeColors.getScreenMode(getSPUtil()) == 0 ? Color.DKGRAY : themeColor;
		return themeColor;
	}

	/**
	 * The context is used only when the cache is empty; after that the first store is returned
	 * whatever context is passed.
	 */
	public final PreferenceStore getSpUtil(Context context) {
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new PreferenceStore(context);
		}
		return sharedPreferencesUtil;
	}

	/**
	 * Maps the system language to en, es or pt, with anything else becoming "en". It returns null
	 * only if reading the system configuration throws.
	 */
	public String getUserLocale() {
		String userlanguage = null;
		try {
			userlanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
			switch (userlanguage) {
				case "en", "es", "pt" -> userlanguage = userlanguage;
				default -> userlanguage = "en";
			}
		} catch (Exception e) {
		}
		return userlanguage;
	}

	/**
	 * Dark when either the system or the "DARK_MODE" preference says so.
	 */
	public final boolean isDarkMode() {
		boolean isDarkMode = DarkModeUtils.isDarkMode(this);
		boolean isDarkSP = getSPUtil().getBoolean("DARK_MODE", false);
		// Side effect: when neither source is dark, SCREEN_MODE is written as 1 on every call.
		if (!isDarkMode && !isDarkSP) getSPUtil().putInt("SCREEN_MODE", 1);
		return isDarkMode || isDarkSP;
	}

	/**
	 * The system language, reduced to en, es or pt (else "en"), is only the fallback. A stored
	 * "userlanguage" wins. Because updateAppLanguage saves the result, the preference is always
	 * set after the first successful call.
	 */
	public final void loadUserLocaleSettings() {
		try {
			String userlanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
			switch (userlanguage) {
				case "en", "es", "pt" -> {
				}
				default -> userlanguage = "en";
			}
			userlanguage = getSPUtil().getString("userlanguage", userlanguage);
			updateAppLanguage(userlanguage);
		} catch (Exception e) {
		}
	}

	/**
	 * Hook for subclasses. The enabled callback in onCreate captures every back press, so with
	 * this empty default, back does not close the screen.
	 */
	public void onMyBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with this activity as lifecycle owner, so the callback is removed
		// automatically when the activity is destroyed.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onMyBackPressed();
			}
		});
		// A failure here leaves adFactory null; startActivityAfterAd creates it again on demand.
		try {adFactory = new ActivityBootstrap(this);}catch (Exception ignore){}
		SystemUiUtils.hideSystemUI(this);
	}

	/**
	 * The blink loop is stopped first so no runnable touches views after teardown; super.onDestroy
	 * is deliberately called last.
	 */
	@Override
	protected void onDestroy() {
		stopBlinking();
		try {
			// The shared ad preload manager is released only when the last activity of the task is
			// really finishing, not when the screen is recreated or when other screens remain.
			if (isFinishing() && isTaskRoot()) {
				AdPreloadManager.getInstance(this).release();
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Dropping these caches means any later getter call builds fresh instances.
		if (sharedPreferencesUtil != null) {
			sharedPreferencesUtil = null;
		}
		if (analytics != null) {
			analytics = null;
		}
		if (bibleRepository != null) {
			bibleRepository = null;
		}
		if (readingPlanRepository != null) {
			readingPlanRepository = null;
		}
		if (listOfListRepository != null) {
			listOfListRepository = null;
		}
		if (dictionaryRepository != null) {
			dictionaryRepository = null;
		}
		if(adFactory != null){
			try{adFactory.release();}catch (Exception ignore){}
			adFactory = null;
		}
		// Chamar super por último
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
	}

	/**
	 * Analytics is fetched here, after onCreate, and the screen event is logged straight away.
	 */
	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			analytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception ignore) {
		}
		logScreenEvent();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1001) {
			// An empty results array (a cancelled request) or a denial does nothing. Only a grant
			// starts the notification task and then the exact-alarm dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String[] extras = new String[]{""};
				TaskRunner.execute(new NotificationPermissionTask(this), extras);
				showExactAlarmDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Lets content draw behind the system bars. On Android 8+ both bars are also made transparent
	 * so that content shows through.
	 */
	public void setupEdgeToEdge() {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		if (currentApiVersion >= android.os.Build.VERSION_CODES.O) {
			// Torna as barras de navegação e de status transparentes
			getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
			getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
		}
	}

	/**
	 * Shows a dialog inviting the user to enable notifications. Its switch toggles by itself every
	 * 3 s until the dialog closes or the user turns it on. The positive button opens the system
	 * notification settings, and the negative button only closes the dialog.
	 */
	public void showEnableNotificationAnimatedDialog() {
		final LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(0, 0, 0, 30);
		mainLayout.setBackgroundColor(Color.WHITE);

		TextView topicTitle = new TextView(this);
		topicTitle.setText(getString(R.string.enable_alarms_title_long));
		topicTitle.setTextSize(22);
		topicTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		topicTitle.setTypeface(null, Typeface.BOLD);
		topicTitle.setTextColor(Color.WHITE);
		topicTitle.setBackgroundColor(getSavedThemeColor());
		topicTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topicTitle.setLayoutParams(paramsTitle);
		topicTitle.setPadding(0, 0, 0, 30);
		mainLayout.addView(topicTitle);

		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// The padding given a few lines up is replaced here by 24 dp converted to pixels; at
		// density 3.0 that is 72 px on every side.
		final int padding = (int) (24 * getResources().getDisplayMetrics().density);
		mainLayout.setPadding(padding, padding, padding, padding);
		mainLayout.setBackgroundColor(Color.WHITE);

		LinearLayout settingsLayout = new LinearLayout(this);
		settingsLayout.setOrientation(LinearLayout.HORIZONTAL);
		settingsLayout.setPadding(50, 100, 50, 50);
		settingsLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) (16 * getResources().getDisplayMetrics().density);
		settingsLayout.setLayoutParams(layoutParams);

		final ImageView iconView = new ImageView(this);
		final int iconSize = (int) (50 * getResources().getDisplayMetrics().density);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

		TextView labelSettings1 = new TextView(this);
		labelSettings1.setPadding(50, 50, 50, 50);
		labelSettings1.setText(getString(R.string.alarm_explanation_long));
		labelSettings1.setTextSize(20);
		labelSettings1.setTypeface(null, Typeface.BOLD);
		labelSettings1.setTextColor(Color.BLACK);
		labelSettings1.setPadding(50, 50, 50, 80);
		labelSettings1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mainLayout.addView(labelSettings1);

		iconView.setImageResource(R.drawable.ic_launcher_foreground);
		final TextView appNameView = new TextView(this);
		appNameView.setTextSize(20);
		appNameView.setTypeface(Typeface.DEFAULT);
		appNameView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.leftMargin = (int) (12 * getResources().getDisplayMetrics().density);
		appNameView.setLayoutParams(textLayoutParams);

		try {
			appNameView.setText(getString(R.string.app_name));
		} catch (Exception ignore) {
			appNameView.setText("Aplicativo");
		}

		settingsLayout.addView(iconView);
		settingsLayout.addView(appNameView);
		LinearLayout switchLayout = new LinearLayout(this);
		switchLayout.setOrientation(LinearLayout.HORIZONTAL);
		switchLayout.setGravity(Gravity.CENTER_VERTICAL);
		switchLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView labelNotification = new TextView(this);
		labelNotification.setText(getString(R.string.enable_notifications_title_long));
		labelNotification.setTypeface(Typeface.DEFAULT_BOLD);
		labelNotification.setTextSize(21);
		labelNotification.setTextColor(Color.BLACK);
		labelNotification.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f));

		Switch toggle = new Switch(this);

		switchLayout.addView(labelNotification);
		switchLayout.addView(toggle);

		mainLayout.addView(settingsLayout);
		mainLayout.addView(switchLayout);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(mainLayout);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.enable_notifications_title_long), (dialog, which) -> onNotificationSettingsClick(dialog, which));
		builder.setNegativeButton(getString(R.string.cancel_button_text), null);
		var dialog = builder.create();
		dialog.show();

		// Estiliza os botões
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getSavedThemeColor());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getSavedThemeColor());

		// Piscar automático constante
		Handler handler = new Handler(Looper.getMainLooper());
		// One-element array so the lambda below can read a flag that the runnable changes; it
		// marks setChecked calls made by the timer.
		final boolean[] blinking = {false};
		Runnable toggleBlink = new Runnable() {
			boolean on = false;

			@Override
			public void run() {
				// The loop ends by itself once the dialog is no longer showing, whether it was
				// dismissed or never appeared.
				if (!dialog.isShowing()) {
					handler.removeCallbacks(this);
					return;
				}
				on = !on;
				blinking[0] = true;
				toggle.setChecked(on);
				blinking[0] = false;
				handler.postDelayed(this, 3000);
			}
		};
		handler.post(toggleBlink);

		// Para o piscar se usuário agir
		toggle.setOnCheckedChangeListener((btn, isChecked) -> {
			// Timer-driven changes are ignored. A user turning the switch on stops the blinking,
			// and turning it off restarts it at once.
			if (blinking[0]) return;
			if (isChecked) handler.removeCallbacks(toggleBlink);
			else handler.post(toggleBlink);
		});
	}

	/**
	 * scaledDensity is density × fontScale, so dividing by fontScale leaves plain density. For
	 * example, 14 sp at density 3.0 and fontScale 1.3 gives 3.9 / 1.3 × 14 = 42 px whatever the
	 * user's font size. Returns 13 if anything throws.
	 */
	public float spToPxIgnoreFontScale(float sp) {
		try {
			float d = getResources().getDisplayMetrics().scaledDensity;
			Configuration configuration = getResources().getConfiguration();
			float fontScale = configuration.fontScale;
			return sp * (d / fontScale);
		} catch (Throwable ignore) {
			return 13;
		}
	}

	/**
	 * Every call advances the navigation counter. Only a navigation that hits the step, while
	 * online, goes through the ad flow; every other path and any exception launch the class
	 * directly.
	 */
	public void startActivityWithInterstitial(Class<?> targetActivityClass, int stepInterstitial) {
		try {
			boolean shouldShow = shouldShowInterstitial(stepInterstitial);
			if (shouldShow) {
				boolean hasInternet = hasInternet();
				if (hasInternet) {
					startActivityAfterAd(targetActivityClass, null);
				} else {
					launchActivity(targetActivityClass, null);
				}
			} else {
				launchActivity(targetActivityClass, null);
			}
		} catch (Exception ignore) {
			launchActivity(targetActivityClass, null);
		}
	}

	/**
	 * Applies the locale to the current resources and saves it as "userlanguage", which
	 * attachBaseContext reads when the next activity starts.
	 */
	public final void updateAppLanguage(String languageCode) {
		Configuration configuration = getResources().getConfiguration();
		Locale locale = new Locale(languageCode);
		LocaleUtils.setLocale(configuration, locale);
		ResourceUtils.updateConfiguration(this, locale);
		getSPUtil().putString("userlanguage", languageCode);
	}

	/**
	 * Same routing as the class-only overload; when an intent is given, launchActivity and the ad
	 * flow start that intent instead of the class.
	 */
	public void startActivityWithInterstitial(Class<?> targetActivityClass, int stepInterstitial, Intent intent) {
		try {
			boolean shouldShow = shouldShowInterstitial(stepInterstitial);
			if (shouldShow) {
				boolean hasInternet = hasInternet();
				if (hasInternet) {
					startActivityAfterAd(targetActivityClass, intent);
				} else {
					launchActivity(targetActivityClass, intent);
				}
			} else {
				launchActivity(targetActivityClass, intent);
			}
		} catch (Exception ignore) {
			launchActivity(targetActivityClass, intent);
		}
	}

	/**
	 * Same cached store as getSpUtil(); kept as a second name for callers.
	 */
	public final PreferenceStore getSPUtil() {
		return getSpUtil();
	}

	/**
	 * The context argument is not read; the result is the same as getLocaleCode().
	 */
	public final String getLocaleCode(Context context) {
		String languageCode = getSPUtil() != null ? getSPUtil().getString("TRANSLATION_LOCALE_CODE", null) : null;
		return languageCode == null ? LocaleUtils.getDefaultLocaleCode(this): languageCode;
	}

	/**
	 * Lazily built from this activity when nothing is cached yet. Usually attachBaseContext has
	 * already filled the cache, so the store built there is returned.
	 */
	public final PreferenceStore getSpUtil() {
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new PreferenceStore(this);
		}
		return sharedPreferencesUtil;
	}
}
