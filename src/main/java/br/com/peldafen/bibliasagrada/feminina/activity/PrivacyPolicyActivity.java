/*
 * Runs the launch screen: it applies a language, shows a splash layout, starts StartupTask and
 * then decides where to go from the launching Intent's extras. When the Intent carries a URL, web
 * view, package, book and chapter, or an "activity" name, handleLaunchIntent opens that target and
 * strips those extras. Otherwise a first run or a version mismatch found by needsPolicyUpdate
 * leads, after a two-second timer, to the privacy and terms screen, whose agree button records the
 * first run as done. Every path that is not a first run and not a policy update either requests
 * consent through ConsentService or moves on to OpenAdSplashActivity or DashboardActivity. All
 * preference reads and writes go through prefs(), which shares one lazily created PreferenceStore,
 * and several helpers write settings there before navigating.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.async.AutoHelpDownloadTask;
import br.com.peldafen.bibliasagrada.feminina.async.FirstRunNotificationTask;
import br.com.peldafen.bibliasagrada.feminina.async.StartupTask;
import br.com.peldafen.bibliasagrada.feminina.service.ConsentService;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ConfigurationUtils;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.IntentUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.LocaleUtils;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.ShareUtils;
import br.com.apps.utils.widget.AlertDialogBuilder;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

public class PrivacyPolicyActivity extends Activity {
	private boolean ready = false;
	/**
	 * Stays null until the first prefs() or getPreferenceStore() call creates it.
	 */
	private PreferenceStore preferenceStore;
	/**
	 * Holds the most recent form delivered to loadConsentForm's success callback.
	 */
	private ConsentForm consentForm;
	/**
	 * Assigned in requestConsentInfoUpdate; loadConsentForm's callback reads it, so
	 * loadConsentForm depends on requestConsentInfoUpdate having run first.
	 */
	private ConsentInformation consentInformation;
	private boolean consentPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The language is applied before setContentView and the getString calls below run.
		applySystemLanguage();
		// Runs on every creation of this screen, with key "interstitial_counter" and value 1.
		prefs().j("interstitial_counter",1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// StartupTask receives this activity and a one-element array holding an empty string.
		net.sjava.advancedasynctask.c.b(new StartupTask(this), new String[] { "" });
		ImageView icon = (ImageView) findViewById(R.id.icon);

		int width = DisplayUtils.g(this).widthPixels;

		if (icon != null) {
			ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
			// The division comes first and is integer division, so a 1080-pixel-wide screen gives
			// 1080 / 100 = 10, times 60 = 600 pixels rather than 648; height uses the same value,
			// keeping the icon square.
			layoutParams.width = (width / 100) * 60;
			layoutParams.height = (int) (width / 100) * 60;
			icon.setLayoutParams(layoutParams);
		}
		TextView wait = (TextView) findViewById(R.id.wait);

		if (wait != null) {

			String waitString = getString(R.string.app_name);

			wait.setText(waitString);
			// setTextSize with a single float argument is in scaled pixels, so the app name
			// follows the user's font scale.
			wait.setTextSize(25);
		}
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar is made invisible, not gone, so it keeps its space in the splash layout.
		if (progressBar != null)
			progressBar.setVisibility(ProgressBar.INVISIBLE);

		// See if this is the first time that the application is running
		handleLaunchIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// The splash screen shouldn't be closed if the user presses the back button.
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * On success the form is loaded only when isConsentFormAvailable() is true; on failure the
	 * callback does nothing, so no form is loaded and the method ends silently. The debug
	 * geography forces EEA treatment only on test devices whose hashed IDs are listed.
	 */
	public void requestConsentInfoUpdate() {
		ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
				.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
				.addTestDeviceHashedId("4207C6BAF63F520E2F0F4FA72CD6F183")
				.addTestDeviceHashedId("4D2A3FBD3B7146AAF29C2B621A57F652")
				.addTestDeviceHashedId("9D9CDB44A5931D09D9BBA01D99D8A83A")
				.build();

		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setConsentDebugSettings(debugSettings)
				.build();

		// The field must be set before the request starts because the success listener below reads
		// it.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						sharedPreferences.getString("IABTCF_PurposeConsents", "");
						sharedPreferences.getString("IABTCF_VendorConsents", "");
						sharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
						sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");

						if (consentInformation.isConsentFormAvailable()) {
							loadConsentForm();
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
					}
				});
	}

	/**
	 * A loaded form is shown only while the status is REQUIRED, and dismissing it calls this
	 * method again. The status is therefore checked again after each dismissal, and the cycle
	 * stops once it is no longer REQUIRED or a load fails, since the failure callback does
	 * nothing.
	 */
	public void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(
				PrivacyPolicyActivity.this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						// The callback parameter hides the field of the same name, so the outer
						// instance is named explicitly.
						PrivacyPolicyActivity.this.consentForm = consentForm;

						if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							consentForm.show(
									PrivacyPolicyActivity.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											loadConsentForm();
										}
									});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
					}
				});
	}

	/**
	 * The system language is reduced to "en", "es" or "pt", so "fr" or "de" become "en". That
	 * value is only the default passed with key "userlanguage", and the result goes to
	 * setAppLanguage. Any exception is swallowed, which leaves the current configuration
	 * untouched.
	 */
	public final void applySystemLanguage() {
		try {
			Locale systemLocale = Resources.getSystem().getConfiguration().locale;
			String systemLocaleLanguage = systemLocale.getLanguage();

			String userlanguage = "en";
			switch (systemLocaleLanguage) {
				case "en":
					userlanguage = "en";
					break;
				case "es":
					userlanguage = "es";
					break;
				case "pt":
					userlanguage = "pt";
					break;
				default:
					userlanguage = "en";
					break;
			}
			// If no language was chosen yet, use the language of the system.
			userlanguage = prefs().g("userlanguage", userlanguage);
			// setAppLanguage also passes the chosen code back to the preference store under
			// "userlanguage".
			setAppLanguage(userlanguage);
		} catch (Exception e) {
		}
	}


	/**
	 * Applies the given language to the app and stores it as the user language.
	 * @param lang literal string
	 */
	public final void setAppLanguage(String lang){
		Configuration configuration = getResources().getConfiguration();
		// The Locale is built from a language code alone, with no country or variant.
		Locale locale = new Locale(lang);
		ConfigurationUtils.b(configuration, locale);
		LocaleSwitcher.f(this, locale);
		prefs().l("userlanguage", lang);
	}

	/**
	 * Replaces the splash layout with the policy layout, so the views looked up below exist only
	 * after this call. Each link builds its URL from a string resource, and the agree button is
	 * the only way forward from this screen.
	 */
	private void showPrivacyScreen() {
		setContentView(R.layout.privacy_policy);

		LinearLayout titleBar = (LinearLayout) findViewById(R.id.mainTitleContainer);
		TextView title = (TextView)	findViewById(R.id.mainTitle);
		title.setText(getString(R.string.privacy_policy_and_terms_of_service));
		int color = getThemeColor();
		title.setTextColor(Color.WHITE);

		// A color of 0 leaves the title bar at the background set in the layout.
		if(color != 0){
			titleBar.setBackgroundColor(color);
		}

		TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = getString(R.string.privacy_policy_url);

				if (url == null) {
					url = getString(R.string.privacy_policy_url);
				}
				String li = LocaleUtils.a(PrivacyPolicyActivity.this);

				// A URL ending in "/" gets a language code appended. The first match among "en",
				// "es" and "pt" wins, so a code "pt_BR" gives the URL plus "pt", and a code
				// matching none of them gives "en".
				if (url.endsWith("/") && li != null) {
					if (li.contains("en")) {
						url = url.concat("en");
					} else if (li.contains("es")) {
						url = url.concat("es");
					} else if (li.contains("pt")) {
						url = url.concat("pt");
					} else {
						url = url.concat("en");
					}
				}
				String tabTitle = getString(R.string.privacy_policy);
				ActivityNavigator.j(PrivacyPolicyActivity.this,
						url);
			}
		});

		TextView termOfService = (TextView) findViewById(R.id.term_of_service);
		termOfService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = getString(R.string.terms_of_service_url);

				String li = LocaleUtils.a(PrivacyPolicyActivity.this);

				// The same suffix rule as the privacy link applies here, with an unmatched code
				// falling back to "en".
				if (url.endsWith("/") && li != null) {
					if (li.contains("en")) {
						url = url.concat("en");
					} else if (li.contains("es")) {
						url = url.concat("es");
					} else if (li.contains("pt")) {
						url = url.concat("pt");
					} else {
						url = url.concat("en");
					}
				}
				String tabTitle = getString(R.string.terms_of_service);
				ActivityNavigator.j(PrivacyPolicyActivity.this,
						url);
			}
		});

		// Agree button
		Button iAgree = (Button) findViewById(R.id.i_agree_btn);
		// The button takes the same color as the title bar, including the theme_female fallback.
		iAgree.setBackgroundColor(getThemeColor());

		iAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				// Start the notification on first run
				if(prefs().c("isFirstNotificationActivation",true)) {
					net.sjava.advancedasynctask.c.b(
							new FirstRunNotificationTask(PrivacyPolicyActivity.this), new String[] { "" });
					prefs().h("isFirstNotificationActivation", false);
				}

				// Request consent usage
				if(prefs().c("GDPR_CONSENT",false) == false && prefs().c("IS_GDPR_AREA", false)){
					showConsent();
				}else{
					ActivityNavigator.a(PrivacyPolicyActivity.this, OpenAdSplashActivity.class);
				}

				// Written in both branches, so the next launch skips this screen unless
				// needsPolicyUpdate finds a version mismatch.
				prefs().h("IS_FIRST_RUN", false);
			};
		});

	}

	/**
	 * Returns LocaleUtils.a(this) unchanged; showHymnalDialog does nothing when it is null.
	 */
	public String getBackupLocaleCode() {

		String localeCode = LocaleUtils.a(this);

		return localeCode;
	}

	/**
	 * Returns the preference store used by this activity.
	 */
	public final PreferenceStore prefs() {
		// Every call returns the same instance through getPreferenceStore's lazy creation.
		return getPreferenceStore();
	}

	// Use the required theme color.
	public int getThemeColor() {
		// A stored THEME_COLOR of 0 counts as unset and falls back to the theme_female color
		// resource.
		int result = prefs().e("THEME_COLOR", 0);

		if (result == 0)
			result = ContextCompat.getColor(this, R.color.theme_female);

		int themeNumber = ThemeHelper.a(prefs());

		return result;
	}

	// Calc the dialog title color
	public int getDialogColor() {
		// This uses the same fallback as getThemeColor, but when ThemeHelper.a(prefs()) yields 0
		// the result becomes Color.DKGRAY whatever color is stored.
		int result = prefs().e("THEME_COLOR", 0);
		if (result == 0)
			result = ContextCompat.getColor(this, R.color.theme_female);

		int themeNumber = ThemeHelper.a(prefs());

		if (themeNumber == 0)
			result = Color.DKGRAY;

		return result;
	}

	private void openTopicsAndConcordances(){
		String introString = getString(R.string.topics_and_concordances);
		// These two values are read and then passed straight back to openListOfList, which writes
		// them again under the same keys.
		String tableList = prefs().g("TABLE_CATEGORY_STRING", "");
		String tableItem = prefs().g("TABLE_CATEGORY_ITEM_STRING", "");

		prefs().l("dictAppName", getString(R.string.topics_and_concordances));

		// The list opens with the "temas.mp3" file name and a null introduction.
		openListOfList(tableList, tableItem, introString,
				R.drawable.women_in_bible, R.string.topics_and_concordances, "temas.mp3", null);
	}

	private void openSelfHelp(){
		String dataDirectory = getApplicationInfo().dataDir;
		// The file checked is in the app's private data directory under mp3/.
		String autoAjudaBibliaFileName = dataDirectory + "/mp3/autoajudabiblia.mp3";

		File audioFile = new File(autoAjudaBibliaFileName);

		if (!audioFile.exists()) {
			// The download needs an Internet connection
			if (!NetworkUtils.a(this)) {
				String error = getString(R.string.attention);
				DialogUtils.k(this, getThemeColor(), error, true);
			} else {

				// The base comes from the "server_base_url" key, with the base_url_server resource
				// as default, and the fixed path is appended to it.
				String url = prefs().g("server_base_url", getString(R.string.base_url_server)) + "/bd/autoajudabiblia.jpg";

				// The dialog cannot be cancelled by the user and is handed to AutoHelpDownloadTask
				// along with the URL and file name; nothing in this method dismisses it.
				AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).setCancelable(false).build();
				progressDialog.show();

				net.sjava.advancedasynctask.c.b(
						new AutoHelpDownloadTask(this, url, progressDialog,
								"autoajudabiblia.jpg"), new String[]{""});
			}
		} else {

			String introString = getString(R.string.bible_self_help);
			String tableList = prefs().g("TABLE_CATEGORY_STRING", "");
			String tableItem = prefs().g("TABLE_CATEGORY_ITEM_STRING", "");

			prefs().l("dictAppName", getString(R.string.bible_self_help));

			openListOfList(tableList, tableItem, introString,
					R.drawable.helping_hand, R.string.bible_self_help, "autoajudabiblia.mp3", getString(R.string.bible_self_help_introdution));
		}
	}

	/**
	 * Returns true when either pair differs: "CURRENT_PRIVACY_POLICY_VERSION" against
	 * "privacy_policy_bible_version", or "CURRENT_TERMS_OF_SERVICE_VERSION" against
	 * "terms_of_service_bible_version". Each key defaults to "1.0", so a value "1.1" under one key
	 * and a missing value under its partner gives true.
	 */
	private boolean needsPolicyUpdate() {
		boolean result = false;

		if (prefs().g(
				"CURRENT_PRIVACY_POLICY_VERSION", "1.0").equals(
				prefs().g("privacy_policy_bible_version",
						"1.0")) == false) {

			if (prefs().g("privacy_policy_bible_url", null) != null) {
				String url = prefs().g("privacy_policy_bible_url", getString(R.string.privacy_policy_url));

				// We use the default pre-configuration if we can't
				// get the address remotely.
				if (url == null) {
					url = getString(R.string.privacy_policy_url);
				}

				String li = LocaleUtils.a(this);

				if (url.endsWith("/") && li != null) {
					if (li.contains("en")) {
						url = url.concat("en");
					} else if (li.contains("es")) {
						url = url.concat("es");
					} else if (li.contains("pt")) {
						url = url.concat("pt");
					} else {
						url = url.concat("en");
					}
				}
			}

			// Set whenever the privacy versions differ, whether or not a URL key exists.
			result = true;
		}

		if (prefs().g(
				"CURRENT_TERMS_OF_SERVICE_VERSION", "1.0")
				.equals(prefs().g(
						"terms_of_service_bible_version", "1.0")) == false) {

			if (prefs().g("terms_of_service_bible_url", null) != null) {
				String url = prefs().g("terms_of_service_bible_url", getString(R.string.terms_of_service_url));

				if (url == null) {
					url = getString(R.string.terms_of_service_url);
				}

				String li = LocaleUtils.a(this);

				if (url.endsWith("/") && li != null) {
					if (li.contains("en")) {
						url.concat("en");
					} else if (li.contains("es")) {
						url.concat("es");
					} else if (li.contains("pt")) {
						url.concat("pt");
					} else {
						url.concat("en");
					}
				}
			}

			// Like the privacy branch, a terms mismatch alone makes the result true.
			result = true;
		}

		return result;
	}

	private void showHymnalDialog(){
		// When the locale code is null no dialog appears and nothing else happens.
		if(getBackupLocaleCode() != null) {
			View view = null;
			view = View.inflate(this, R.layout.listview, null);

			final ListView listView = (ListView) view.findViewById(R.id.listView);
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			LayoutInflater inflater = LayoutInflater.from(this);
			View titleLayout = inflater.inflate(R.layout.custom_dialog_title, null);
			dialog.setCustomTitle(titleLayout);

			LinearLayout titleBar = (LinearLayout) titleLayout.findViewById(R.id.dialogTitleBackground);
			titleBar.setBackgroundColor(getDialogColor());

			TextView title = (TextView) titleLayout.findViewById(R.id.dialogTitle);
			title.setText(getString(R.string.select_hymnal));

			final AlertDialog alertDialog = dialog.create();
			// Zero spacing on all four sides lets the list fill the dialog body.
			alertDialog.setView(view, 0, 0, 0, 0);

			final String txtCultoCristao = getString(R.string.hymns_3);
			final String txtCantorCristao = getString(R.string.hymns_2);
			final String txtNovoCantico = getString(R.string.hymns_4);
			final String txtHarpaCrista = getString(R.string.hymns_5);
			final String txtHinosHarpa = getString(R.string.hymns_1);

			// With "harpa-off" set the array has four entries, so position 4 can never be clicked.
			// Positions 0 to 3 map to the same tables in both cases.
			final String[] options =
					prefs().c("harpa-off", false)
							?
							new String[]{txtCantorCristao,
									txtCultoCristao,
									txtNovoCantico,
									txtHarpaCrista}
							:
							new String[]{txtCantorCristao,
									txtCultoCristao,
									txtNovoCantico,
									txtHarpaCrista,
									txtHinosHarpa};

			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, options));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {

					// The dialog closes before openDictionary navigates away.
					alertDialog.dismiss();

					// The calls differ only in table, title and the first two flags: titleNumbers
					// is false only for hymns_3, and titleInDetail is true for hymns_3, hymns_5
					// and hymns_1.
					switch (arg2) {
						case 0:
							openDictionary("hinos_cantor_cristao", txtCantorCristao,
									R.drawable.icon_object, R.string.hymns_2, true, false,
									true, true, false, true, false, null, true);
							break;
						case 1:
							openDictionary("hinos_culto_cristao", txtCultoCristao,
									R.drawable.icon_object, R.string.hymns_3, false, true,
									true, true, false, true, false, null, true);
							break;
						case 2:
							openDictionary("hinos_novo_cantico", txtNovoCantico,
									R.drawable.icon_object, R.string.hymns_4, true, false,
									true, true, false, true, false, null, true);
							break;
						case 3:
							openDictionary("hinos_metodista", txtHarpaCrista,
									R.drawable.icon_object, R.string.hymns_5, true, true,
									true, true, false, true, false, null, true);
							break;
						case 4:
							openDictionary("hinos_harpa_crista", txtHinosHarpa,
									R.drawable.icon_object, R.string.hymns_1, true, true,
									true, true, false, true, false, null, true);
							break;

						default:
							break;
					}
				}

			});
			alertDialog.show();

		}
	}

	/**
	 * Stores the dictionary settings in the preferences and opens the
	 * dictionary screen.
	 */
	public void openDictionary(String tableName, String appName, int images,
							   int titleInt, boolean titleNumbers, boolean titleInDetail,
							   boolean showAddToFavoriteButton, boolean allowMultiLevel,
							   boolean hideLeftRightDetail, boolean cenarilizeTextDetail,
							   boolean replaceTitleBibleDetailActivity, String newTitle,
							   boolean showPagination) {

		// Each argument is written under its own key before DictionaryActivity starts, so the key
		// names here must match what that screen reads.
		prefs().l("tableNameStringDictionary", tableName);
		prefs().l("appNameStringDictionary", appName);
		// The drawable ID is stored as its decimal string, not as an int.
		prefs().l("iconResourceIdStringDictionary",
				Integer.toString(images));

		try {
			// getString throws Resources.NotFoundException for an unknown ID; that is swallowed,
			// leaving any earlier "dictAppName" in place.
			prefs().l("dictAppName", getString(titleInt));
		} catch (Exception e) {

		}

		prefs().h("showTitleNumbersbooleanDictionary",
				titleNumbers);
		prefs().h("showAddToFavoritebooleanDictionary",
				showAddToFavoriteButton);
		prefs().h("showTitleInDetailbooleanDictionary",
				titleInDetail);
		prefs().h("allowMultiLevelbooleanDictionary",
				allowMultiLevel);
		prefs().h("hideDirectionalButtonsbooleanDictionary",
				hideLeftRightDetail);
		prefs().h("centerHorizontalbooleanDictionary",
				cenarilizeTextDetail);
		prefs()
				.h("replaceTitlebooleanDictionary",
						replaceTitleBibleDetailActivity);
		prefs().l("newTitleStringDictionary", newTitle);
		prefs().h("showPaginationbooleanDictionary",
				showPagination);

		ActivityNavigator.i(this, DictionaryActivity.class);
	}

	/**
	 * Writes the arguments under fixed keys and then starts ListOfListActivity. The introduction
	 * may be null, as openTopicsAndConcordances passes.
	 */
	public void openListOfList(String table, String appName, String title,
							   int iconId, int listOfListAppName, String dbFileName, String introdution) {
		prefs().l("LIST_OF_LIST_APP_INTRODUCTION", introdution);

		prefs().l("TABLE_CATEGORY_STRING", table);
		prefs().l("TABLE_CATEGORY_ITEM_STRING", appName);
		prefs().l("LIST_OF_LIST_APP_NAME_STRING", title);
		// The icon ID is stored as a string while the app-name resource ID goes through j as a
		// number.
		prefs().l("ICON_RESOURCE_ID_STRING", Integer.toString(iconId));
		prefs().j("APP_NAME_RESOURCE_ID_INT", listOfListAppName);
		prefs().l("LIST_OF_LIST_DB_FILE_NAME", dbFileName);

		ActivityNavigator.i(this, ListOfListActivity.class);
	}

	/**
	 * Clamps the saved position to the testaments the translation covers, treating book IDs 1 to
	 * 39 as one range and 40 onward as the other. With "TRANSLATION_ONLY_NT" set and BOOK_ID 19,
	 * the position becomes book 40, chapter 1; with "TRANSLATION_ONLY_OT" set and BOOK_ID 45, it
	 * becomes book 1, chapter 1.
	 */
	private void openMainWithPosition(){
		Hashtable<String, String> extras = new Hashtable<String, String>();

		boolean onlyOt = prefs().c("TRANSLATION_ONLY_OT", false);
		boolean onlyNt = prefs().c("TRANSLATION_ONLY_NT", false);
		int bookId = prefs().e("BOOK_ID", 1);
		int chapterNumber = prefs().e("CHAPTER_NUMBER", 1);

		if (onlyOt && bookId > 39) {
			bookId = 1;
			chapterNumber = 1;
		}
		if (onlyNt && bookId < 40) {
			bookId = 40;
			chapterNumber = 1;
		}
		// Values travel as strings because the extras table is typed String to String.
		extras.put("BOOK_ID", Integer.toString(bookId));
		extras.put("CHAPTER_NUMBER", Integer.toString(chapterNumber));

		// Start MainActivity on correct position
		ActivityNavigator.g(this, MainActivity.class, extras);
	}

	/**
	 * A missing key counts as permitted.
	 */
	private boolean isSalePermitted(){
		return prefs().c("IS_SALE_OF_PERSONAL_INFORMATION_PERMITTED", true);
	}

	private void handleLaunchIntent() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String language;

		// By default, the language used in the application
		// is the same as the default language code of the 
		// mobile platform used when the application is first run.
		language = Resources.getSystem().getConfiguration().locale.getLanguage();

		switch (language) {
			case "pt":
				language = "pt";
				break;
			case "es":
				language = "es";
				break;
			case "en":
				language = "en";
				break;
			default:
				language = "en";
				break;
		}

		String userChosenPrefLanguage = prefs().g("userlanguage", language);

		// for activity application argument
		String activity = null;
		String dictionaryName = null;
		String categoryId = null;
		String verseId = null;
		String urlString = null;

		// Webview variables
		String packageName = null;
		String webviewUrl = null;
		String wwebviewTitleString = null;

		// Each extra is read only when present, and an exception leaves the remaining variables
		// null.
		try {

			if (getIntent().hasExtra("activity")) {
				activity = getIntent().getStringExtra("activity");
			}

			if (getIntent().hasExtra("book")) {
				dictionaryName = getIntent().getStringExtra("book");
			}

			if (getIntent().hasExtra("chapter")) {
				categoryId = getIntent().getStringExtra("chapter");
			}

			if (getIntent().hasExtra("verse")) {
				verseId = getIntent().getStringExtra("verse");
			}

			if (getIntent().hasExtra("url")) {
				urlString = getIntent().getStringExtra("url");
			}

			if (getIntent().hasExtra("webview")) {
				webviewUrl = getIntent().getStringExtra("webview");

				if (getIntent().hasExtra("title")) {
					wwebviewTitleString = getIntent().getStringExtra("title");
				}
			}

			if (getIntent().hasExtra("package")) {
				packageName = getIntent().getStringExtra("package");

			}

		} catch (Exception e) {
		}

		// Only one target opens, in this order: url, webview, package, book with chapter, then
		// activity. An Intent carrying both "url" and "activity" opens the URL only.
		if (activity != null || (dictionaryName != null
				&& categoryId != null) || urlString != null || webviewUrl != null || packageName != null) {

			if (urlString != null) {
				ActivityNavigator.j(this, urlString);
			} else if (webviewUrl != null) {
				Intent intentWebView = new Intent(this, WebViewActivity.class);
				intentWebView.putExtra("WEBVIEW_TITLE", wwebviewTitleString);
				intentWebView.putExtra("WEBVIEW_URL", webviewUrl);
				// The title extra is optional, so WEBVIEW_TITLE may be null.
				safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intentWebView);
			} else if (packageName != null) {

				// The dashboard starts first, then IntentUtils.e receives the package name.
				ActivityNavigator.a(this, DashboardActivity.class);
				IntentUtils.e(this, packageName);
			} else if (dictionaryName != null && categoryId != null) {

				try {

					if (verseId != null) {
						// A verse is written before the book and chapter are parsed, so a bad book
						// value still leaves VERSE_NUMBER changed. Any NumberFormatException stops
						// before openMainWithPosition, and nothing opens.
						prefs().j("VERSE_NUMBER", Integer.parseInt(verseId));
					}

					prefs().j("BOOK_ID", Integer.parseInt(dictionaryName));
					prefs().j("CHAPTER_NUMBER", Integer.parseInt(categoryId));

					// Open the bible main app in the chapter.
					openMainWithPosition();
				} catch (Exception e) {
				}
			} else if (activity != null) {
				// Start the app screen according to the param

				switch (activity) {
					case "self-help":
						// An unknown activity name matches no case, so the splash stays on screen
						// with nothing opened.
						openSelfHelp();
						break;
					case "subjects":
						openTopicsAndConcordances();
						break;
					case "reading-plan":
						ActivityNavigator.i(this, SelectReadingPlanActivity.class);
						break;
					case "radio":
						ActivityNavigator.i(this, RadioActivity.class);
						break;
					case "hymns":
						showHymnalDialog();
						break;
					case "share":
						showShareDialog();
						break;
					default:
						break;
				}
			}

			// Remove the data we will not need anymore
			try {
				// The extras are cleared after dispatch, so a later pass over this same Intent
				// object takes the first-run and consent branch instead.
				getIntent().removeExtra("activity");
				getIntent().removeExtra("book");
				getIntent().removeExtra("chapter");
				getIntent().removeExtra("verse");
				getIntent().removeExtra("url");
				getIntent().removeExtra("package");
				getIntent().removeExtra("webview");
				getIntent().removeExtra("title");
			} catch (Exception e) {
			}

		} else {

			// A missing flag means the agree button has never been pressed.
			boolean first_run = prefs().c("IS_FIRST_RUN", true);
			boolean needsPolicyUpdate = needsPolicyUpdate();

			// Abre as políticas do programa.
			if (first_run || needsPolicyUpdate) {

				// The timer runs 2000 ms with ticks every 1000 ms that do nothing, so the splash
				// shows for about two seconds before the policy screen replaces it.
				CountDownTimer timer = new CountDownTimer(2000, 1000) {

					public void onTick(final long millisUntilFinished) {


					}

					public void onFinish() {
						// Show the privacy policy and terms of service
						showPrivacyScreen();
					}
				};
				timer.start();

			} else {

				// These are the same consent conditions as the agree button, with a network check
				// added before consent is requested.
				if (prefs().c("GDPR_CONSENT", false) == false && prefs().c("IS_GDPR_AREA", false)) {

					if(NetworkUtils.a(this)) {

						showConsent();

					}else {
						// Without an Internet connection the consent can't be requested,
						// so the dashboard is opened directly.
						ActivityNavigator.a(this, DashboardActivity.class);
						// The slide animation is applied only on the offline path to the
						// dashboard.
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				} else {
					ActivityNavigator.a(PrivacyPolicyActivity.this, OpenAdSplashActivity.class);
				}
			}
		}
	}

	private void showShareDialog() {
		// The custom title view, plain title and message are all set on this one builder before it
		// is shown.
		AlertDialogBuilder dialog = new AlertDialogBuilder(this, 1, false);

		// Custom title
		LayoutInflater inflater = LayoutInflater.from(this);
		View titleLayout = inflater.inflate(R.layout.custom_dialog_title, null);

		LinearLayout titleBar = (LinearLayout) titleLayout.findViewById(R.id.dialogTitleBackground);
		titleBar.setBackgroundColor(getThemeColor());

		TextView dialogTitle = (TextView) titleLayout.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.share_this_app));
		dialogTitle.setBackgroundColor(getThemeColor());

		dialog.setCustomTitle(titleLayout);

		dialog.setTitle(getString(R.string.share_this_app));

		dialog.setMessage(getString(R.string.share_this_app_motivation));

		Button rateButton = dialog.e(getString(R.string.share_this_app));
		rateButton.setTextColor(getThemeColor());

		final AlertDialogBuilder finalDialog = dialog;
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					String appPackageName = getPackageName();

					String publisherStoreUrl = getString(R.string.url_publisher_app_store);

					String shareString = getString(R.string.share_this_app);

					// dismiss runs only after ShareUtils.e returns, so an exception there is
					// swallowed and leaves the dialog open.
					ShareUtils.e(PrivacyPolicyActivity.this, getString(R.string.app_name), getPackageName(), publisherStoreUrl, shareString);

					finalDialog.dismiss();
				} catch (Exception e) {
				}

			}

		});



		dialog.show();
	}

	private void showConsent() {
		// A new ConsentService is created on each call, built with this activity and true.
		ConsentService consentService = new ConsentService(this,true);
		consentService.k(PrivacyPolicyActivity.this);
	}

	/**
	 * Creates the store on the first call and reuses it afterwards; this check is not
	 * synchronized.
	 */
	public final PreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new PreferenceStore(this);
		}

		return preferenceStore;
	}

	private void noOp1() {
	}

	private void noOp2() {
	}

	private void noOp3() {
	}

	/**
	 * Logs a fixed message through Logger.d and then starts the activity; a null intent returns
	 * after the log without starting anything.
	 */
	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if(intent == null)
			return;
		activity.startActivity(intent);
	}

	public void noOp4() {
	}

}
