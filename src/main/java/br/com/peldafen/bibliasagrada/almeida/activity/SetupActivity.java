/*
 * Runs the app's settings screen: it shows stored preferences, writes each change back at once,
 * and lets the user update ad consent. onCreate inflates the layout and fetches consent
 * information on a worker thread. Each onResume posts refreshSettings to the main handler, which
 * re-reads the preference store and rebinds labels, switches, buttons and listeners. Picking a
 * theme color, language or font type goes through a dialog. The consent update hops between worker
 * threads, library callbacks and the UI thread through ConsentCallback. onDestroy dismisses
 * dialogs, drops pending handler posts and nulls fields, so late consent callbacks find
 * canUpdateConsent false and stop.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.AssetUtils;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Settings activity built on BaseActivity, which supplies getSPUtil, getSpUtil,
 * getSavedThemeColor, getLocaleCode, updateAppLanguage and onMyBackPressed. Most setup methods
 * look up views by id and return quietly when a view is absent, so the same code works whether or
 * not a section exists in the layout.
 */
public class SetupActivity extends BaseActivity {

	public static final String SHOW_NOT_RELEVANTS_ADS = "SHOW_NOT_RELEVANTS_ADS";

	/**
	 * Non-cancelable progress dialog shown while consent is being updated. It is created and
	 * dismissed only through showLoadingDialog.
	 */
	private AlertDialog loadingDialog;
	private PreferenceStore sharedPrefs;
	private ConsentInformation consentInformation;
	/**
	 * Despite its name, this holds the theme color picker built by showThemeDialog, so
	 * dismissLoadingDialog can close the picker after a color is chosen.
	 */
	private WeakReference loadingDialogRef;
	private Handler mainHandler;

	/**
	 * The listeners are kept only weakly here. The views they are set on hold the strong
	 * references, and releaseResources clears these holders.
	 */
	private WeakReference speechRateListenerRef;
	private WeakReference themeListenerRef;
	private WeakReference consentListenerRef;
	private WeakReference privacyListenerRef;
	private WeakReference termsListenerRef;

	/**
	 * Position in speechRateLabels, valid from 0 to 7. The stored SPEECH_RATE_INDEX must stay in
	 * that range, because setupSpeechRateButton uses it directly as an array index.
	 */
	private int speechRateIndex;
	private String[] speechRateLabels = {"0.6 X", "0.9 X", "1 X", "1.2 X", "1.4 X", "1.6 X", "1.8X", "2.0X"};
	private int defaultSpeechRateIndex = 1;
	private SwitchCompat darkModeSwitch;

	private TextView currentFontSize;
	private TextView fontSizeExample;

	private SwitchCompat settingsSwitch1;
	private SwitchCompat settingsSwitch2;
	private SwitchCompat settingsSwitch3;
	private SwitchCompat settingsSwitch4;
	private SwitchCompat settingsSwitch5;
	private SwitchCompat removeAudioBibleSwitch;
	private SwitchCompat settingsSwitch6;
	private TextView settingsText;
	private LinearLayout dialogLayout;
	/**
	 * Set only when the speech rate button is clicked, from the new index, and then persisted as
	 * AUDIO_BIBLE_SPEECH_RATE.
	 */
	protected float speechRate;
	public TextView updateUserConsent;
	private final String TAG = "SetupActivity";

	/**
	 * Click handler for each swatch in the theme dialog. It keeps weak references to the settings
	 * section layout and to the owning activity. The constructor casts the layout's context to
	 * SetupActivity, so the layout must come from this activity's own view tree.
	 */
	static class ThemeColorClickListener implements View.OnClickListener {
		private final WeakReference<LinearLayout> layoutRef;
		private final WeakReference<SetupActivity> activityRef;

		public ThemeColorClickListener(LinearLayout layout) {
			super();
			this.layoutRef = new WeakReference<>(layout);
			this.activityRef = new WeakReference<>((SetupActivity) layout.getContext());
		}

		@Override
		public void onClick(View v) {
			// A dialog click can arrive while the activity is finishing or after a reference has
			// been collected; in either case nothing is painted or saved.
			final SetupActivity activity = activityRef.get();
			final LinearLayout layout = layoutRef.get();
			if (activity == null || layout == null || activity.isFinishing()) {
				return;
			}
			try {
				// The chosen color is read from the swatch's background, so every swatch must have
				// a plain ColorDrawable background. Any other drawable makes the cast throw, and
				// the catch below then skips the whole update.
				ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
				int colorId = buttonColor.getColor();
				// Saves first, then repaints the dialog, the settings section, both themed buttons
				// and all captured switches. The last step closes the picker through the dialog
				// that showThemeDialog stored in loadingDialogRef.
				activity.getSPUtil().putInt("THEME_COLOR", colorId);
				if (activity.dialogLayout != null) {
					activity.dialogLayout.setBackgroundColor(colorId);
				}
				layout.setBackgroundColor(colorId);
				Button changeLanguage = activity.findViewById(R.id.button4);
				if (changeLanguage != null) {
					changeLanguage.setBackgroundColor(colorId);
				}
				activity.setAllSwitchColors(colorId);
				activity.setButtonColor(colorId);
				activity.dismissLoadingDialog();
			} catch (Exception e) {
				// Silently fail
			}
		}
	}

	/**
	 * Gives the speech rate button white text on the new theme color, the same look
	 * setupSpeechRateButton applies from the saved color.
	 */
	private void setButtonColor(int colorId) {
		Button changeLanguage = findViewById(R.id.button6);
		if (changeLanguage != null) {
			changeLanguage.setTextColor(Color.WHITE);
			changeLanguage.setBackgroundColor(colorId);
		}
	}

	/**
	 * Called from onDestroy. Removing all handler callbacks stops a pending refreshSettings or
	 * theme dialog post from running on a destroyed screen. Nulling sharedPrefs and
	 * consentInformation makes canUpdateConsent false, so consent work still running on another
	 * thread reports an error instead of touching the store.
	 */
	private void releaseResources() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		if (loadingDialogRef != null) {
			AlertDialog dialog = (AlertDialog) loadingDialogRef.get();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			loadingDialogRef.clear();
			loadingDialogRef = null;
		}
		clearReference(speechRateListenerRef);
		clearReference(themeListenerRef);
		clearReference(consentListenerRef);
		clearReference(privacyListenerRef);
		clearReference(termsListenerRef);
		clearSwitchListeners();
		sharedPrefs = null;
		consentInformation = null;
		updateUserConsent = null;
		currentFontSize = null;
		fontSizeExample = null;
		settingsText = null;
		dialogLayout = null;
	}

	private void clearReference(WeakReference reference) {
		if (reference != null) {
			reference.clear();
		}
	}

	/**
	 * Detaches the switch listeners before dropping the fields. Each switch field is filled only
	 * by applyPreferenceSwitches, setupDarkModeSwitch or setupRemoveAudioSwitch, so a switch not
	 * found at setup is simply skipped here.
	 */
	private void clearSwitchListeners() {
		if (darkModeSwitch != null) {
			darkModeSwitch.setOnCheckedChangeListener(null);
			darkModeSwitch = null;
		}
		if (settingsSwitch1 != null) {
			settingsSwitch1.setOnCheckedChangeListener(null);
			settingsSwitch1 = null;
		}
		if (settingsSwitch2 != null) {
			settingsSwitch2.setOnCheckedChangeListener(null);
			settingsSwitch2 = null;
		}
		if (settingsSwitch3 != null) {
			settingsSwitch3.setOnCheckedChangeListener(null);
			settingsSwitch3 = null;
		}
		if (settingsSwitch4 != null) {
			settingsSwitch4.setOnCheckedChangeListener(null);
			settingsSwitch4 = null;
		}
		if (settingsSwitch5 != null) {
			settingsSwitch5.setOnCheckedChangeListener(null);
			settingsSwitch5 = null;
		}
		if (removeAudioBibleSwitch != null) {
			removeAudioBibleSwitch.setOnCheckedChangeListener(null);
			removeAudioBibleSwitch = null;
		}
		if (settingsSwitch6 != null) {
			settingsSwitch6.setOnCheckedChangeListener(null);
			settingsSwitch6 = null;
		}
	}

	/**
	 * Posted from onResume, so it runs on the main thread each time the screen comes back. That
	 * way changes made in sub-screens, such as font size, show up again. applyScreenMode runs last
	 * so the mode styling covers views the earlier steps just set. Any exception stops the
	 * remaining steps without a message.
	 */
	private void refreshSettings() {
		try {
			setupLanguageLabel();
			setupSpeechRateButton();
			showSettingsLayout();
			setupFontSettings();
			setupTextLabels();
			setupConsentButtons();
			applyPreferenceSwitches();
			applyScreenMode();
		} catch (Exception e) {
			// Silently fail
		}
	}

	private void setupLanguageLabel() {
		// The stored userlanguage falls back to the device's current code. Only en, pt and es have
		// their own label; any other code shows the English label.
		String code = getSPUtil().getString("userlanguage", LocaleUtils.getCurrentLanguageCode(this));
		TextView label = (TextView) findViewById(R.id.settings_tv4);
		if (label == null) return;

		switch (code) {
			case "en":
				label.setText(getString(R.string.language_english));
				break;
			case "pt":
				label.setText(getString(R.string.language_portuguese));
				break;
			case "es":
				label.setText(getString(R.string.language_spanish));
				break;
			default:
				label.setText(getString(R.string.language_english));
				break;
		}
	}

	private void setupSpeechRateButton() {
		Button rateButton = (Button) findViewById(R.id.button6);
		if (rateButton == null) return;
		rateButton.setTextColor(Color.WHITE);
		rateButton.setBackgroundColor(getSavedThemeColor());
		PreferenceStore sp = getSPUtil();
		// The audio section is hidden whenever REMOVE_AUDIO_BIBLE_BUTTON is true, matching what
		// onRemoveAudioChanged does when the switch is flipped.
		boolean isRemoveAudioEnabled = sp.getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);
		LinearLayout audioSection = (LinearLayout) findViewById(R.id.linearLayout18);
		if (audioSection != null) {
			audioSection.setVisibility(isRemoveAudioEnabled ? View.GONE : View.VISIBLE);
		}
		// Defaults to index 1, which shows "0.9 X" on first run.
		speechRateIndex = getSPUtil().getInt("SPEECH_RATE_INDEX", defaultSpeechRateIndex);
		rateButton.setText(speechRateLabels[speechRateIndex]);
		View.OnClickListener listener = createSpeechRateListener(rateButton);
		speechRateListenerRef = new WeakReference<>(listener);
		rateButton.setOnClickListener(listener);
	}

	/**
	 * Each click advances the index cyclically and maps it to a multiplier. For example, index 1
	 * becomes 2, which sets 1.0f, labels the button "1 X" and saves both AUDIO_BIBLE_SPEECH_RATE
	 * and SPEECH_RATE_INDEX. Index 7 wraps to 0, which gives 0.6f. The switch cases must stay
	 * aligned with speechRateLabels.
	 */
	private View.OnClickListener createSpeechRateListener(final Button rateButton) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speechRateIndex == 7) {
					speechRateIndex = 0;
				} else {
					speechRateIndex++;
				}

				switch (speechRateIndex) {
					case 0:
						speechRate = 0.6f;
						break;
					case 1:
						speechRate = 0.9f;
						break;
					case 2:
						speechRate = 1.0f;
						break;
					case 3:
						speechRate = 1.2f;
						break;
					case 4:
						speechRate = 1.4f;
						break;
					case 5:
						speechRate = 1.6f;
						break;
					case 6:
						speechRate = 1.8f;
						break;
					case 7:
						speechRate = 2.0f;
						break;
				}
				rateButton.setText(speechRateLabels[speechRateIndex]);
				getSPUtil().putFloat("AUDIO_BIBLE_SPEECH_RATE", speechRate);
				getSPUtil().putInt("SPEECH_RATE_INDEX", speechRateIndex);
			}
		};
	}

	/**
	 * Shows the font settings block only when a locale-specific asset named fonts/OpenSans-Regular
	 * plus the locale code plus .ttf exists. It then paints the section and the theme button with
	 * the saved color, wires the theme button, and fills in the font size and font type labels.
	 */
	private void setupFontSettings() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fontsettings_layout);
		LinearLayout fontSettings = (LinearLayout) findViewById(R.id.font_settings_layout);
		boolean fontTypeExists = AssetUtils.isAssetExists(this, "fonts/OpenSans-Regular" + getLocaleCode() + ".ttf");
		if (fontSettings != null) {
			fontSettings.setVisibility(fontTypeExists ? View.VISIBLE : View.GONE);
		}
		int color = getSavedThemeColor();
		// A saved color of 0 leaves the section's layout background in place, but the theme button
		// below is still given that value.
		if (linearLayout != null && color != 0) {
			linearLayout.setBackgroundColor(color);
		}
		TextView settingsText = (TextView) findViewById(R.id.settings_tv7);
		if (settingsText != null) {
			settingsText.setText(getString(R.string.font_and_theme_title));
		}
		Button themeButton = (Button) findViewById(R.id.button4);
		if (themeButton != null) {
			themeButton.setBackgroundColor(color);
			View.OnClickListener listener = this::onThemeButtonClick;
			themeListenerRef = new WeakReference<>(listener);
			themeButton.setOnClickListener(listener);
		}
		TextView fontSizeText = (TextView) findViewById(R.id.settings_tv5);
		if (fontSizeText != null) {
			// FONT_SIZE is stored as a float with a default of 18 and is truncated for display; a
			// stored 18.7 shows as 18.
			int fontSize = (int) getSPUtil().getFloat("FONT_SIZE", 18f);
			fontSizeText.setText(getString(R.string.current_font_size) + " " + fontSize);
		}
		loadFontTypeLabel();
	}

	/**
	 * Wires all 56 swatch ids inside the inflated dialog view, each with its own listener. Ids
	 * missing from the dialog layout are skipped. The layout passed to each listener is the
	 * settings section on this screen, not the dialog.
	 */
	private void setupThemeColorButtons(View v) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.fontsettings_layout);
		int[] buttonIds = {
				R.id.theme_color_button_1, R.id.theme_color_button_2, R.id.theme_color_button_3, R.id.theme_color_button_4, R.id.theme_color_button_5, R.id.theme_color_button_6, R.id.theme_color_button_7, R.id.theme_color_button_8,
				R.id.theme_color_button_9, R.id.theme_color_button_10, R.id.theme_color_button_11, R.id.theme_color_button_12, R.id.theme_color_button_13, R.id.theme_color_button_14, R.id.theme_color_button_15, R.id.theme_color_button_16,
				R.id.theme_color_button_17, R.id.theme_color_button_18, R.id.theme_color_button_19, R.id.theme_color_button_20, R.id.theme_color_button_21, R.id.theme_color_button_22, R.id.theme_color_button_23, R.id.theme_color_button_24,
				R.id.theme_color_button_25, R.id.theme_color_button_26, R.id.theme_color_button_27, R.id.theme_color_button_28, R.id.theme_color_button_29, R.id.theme_color_button_30, R.id.theme_color_button_31, R.id.theme_color_button_32,
				R.id.theme_color_button_33, R.id.theme_color_button_34, R.id.theme_color_button_35, R.id.theme_color_button_36, R.id.theme_color_button_37, R.id.theme_color_button_38, R.id.theme_color_button_39, R.id.theme_color_button_40,
				R.id.theme_color_button_41, R.id.theme_color_button_42, R.id.theme_color_button_43, R.id.theme_color_button_44, R.id.theme_color_button_45, R.id.theme_color_button_46, R.id.theme_color_button_47, R.id.theme_color_button_48,
				R.id.theme_color_button_49, R.id.theme_color_button_50, R.id.theme_color_button_51, R.id.theme_color_button_52, R.id.theme_color_button_53, R.id.theme_color_button_54, R.id.theme_color_button_55, R.id.theme_color_button_56
		};

		for (int id : buttonIds) {
			Button button = (Button) v.findViewById(id);
			if (button != null) {
				button.setOnClickListener(new ThemeColorClickListener(layout));
			}
		}
	}

	private void applyPreferenceSwitches() {
		int color = getSavedThemeColor();
		// The opening message switch is inverted: with the default of true stored, the switch
		// starts unchecked. Turning it on stores false.
		setupInvertedPreferenceSwitch(R.id.settings_sw3, MotivationActivity.SHOW_OPENING_MESSAGE, true, color);
		setupPreferenceSwitch(R.id.settings_sw5, "SHOW_BOOK_INITIALS", true, color);
		setupPreferenceSwitch(R.id.settings_sw1, "IS_FULL_SCREEN_MODE", false, color);
		setupPreferenceSwitch(R.id.settings_sw2, "SORT_BOOK_ORDER", false, color);
		setupPreferenceSwitch(R.id.settings_sw7, "KEEP_SCREEN_ACTIVE", true, color);
		setupPreferenceSwitch(R.id.settings_sw6, "REMOVE_TITLES", false, color);
		// Captured after setup so setAllSwitchColors and clearSwitchListeners can reach the
		// switches. The field numbers differ from the ids: settingsSwitch4 is sw5, settingsSwitch5
		// is sw6 and settingsSwitch6 is sw7.
		settingsSwitch1 = findViewById(R.id.settings_sw1);
		settingsSwitch2 = findViewById(R.id.settings_sw2);
		settingsSwitch3 = findViewById(R.id.settings_sw3);
		settingsSwitch4 = findViewById(R.id.settings_sw5);
		settingsSwitch5 = findViewById(R.id.settings_sw6);
		settingsSwitch6 = findViewById(R.id.settings_sw7);
		setupDarkModeSwitch(color);
		setupRemoveAudioSwitch(color);
	}

	/**
	 * The checked state is set before this call's listener is attached. On a later resume, a
	 * listener left from the previous pass may fire, but it only writes back the value that was
	 * just read.
	 */
	private void setupPreferenceSwitch(int switchId, String prefKey, boolean defaultValue, int color) {
		final SwitchCompat switchComponent = findViewById(switchId);
		if (switchComponent == null) return;
		setSwitchColor(switchComponent, color);
		final PreferenceStore prefs = getSPUtil();
		boolean isChecked = prefs.getBoolean(prefKey, defaultValue);
		switchComponent.setChecked(isChecked);
		switchComponent.setOnCheckedChangeListener((button, checked) -> onSwitchChanged(prefKey, button, checked));
	}

	private void setupInvertedPreferenceSwitch(int switchId, String prefKey,
			boolean defaultValue, int color) {
		final SwitchCompat switchComponent = findViewById(switchId);
		if (switchComponent == null) return;
		setSwitchColor(switchComponent, color);
		final PreferenceStore prefs = getSPUtil();
		// The displayed state is the negation of the stored flag; onInvertedSwitchChanged negates
		// it again when saving.
		boolean isChecked = !prefs.getBoolean(prefKey, defaultValue);
		switchComponent.setChecked(isChecked);
		switchComponent.setOnCheckedChangeListener((button, checked) -> onInvertedSwitchChanged(prefKey, button, checked));
	}

	/**
	 * Dark mode is stored in two keys by its change handler, DARK_MODE and SCREEN_MODE; the switch
	 * state here is read from DARK_MODE only.
	 */
	private void setupDarkModeSwitch(int color) {
		darkModeSwitch = findViewById(R.id.settings_sw4);
		if (darkModeSwitch == null) return;
		SetupActivity.setSwitchColor(darkModeSwitch, color);
		PreferenceStore prefs = getSPUtil();
		boolean isDarkMode = prefs.getBoolean("DARK_MODE", false);
		darkModeSwitch.setChecked(isDarkMode);
		darkModeSwitch.setOnCheckedChangeListener(this::onDarkModeChanged);
	}

	private void setupRemoveAudioSwitch(int color) {
		removeAudioBibleSwitch = findViewById(R.id.settingsSwitch7);
		if (removeAudioBibleSwitch == null) return;
		SetupActivity.setSwitchColor(removeAudioBibleSwitch, color);
		PreferenceStore prefs = getSPUtil();
		boolean shouldRemove = prefs.getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);
		removeAudioBibleSwitch.setChecked(shouldRemove);
		removeAudioBibleSwitch.setOnCheckedChangeListener(this::onRemoveAudioChanged);
	}

	/**
	 * Reads the current mode through ThemeColors and applies it to everything under the root
	 * container. It is used both at the end of refreshSettings and after the dark mode switch
	 * changes.
	 */
	private void applyScreenMode() {
		PreferenceStore prefs = getSPUtil();
		int mode = ThemeColors.getScreenMode(prefs);
		ViewGroup container = (ViewGroup) findViewById(R.id.backtomainscreen_layout);
		if (container != null) {
			ThemeColors.applyModeToViews(mode, container);
		}
	}

	/**
	 * Sets every label and switch caption from string resources on each refresh, so the texts
	 * follow the current locale.
	 */
	private void setupTextLabels() {
		setTextFromResource(R.id.daily_bread_settings_label, R.string.daily_bread_settings_title);
		setTextFromResource(R.id.daily_bread_settings_description_label, R.string.daily_bread_settings_description);
		setTextFromResource(R.id.word_of_day_label, R.string.word_of_day_title);
		setTextFromResource(R.id.word_of_day_description_label, R.string.word_of_day_description);
		setTextFromResource(R.id.reading_plan_settings_label, R.string.reading_plan_settings_title);
		setTextFromResource(R.id.current_language_label, R.string.current_language_title);
		setTextFromResource(R.id.font_type_label, R.string.font_type_title);
		setTextFromResource(R.id.font_settings_label, R.string.font_settings_title);
		setTextFromResource(R.id.bible_reading_label, R.string.bible_reading_title);
		setTextFromResource(R.id.settings_sw5, R.string.show_book_initials);
		setTextFromResource(R.id.settings_sw3, R.string.show_opening_message);
		setTextFromResource(R.id.full_screen_label, R.string.full_screen_title);
		setTextFromResource(R.id.settings_sw1, R.string.full_screen_description);
		setTextFromResource(R.id.night_mode_label, R.string.night_mode_title);
		setTextFromResource(R.id.settings_sw4, R.string.night_mode_description);
		setTextFromResource(R.id.sort_books_label, R.string.sort_books_title);
		setTextFromResource(R.id.settings_sw2, R.string.sort_books_description);
		setTextFromResource(R.id.screen_always_on_label, R.string.screen_always_on_title);
		setTextFromResource(R.id.settings_sw7, R.string.screen_always_on_description);
		setTextFromResource(R.id.remove_titles_label, R.string.remove_titles_title);
		setTextFromResource(R.id.settings_sw6, R.string.remove_titles_description);
		setTextFromResource(R.id.audio_bible_label, R.string.audio_bible_title);
		setTextFromResource(R.id.settingsSwitch7, R.string.remove_audio_bible_button);
		setTextFromResource(R.id.speech_rate_label, R.string.speech_rate_title);
		setTextFromResource(R.id.other_settings_label, R.string.other_settings_title);
	}

	private void setTextFromResource(int viewId, int stringResId) {
		TextView tv = (TextView) findViewById(viewId);
		if (tv != null) {
			tv.setText(getString(stringResId));
		}
	}

    /**
     * Click targets for the reading plan, daily bread and word-of-the-day rows; each opens its own
     * setup screen through ActivityLauncher.
     */
    public void onConfigReadingPlan(View v) {
        ActivityLauncher.callActivity(this, SetupReadingPlanActivity.class);
    }

	public void onConfigDailyBread(View v) {
		ActivityLauncher.callActivity(this, SetupDailyBreadActivity.class);
	}

	public void onConfigWordOfDay(View v) {
		ActivityLauncher.callActivity(this, SetupVerseOfTheDayActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before anything else uses it. onResume and scheduleThemeChange
		// post to it, and releaseResources nulls it to stop later posts.
		mainHandler = new Handler(Looper.getMainLooper());
		setContentView(R.layout.activity_setup);
		sharedPrefs = getSpUtil();
		// The consent information is fetched on a worker thread. Until it arrives,
		// consentInformation is null, so canUpdateConsent is false and requestConsent shows the
		// cannot-update dialog.
		loadConsentInfoAsync();
	}

	private void loadConsentInfoAsync() {
		new Thread(() -> loadConsentInformation()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainHandler != null) {
			mainHandler.post(() -> refreshSettings());
		}
	}

	/**
	 * Runs on the worker thread started by loadConsentInfoAsync. A failure leaves
	 * consentInformation null.
	 */
	private void loadConsentInformation() {
		try {
			consentInformation = UserMessagingPlatform.getConsentInformation(this);
		} catch (Exception e) {
		}
	}

	private View.OnClickListener createTermsListener() {
		return this::onTermsClick;
	}

	private View.OnClickListener createPrivacyListener() {
		return this::onPrivacyPolicyClick;
	}

	/**
	 * The consent, privacy and terms rows are rebound on each refresh, and the latest listener of
	 * each is kept in its weak holder.
	 */
	private void setupConsentButtons() {
		updateUserConsent = (TextView) findViewById(R.id.settings_tv35);
		if (updateUserConsent != null) {
			View.OnClickListener listener = this::onConsentButtonClick;
			consentListenerRef = new WeakReference<>(listener);
			updateUserConsent.setOnClickListener(listener);
		}
		TextView privacy = (TextView) findViewById(R.id.settings_tv36);
		if (privacy != null) {
			View.OnClickListener listener = createPrivacyListener();
			privacyListenerRef = new WeakReference<>(listener);
			privacy.setOnClickListener(listener);
		}
		TextView terms = (TextView) findViewById(R.id.settings_tv37);
		if (terms != null) {
			View.OnClickListener listener = createTermsListener();
			termsListenerRef = new WeakReference<>(listener);
			terms.setOnClickListener(listener);
		}
	}

    /**
     * Opens the system text-to-speech settings through its action string, in a new task.
     */
    public void onChangeTtsEngine(View v) {
		Intent intent = new Intent();
		intent.setAction("com.android.settings.TTS_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SetupActivity.this.startActivity(intent);
	}

	private void onConsentButtonClick(View v) {
		requestConsent();
	}

	private void onThemeButtonClick(View v) {
		onChangeTheme(v);
	}

	private void showSettingsLayout() {
		LinearLayout settingsLayout = findViewById(R.id.linearlayout21);
		if (settingsLayout != null) {
			settingsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing true builds a new dialog only when none is showing, so repeated calls do not stack
	 * dialogs. When the activity is finishing, the dialog is built but not shown. Passing false
	 * dismisses and forgets the dialog only if it is showing.
	 */
	private void showLoadingDialog(boolean show) {
		if (show) {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.setup_loading_dialog, null);
				TextView loadingText = dialogView.findViewById(R.id.loading_text);
				loadingText.setText(getString(R.string.updating_consent));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(dialogView);
				builder.setCancelable(false);
				loadingDialog = builder.create();
				if (!isFinishing() && !isDestroyed()) {
					loadingDialog.show();
				}
			}
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	/**
	 * Called on the UI thread. It checks the screen state once here and again on the worker
	 * thread, because the activity can be destroyed in between.
	 */
	private void requestConsentUpdate(Activity activity, final ConsentCallback callback) {
		if (!canUpdateConsent()) {
			if (callback != null) {
				callback.onError("Operation cannot be performed at this time");
			}
			return;
		}
		new Thread(() -> requestConsentInfoUpdate(callback, activity)).start();
	}

	/**
	 * Runs on a worker thread. The consent library's success callback leads into postConsentCheck,
	 * and its failure callback leads into onConsentUpdateFailed. The request is sent with the
	 * under-age-of-consent tag set to false.
	 */
	private void requestConsentInfoUpdate(ConsentCallback callback, Activity activity) {
		try {
			if (callback != null) callback.setLoading(true);
			if (canUpdateConsent()) {
				ConsentRequestParameters params = new ConsentRequestParameters.Builder()
						.setTagForUnderAgeOfConsent(false)
						.build();
				consentInformation.requestConsentInfoUpdate(
						activity,
						params,
						() -> postConsentCheck(activity, callback),
						error -> onConsentUpdateFailed(callback, error));
			} else if (callback != null) {
				callback.onError("Application status changed during operation");
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError("Unexpected error:" + e.getMessage());
			}
		}
	}

	/**
	 * True only while the activity is alive and both the consent information and the preference
	 * store are present. releaseResources clears the latter two, which makes this false.
	 */
	private boolean canUpdateConsent() {
		return !isFinishing() && !isDestroyed() && consentInformation != null && sharedPrefs != null;
	}

	private void onConsentUpdateFailed(ConsentCallback callback, FormError error) {
		final String errorMessage = String.format("Consent update failed - Code: %d, Message: %s", error.getErrorCode(), error.getMessage());
		if (callback != null) {
			callback.onError(String.format("Error updating consent: %s", error.getMessage()));
		}
	}

	/**
	 * The form check is always moved onto the main handler. If the screen closed in the meantime,
	 * the callback gets a cancel error instead.
	 */
	private void postConsentCheck(Activity activity, ConsentCallback callback) {
		if (canUpdateConsent() && mainHandler != null) {
			mainHandler.post(() -> checkConsentOnUi(activity, callback));
		} else if (callback != null) {
			callback.onError("Operation canceled: screen was closed");
		}
	}

	private void checkConsentOnUi(Activity activity, ConsentCallback callback) {
		checkAndLoadConsentForm(activity, callback);
	}

	/**
	 * Reports through the callback when the information is gone or the activity is closing.
	 * Otherwise it loads the form only when the library says one is available; if not, it reports
	 * an error.
	 */
	private void checkAndLoadConsentForm(Activity activity, ConsentCallback callback) {
		if (consentInformation == null) {
			if (callback != null) {
				callback.onError("Internal error: Consent information not available");
			}
			return;
		}
		if (activity.isFinishing() || activity.isDestroyed()) {
			if (callback != null) {
				callback.onError("Operation canceled: screen is closing");
			}
			return;
		}
		String statusName = consentStatusName(consentInformation.getConsentStatus());
		if (consentInformation.isConsentFormAvailable()) {
			loadConsentForm(activity, callback);
		} else if (callback != null) {
			callback.onError("Consent form not currently available");
		}
	}

	/**
	 * The library loads the form, and on success showConsentForm displays it on this activity.
	 * When the user dismisses it, onConsentFormResult runs with a null error on success.
	 */
	private void loadConsentForm(Activity activity, ConsentCallback callback) {
		if (activity.isFinishing() || activity.isDestroyed()) {
			if (callback != null) {
				callback.onError("Unable to display form: screen has been closed");
			}
			return;
		}
		UserMessagingPlatform.loadConsentForm(
				activity,
				consentForm -> showConsentForm(activity, callback, consentForm),
				error -> onConsentFormError(callback, error));
	}

	private void showConsentForm(Activity activity, ConsentCallback callback, ConsentForm consentForm) {
		consentForm.show(activity, error -> onConsentFormResult(callback, error));
	}

	private void onConsentFormResult(ConsentCallback callback, FormError error) {
		if (error != null) {
			final String errorMessage = error.getMessage();
			if (callback != null) {
				callback.onError("Error: " + error.getMessage());
			}
		} else {
			handleConsentUpdate(callback);
		}
	}

	/**
	 * Turns the post-form status into an outcome. OBTAINED stores GDPR_CONSENT true with a
	 * timestamp, reports success and starts ad initialization. NOT_REQUIRED reports success but
	 * leaves GDPR_CONSENT as requestConsent reset it (false). REQUIRED, and any other status
	 * including UNKNOWN, report an error.
	 */
	private void handleConsentUpdate(ConsentCallback callback) {
		if (consentInformation == null) {
			if (callback != null) {
				callback.onError("Consent information unavailable");
			}
			return;
		}
		int status = consentInformation.getConsentStatus();
		String statusName = consentStatusName(status);
		switch (status) {
			case ConsentInformation.ConsentStatus.OBTAINED:
				if (sharedPrefs != null) {
					sharedPrefs.putBoolean("GDPR_CONSENT", true);
					sharedPrefs.putLong("LAST_CONSENT_UPDATE", System.currentTimeMillis());
				}
				if (callback != null) {
					callback.onSuccess("Consent settings updated!");
				}
				initializeAdsOnUi();
				break;
			case ConsentInformation.ConsentStatus.NOT_REQUIRED:
				if (callback != null) {
					callback.onSuccess("Consent not required for your location");
				}
				break;
			case ConsentInformation.ConsentStatus.REQUIRED:
				if (callback != null) {
					callback.onError("Consent is still mandatory");
				}
				break;
			default:
				if (callback != null) {
					callback.onError("Configuration was not completed");
				}
		}
	}

	private void initializeAdsOnUi() {
		runOnUiThread(this::initializeAds);
	}

	private void onConsentFormError(ConsentCallback callback, FormError error) {
		final String errorType = error.getMessage();
		if (callback != null) {
			callback.onError("Failed to load: " + error.getMessage());
		}
	}

	/**
	 * Maps a consent status constant to its name for messages. Values outside the four known ones
	 * produce, for example, "UNDEFINED (9)".
	 */
	private String consentStatusName(int status) {
		switch (status) {
			case ConsentInformation.ConsentStatus.UNKNOWN:
				return "UNKNOWN";
			case ConsentInformation.ConsentStatus.NOT_REQUIRED:
				return "NOT_REQUIRED";
			case ConsentInformation.ConsentStatus.REQUIRED:
				return "REQUIRED";
			case ConsentInformation.ConsentStatus.OBTAINED:
				return "OBTAINED";
			default:
				return "UNDEFINED (" + status + ")";
		}
	}

    /**
     * Closes the theme picker held in loadingDialogRef. It does not touch the consent progress
     * dialog in loadingDialog.
     */
    private void dismissLoadingDialog() {
		if (loadingDialogRef != null) {
			AlertDialog dialog = (AlertDialog) loadingDialogRef.get();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Progress and outcome hooks for the consent update. They may be called from a worker thread
	 * or from library callbacks. The implementation in requestConsent moves each one to the UI
	 * thread with runOnUiThread, and onError and onSuccess both close the progress dialog.
	 */
	public interface ConsentCallback {
		void setLoading(boolean loading);

		void onError(String message);

		void onSuccess(String message);
	}

	/**
	 * Applies a new theme color to every switch captured during the last refresh; switches that
	 * were never found are left alone.
	 */
	private void setAllSwitchColors(int color) {
		if (darkModeSwitch != null) {
			SetupActivity.setSwitchColor(darkModeSwitch, color);
		}
		if (settingsSwitch1 != null) {
			SetupActivity.setSwitchColor(settingsSwitch1, color);
		}
		if (settingsSwitch2 != null) {
			SetupActivity.setSwitchColor(settingsSwitch2, color);
		}
		if (settingsSwitch3 != null) {
			SetupActivity.setSwitchColor(settingsSwitch3, color);
		}
		if (settingsSwitch4 != null) {
			SetupActivity.setSwitchColor(settingsSwitch4, color);
		}
		if (settingsSwitch5 != null) {
			SetupActivity.setSwitchColor(settingsSwitch5, color);
		}
		if (removeAudioBibleSwitch != null) {
			SetupActivity.setSwitchColor(removeAudioBibleSwitch, color);
		}
		if (settingsSwitch6 != null) {
			SetupActivity.setSwitchColor(settingsSwitch6, color);
		}
	}

	/**
	 * The thumb takes the selected color when checked and white otherwise. The checked track uses
	 * the same RGB with alpha 77 of 255, about 30 percent; for example, 0xFF3366CC gives
	 * 0x4D3366CC. The unchecked track uses the fixed color parsed from the string below. If
	 * tinting throws, the switch keeps its previous tint.
	 */
	public static void setSwitchColor(SwitchCompat switchView, int selectedColor) {
		if (switchView == null) {
			return;
		}
		try {
			int trackColor = Color.argb(77, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
			Drawable thumbDrawable = switchView.getThumbDrawable();
			ColorStateList thumbColor = new ColorStateList(
					new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
					new int[]{selectedColor, Color.WHITE}
			);
			DrawableCompat.setTintList(thumbDrawable, thumbColor);
			Drawable trackDrawable = switchView.getTrackDrawable();
			ColorStateList trackColorList = new ColorStateList(
					new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
					new int[]{trackColor, Color.parseColor("#4D000000")}
			);
			DrawableCompat.setTintList(trackDrawable, trackColorList);
		} catch (Exception e) {

		}
	}

	private void onSwitchChanged(String key, CompoundButton buttonView, boolean isChecked) {
		getSPUtil().putBoolean(key, isChecked);
	}

	// Persists the opposite of the switch state
	private void onInvertedSwitchChanged(String key, CompoundButton buttonView, boolean isChecked) {
		getSPUtil().putBoolean(key, !isChecked);
	}

	/**
	 * Dark mode writes SCREEN_MODE 0 when on and 1 when off, then reapplies the screen mode right
	 * away so the screen restyles without waiting for a resume.
	 */
	private void onDarkModeChanged(CompoundButton buttonView, boolean isChecked) {
		getSPUtil().putBoolean("DARK_MODE", isChecked);
		getSPUtil().putInt("SCREEN_MODE", isChecked ? 0 : 1);
		applyScreenMode();
	}

	/**
	 * Persists the flag and shows or hides the audio section at once, the same way
	 * setupSpeechRateButton does on refresh.
	 */
	private void onRemoveAudioChanged(CompoundButton buttonView, boolean isChecked) {
		getSPUtil().putBoolean("REMOVE_AUDIO_BIBLE_BUTTON", isChecked);
		LinearLayout audioButtonContainer = findViewById(R.id.linearLayout18);
		if (audioButtonContainer != null) {
			audioButtonContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		}
	}

	public void onChangeFontSize(View v) {
		ActivityLauncher.callActivity(this, SetupFontSizeActivity.class);
	}

	/**
	 * The worker thread only posts to the main handler, so the dialog is still built on the main
	 * thread.
	 */
	public void onChangeTheme(final View v) {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		new Thread(() -> scheduleThemeChange()).start();
	}

	private void scheduleThemeChange() {
		// Copied to a local first because releaseResources may null mainHandler between the check
		// and the post.
		Handler handler = mainHandler;
		if (handler != null) {
			handler.post(() -> showThemeDialogSafely());
		}
	}

	private void showThemeDialogSafely() {
		try {
			showThemeDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the picker, wires its swatches, and keeps two references for
	 * ThemeColorClickListener. dialogLayout lets a swatch click repaint the dialog background
	 * immediately, and loadingDialogRef lets the click close the dialog. The background starts
	 * with the saved theme color.
	 */
	private void showThemeDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.setup_theme_dialog, null);
		TextView dialogTitle = dialogView.findViewById(R.id.setup_theme_dialog_title);
		if (dialogTitle != null) {
			dialogTitle.setText(getString(R.string.choose_theme_color));
		}
		dialogLayout = dialogView.findViewById(R.id.setup_theme_dialog_layout);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		setupThemeColorButtons(dialogView);
		dialogBuilder.setView(dialogView);
		AlertDialog alertDialog = dialogBuilder.create();
		loadingDialogRef = new WeakReference<>(alertDialog);
		int savedColor = getSavedThemeColor();
		if (dialogLayout != null) {
			dialogLayout.setBackgroundColor(savedColor);
		}
		if (!isFinishing() && !isDestroyed()) {
			alertDialog.show();
		}
	}

	/**
	 * Refuses early if the screen cannot update consent or if IS_GDPR_AREA is not set, showing a
	 * dialog in each case. Otherwise it shows the progress dialog and resets GDPR_CONSENT to false
	 * and LAST_CONSENT_UPDATE to 0 before asking, so an update that fails leaves consent recorded
	 * as not given.
	 */
	private void requestConsent() {
		if (!canUpdateConsent()) {
			DialogHelper.showErrorDialog(this, getString(R.string.error), getString(R.string.not_possible_to_update_consent));
			return;
		}
		if (!getSPUtil().getBoolean("IS_GDPR_AREA", false)) {
			DialogHelper.showErrorDialog(this, getString(R.string.warning), getString(R.string.consent_not_required));
			return;
		}
		showLoadingDialog(true);
		if (sharedPrefs != null) {
			sharedPrefs.putBoolean("GDPR_CONSENT", false);
			sharedPrefs.putLong("LAST_CONSENT_UPDATE", 0L);
		}
		requestConsentUpdate(this, new ConsentCallback() {
			@Override
			public void setLoading(boolean loading) {
				runOnUiThread(() -> applyLoading(loading));
			}

			@Override
			public void onError(String message) {
				runOnUiThread(() -> showErrorMessage(message));
			}

			@Override
			public void onSuccess(String message) {
				runOnUiThread(() -> handleSuccess(message));
			}

			private void applyLoading(boolean loading) {
				showLoadingDialog(loading);
			}

			private void showErrorMessage(String message) {
				showLoadingDialog(false);
				DialogHelper.showErrorDialog(SetupActivity.this, getString(R.string.error), message);
			}

			// On success, the consent time is stamped again, ad initialization is queued, and the
			// message is shown in the app's dialog helper under the success title.
			private void handleSuccess(String message) {
				showLoadingDialog(false);
				if (sharedPrefs != null) {
					sharedPrefs.putLong("LAST_CONSENT_UPDATE", System.currentTimeMillis());
				}
				initializeAdsOnUi();
				DialogHelper.showErrorDialog(SetupActivity.this, getString(R.string.success), message);
			}
		});
	}

	/**
	 * Skipped if the activity is closing. If MobileAds.initialize throws, the consent error dialog
	 * is shown. The completion callback walks the adapter status map.
	 */
	private void initializeAds() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		try {
			MobileAds.initialize(this, initializationStatus -> logAdapterStatus(initializationStatus));
		} catch (Exception e) {
			DialogHelper.showErrorDialog(this,
					getString(R.string.error),
					getString(R.string.not_possible_to_update_consent));
		}
	}

	/**
	 * Builds a description for each adapter that has a non-null status in the map returned by the
	 * Mobile Ads initialization callback.
	 */
	private void logAdapterStatus(InitializationStatus initializationStatus) {
		Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
		for (String adapterClass : statusMap.keySet()) {
			AdapterStatus status = statusMap.get(adapterClass);
			if (status != null) {
				String statusDetails = String.format("Adapter: %s, State: %s, Description: %s",
						adapterClass,
						status.getInitializationState(),
						status.getDescription());
			}
		}
	}

    public void onSelectLanguage(View v) {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		try {
			showLanguageDialog();
		} catch (Exception e) {
		}
	}

    /**
     * Back navigation always returns to DashboardActivity with slide animations and finishes this
     * screen.
     */
    @Override
	public void onMyBackPressed() {
		ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Builds a list dialog with a themed custom title. The list order English, Spanish, Portuguese
	 * is matched by position in onLanguageSelected, so the two must change together.
	 */
	private void showLanguageDialog() {
		final View v = View.inflate(this, R.layout.setup_list_dialog, null);
		final ListView listView = v.findViewById(R.id.list);
		if (listView != null) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			View title = LayoutInflater.from(this).inflate(R.layout.setup_dialog_title, null);
			ab.setCustomTitle(title);
			LinearLayout titleLayout = title.findViewById(R.id.title_layout_dialog);
			if (titleLayout != null) {
				titleLayout.setBackgroundColor(getSavedThemeColorForTitle());
			}
			TextView titleText = title.findViewById(R.id.title_text_dialog);
			if (titleText != null) {
				titleText.setText(getString(R.string.select_language));
			}
			final AlertDialog languageDialog = ab.create();
			languageDialog.setView(v, 0, 0, 0, 0);
			String[] titles = new String[]{
					getString(R.string.translation_language_english),
					getString(R.string.translation_language_spanish),
					getString(R.string.translation_language_portuguese)
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_dropdown_item, titles);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(
					(parent, view, position, id) -> onLanguageSelected(languageDialog, parent, view, position, id));
			if (!isFinishing() && !isDestroyed()) {
				languageDialog.show();
			}
		}
	}

	/**
	 * Position 0 maps to en, 1 to es and 2 to pt; anything else falls back to en. After the
	 * language is applied, this screen returns to DashboardActivity and finishes.
	 */
	private void onLanguageSelected(AlertDialog dialog, AdapterView<?> parent, View view,
			int position, long id) {
		dialog.dismiss();
		String localeCodeSelected;
		switch (position) {
			case 0:
				localeCodeSelected = "en";
				break;
			case 1:
				localeCodeSelected = "es";
				break;
			case 2:
				localeCodeSelected = "pt";
				break;
			default:
				localeCodeSelected = "en";
		}
		updateAppLanguage(localeCodeSelected);
		ActivityLauncher.callStartActivityFromOutsideOfAnActivity(SetupActivity.this, DashboardActivity.class);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	public TextView getCurrentFontSize() {
		return currentFontSize;
	}

	public void setCurrentFontSize(TextView currentFontSize) {
		this.currentFontSize = currentFontSize;
	}

	public TextView getFontSizeExample() {
		return fontSizeExample;
	}

	public void setFontSizeExample(TextView fontSizeExample) {
		this.fontSizeExample = fontSizeExample;
	}

	public String getCurrentLocaleCode() {
		return LocaleUtils.getCurrentLanguageCode(this);
	}

	/**
	 * Turns a stored FONT_TYPE into display text. Text after the first dot is kept, DEFAULT
	 * becomes NORMAL, and underscores become hyphens. For example, Typeface.DEFAULT becomes
	 * NORMAL, and Typeface.SANS_SERIF becomes SANS-SERIF. Names without a dot, such as Georgia,
	 * and names ending in a dot are shown unchanged.
	 */
	private void loadFontTypeLabel() {
		String fontType = getSPUtil().getString("FONT_TYPE", "Typeface.DEFAULT");
		int lastIndex = fontType.indexOf(".");
		if (lastIndex > -1 && (lastIndex + 1 < fontType.length())) {
			fontType = fontType.substring(lastIndex + 1);
		}
		if ("DEFAULT".equals(fontType)) {
			fontType = "NORMAL";
		}
		if (fontType.contains("_")) {
			fontType = fontType.replace('_', '-');
		}
		TextView fontTypeLabel = (TextView) findViewById(R.id.settings_tv14);
		if (fontTypeLabel != null) {
			fontTypeLabel.setText(fontType);
		}
	}

    public void onChangeFontType(View v) {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		try {
			showFontTypeDialog();
		} catch (Exception e) {
		}
	}

    /**
     * Each row is drawn in its own typeface at 22 sp and centered, so the list previews the fonts.
     * The order of arr must match the position cases in both applyTypeface and applyFontType.
     */
    private void showFontTypeDialog() {
		final View v = View.inflate(this, R.layout.setup_list_dialog, null);
		final ListView listView = v.findViewById(R.id.list);
		if (listView != null) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			View title = LayoutInflater.from(this).inflate(R.layout.setup_dialog_title, null);
			LinearLayout titleLayout = title.findViewById(R.id.title_layout_dialog);
			if (titleLayout != null) {
				titleLayout.setBackgroundColor(getSavedThemeColor());
			}
			TextView titleText = title.findViewById(R.id.title_text_dialog);
			if (titleText != null) {
				titleText.setText(getString(R.string.select_font_type));
			}
			ab.setCustomTitle(title);
			final AlertDialog fontDialog = ab.create();
			fontDialog.setView(v, 0, 0, 0, 0);
			final String[] arr = new String[]{
					"MONOSPACE", "SAN-SERIF", "SERIF", "NORMAL",
					"Book Antiqua", "Bookman Old Style", "Century Schoolbook",
					"Georgia", "Goudy Old Style", "Palatino Linotype"
			};
			ListAdapter adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, arr) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					TextView tv = (TextView) v;
					tv.setGravity(Gravity.CENTER);
					return v;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					applyTypeface(v, position);
					TextView tv = (TextView) v;
					tv.setTextSize(22);
					tv.setGravity(Gravity.CENTER);
					return v;
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener((parent, view, position, id) -> onFontTypeSelected(fontDialog, arr, parent, view, position, id));
			if (!isFinishing()) {
				fontDialog.show();
			}
		}
	}

	/**
	 * Positions 0 to 3 use the platform typefaces. Positions 4 to 9 load a font file from assets
	 * through the asset manager each time a row is drawn. Any other position leaves the row's
	 * typeface unchanged.
	 */
	private void applyTypeface(View v, int position) {
		TextView tv = (TextView) v;
		switch (position) {
			case 0:
				tv.setTypeface(Typeface.MONOSPACE);
				break;
			case 1:
				tv.setTypeface(Typeface.SANS_SERIF);
				break;
			case 2:
				tv.setTypeface(Typeface.SERIF);
				break;
			case 3:
				tv.setTypeface(Typeface.DEFAULT);
				break;
			case 4:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/BookAntiqua.ttf"));
				break;
			case 5:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/BookmanOldStyle.ttf"));
				break;
			case 6:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/CenturySchoolbook.ttf"));
				break;
			case 7:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/Georgia.ttf"));
				break;
			case 8:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/GoudyOldStyle.ttf"));
				break;
			case 9:
				tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this), "fonts/PalatinoLinotype.ttf"));
				break;
		}
	}

	private void onFontTypeSelected(AlertDialog fontDialog, String[] arr, AdapterView<?> parent,
			View view, int which, long id) {
		fontDialog.dismiss();
		applyFontType(which, arr);
	}

	/**
	 * Built-in faces are stored as Typeface.-prefixed names, and asset fonts by their display
	 * name. The label is set straight from arr; for example, position 0 stores Typeface.MONOSPACE
	 * and shows MONOSPACE, which is also what loadFontTypeLabel derives later.
	 */
	private void applyFontType(int which, String[] arr) {
		String fontTypeValue = "Typeface.DEFAULT";
		switch (which) {
			case 0:
				fontTypeValue = "Typeface.MONOSPACE";
				break;
			case 1:
				fontTypeValue = "Typeface.SANS_SERIF";
				break;
			case 2:
				fontTypeValue = "Typeface.SERIF";
				break;
			case 3:
				fontTypeValue = "Typeface.DEFAULT";
				break;
			case 4:
				fontTypeValue = "Book Antiqua";
				break;
			case 5:
				fontTypeValue = "Bookman Old Style";
				break;
			case 6:
				fontTypeValue = "Century Schoolbook";
				break;
			case 7:
				fontTypeValue = "Georgia";
				break;
			case 8:
				fontTypeValue = "Goudy Old Style";
				break;
			case 9:
				fontTypeValue = "Palatino Linotype";
				break;
		}
		getSPUtil().putString("FONT_TYPE", fontTypeValue);
		TextView fontTypeText = findViewById(R.id.settings_tv14);
		if (fontTypeText != null) {
			fontTypeText.setText(arr[which]);
		}
	}

	/**
	 * The stored terms address falls back to the string resource. Only when it ends with a slash
	 * is a language segment added: the current code is checked for en, then es, then pt, and
	 * anything else gets en. A null language code leaves the trailing slash in place.
	 */
	private void onTermsClick(View v) {
		String termsOfServiceUrl = getSPUtil().getString("terms_of_service_bible_url",
				getString(R.string.terms_of_service_url));
		if (termsOfServiceUrl == null) {
			termsOfServiceUrl = getString(R.string.terms_of_service_url);
		}
		String langCode = LocaleUtils.getCurrentLanguageCode(this);
		if (termsOfServiceUrl.endsWith("/")) {
			if (langCode != null) {
				if (langCode.contains("en")) {
					termsOfServiceUrl = termsOfServiceUrl.concat("en");
				} else if (langCode.contains("es")) {
					termsOfServiceUrl = termsOfServiceUrl.concat("es");
				} else if (langCode.contains("pt")) {
					termsOfServiceUrl = termsOfServiceUrl.concat("pt");
				} else {
					termsOfServiceUrl = termsOfServiceUrl.concat("en");
				}
			}
		}
		ActivityLauncher.callUrl(this, termsOfServiceUrl);
	}

	/**
	 * Same address-building rules as onTermsClick, using the privacy policy preference key and
	 * resource; for example, a base ending in a slash with language pt opens that base followed by
	 * pt.
	 */
	private void onPrivacyPolicyClick(View v) {
		String privacyPolicyUrl = getSPUtil().getString("privacy_policy_bible_url",
				getString(R.string.privacy_policy_url));
		if (privacyPolicyUrl == null) {
			privacyPolicyUrl = getString(R.string.privacy_policy_url);
		}
		String langCode = LocaleUtils.getCurrentLanguageCode(this);
		if (privacyPolicyUrl.endsWith("/")) {
			if (langCode != null) {
				if (langCode.contains("en")) {
					privacyPolicyUrl = privacyPolicyUrl.concat("en");
				} else if (langCode.contains("es")) {
					privacyPolicyUrl = privacyPolicyUrl.concat("es");
				} else if (langCode.contains("pt")) {
					privacyPolicyUrl = privacyPolicyUrl.concat("pt");
				} else {
					privacyPolicyUrl = privacyPolicyUrl.concat("en");
				}
			}
		}
		ActivityLauncher.callUrl(this, privacyPolicyUrl);
	}

}
