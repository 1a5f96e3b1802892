/*
 * Runs the launch screen: it shows a splash layout, applies the stored or system language, starts
 * the remote-config fetches, tracking and an ad task, then decides where the user goes next. When
 * it is the first run, or when an accepted policy or terms version differs from the one stored as
 * current, a two-second timer swaps in the privacy layout, and its continue button records
 * acceptance before the flow goes on. The GDPR check may then divert to the consent screen or the
 * dashboard. Otherwise the content named by the launch intent's extras is opened, or the ad splash
 * when there is none. Most target screens get their parameters through the shared PreferenceStore,
 * and the finished flag stops dialogs and launches after destruction.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.remoteconfig.RemoteConfigLoader;

import app.util.ActivityLauncher;
import app.util.AppStoreLauncher;
import app.util.ConfigDialogs;
import app.util.DisplayUtil;
import app.util.LocaleUtils;
import app.util.NetworkChecker;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.ShareHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import app.download.AdTask;
import app.download.NotificationPermissionTask;
import app.download.ZipDownloadTask;

import ads.ActivityBootstrap;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import dialog.ChoiceDialogBuilder;

import app.tasks.TaskRunner;


import dmax.dialog.SpotsDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Almost every step sits in its own try/catch that swallows exceptions. Several failures in the
 * main flow fall back to launchDashboard, so a broken step still leaves the user on a screen.
 */
public class PrivacyPolicyActivity extends Activity {

  private ImageView logoView;
  private TextView titleView;
  private ProgressBar progressBar;
  private LinearLayout bannerLayout;
  private TextView footerText;
  private Button actionButton;
  /**
   * Created only when the policy screen must be shown. onDestroy cancels it and sets it to null.
   */
  private CountDownTimer splashTimer;
  /**
   * Each background task is kept in a field so onDestroy can cancel it with interruption.
   */
  private AdTask adTask;
  private NotificationPermissionTask notificationTask;
  private ZipDownloadTask imageDownloadTask;
  /**
   * The GC may clear this weak reference at any time. getPrefs then builds a fresh
   * PreferenceStore, so callers must fetch it through getPrefs and not keep it.
   */
  private WeakReference prefsRef;

  /**
   * Set to true as the first step of onDestroy. Dialog, task and most launch paths check it, so
   * nothing new starts once the activity is going away.
   */
  private boolean finished = false;
  /**
   * Computed by readIntentExtras. In both checkStartupFlow and onFirstRunComplete it chooses
   * between openRequestedContent and launchAdSplash. clearIntentExtras does not reset it.
   */
  private boolean hasIntentTarget = false;
  /**
   * The fields from here through appPackage hold raw string extras of the launch intent.
   * openRequestedContent tries them in a fixed priority order.
   */
  private String targetUrl;
  private String activityTarget;
  private String bookId;
  private String chapterNumber;
  private String verseNumber;
  private String webViewUrl;
  private String webViewTitle;
  private String appPackage;

  /**
   * Binds the splash layout views and sizes them. Any view that is missing is skipped rather than
   * causing a failure.
   */
  private void setupViews() {
    try {
      logoView = (ImageView) findViewById(R.id.imageViewLogoMarca);
      titleView = (TextView) findViewById(R.id.textViewAppName);
      progressBar = (ProgressBar) findViewById(R.id.progressBar);

      if (logoView != null) {
        int screenWidth = DisplayUtil.getDisplayMetrics(this).widthPixels;
        // Dividing first truncates the width to whole hundreds. For a width of 1080 px this gives
        // 10 * 60 = 600, not 648.
        int logoSize = (screenWidth / 100) * 60;
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        params.width = logoSize;
        params.height = logoSize;
        logoView.setLayoutParams(params);
      }

      if (titleView != null) {
        String appName =
            getString(R.string.activity_splash_screen_name);
        titleView.setText(appName);
        titleView.setTextSize(25);
      }

      if (progressBar != null) {
        progressBar.setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Belongs to the activity_main layout, so it is called only from setupLayout, after
   * showMainLayout has replaced the splash content.
   */
  private void setupContinueButton() {
    try {
      actionButton = (Button) findViewById(R.id.buttonContinue);
      if (actionButton != null) {
        actionButton.setBackgroundColor(getThemeColor());
        actionButton.setOnClickListener(this::onContinueClick);
      }
    } catch (Exception e) {
    }
  }

  /**
   * The continue button is the only way out of the policy screen. Clicking it records acceptance
   * and resumes the startup flow in onFirstRunComplete.
   */
  private void onContinueClick(View v) {
    try {
      onFirstRunComplete();
    } catch (Exception e) {
    }
  }

  /**
   * The privacy text opens the language-suffixed URL that getPrivacyUrl builds.
   */
  private void setupPrivacyLink() {
    try {
      TextView privacyLink = (TextView) findViewById(R.id.textViewPrivacyPolicies);
      if (privacyLink != null) {
        privacyLink.setOnClickListener(this::onPrivacyClick);
      }
    } catch (Exception e) {
    }
  }

  private void onPrivacyClick(View v) {
    try {
      ActivityLauncher.callUrl(this, getPrivacyUrl());
    } catch (Exception e) {
    }
  }

  /**
   * Opens the URL from getTermsUrl in the same way as the privacy link.
   */
  private void setupTermsLink() {
    try {
      TextView termsLink = (TextView) findViewById(R.id.textViewTermsOfService);
      if (termsLink != null) {
        termsLink.setOnClickListener(this::onTermsClick);
      }
    } catch (Exception e) {
    }
  }

  private void onTermsClick(View v) {
    try {
      ActivityLauncher.callUrl(this, getTermsUrl());
    } catch (Exception e) {
    }
  }

  /**
   * Reached only through openSection("share"). The custom title view and the positive button both
   * take the theme colour. The button's click is handled by onShareClick, which closes the dialog.
   */
  private void showShareDialog() {
    try {
      ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(this, 1, false);
      LayoutInflater inflater = LayoutInflater.from(this);
      View titleLayout = inflater.inflate(R.layout.dialog_title_custom, null);

      LinearLayout background = (LinearLayout) titleLayout.findViewById(R.id.llBackgroundTitleCustomDialog);
      background.setBackgroundColor(getThemeColor());

      TextView titleText = (TextView) titleLayout.findViewById(R.id.tvTitleCustomDialog);
      titleText.setText(getString(R.string.share_this_application));
      titleText.setBackgroundColor(getThemeColor());

      dialog.setCustomTitle(titleLayout);
      dialog.setTitle(getString(R.string.share_this_application));
      dialog.setMessage(getString(R.string.share_it_with_your_family_and_friends_what_the_to));

      Button shareButton = dialog.getPositiveButton(
              getString(R.string.share_this_application));
      shareButton.setTextColor(getThemeColor());
      shareButton.setOnClickListener(v -> onShareClick(dialog, v));

      // A dialog is not shown once the activity is finished, because there would be no live window
      // to attach it to.
      if (!finished) {
        dialog.show();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Passes the app name, package name and two strings to ShareHelper. dismiss comes after the
   * share call, so if sharing throws, the dialog stays open.
   */
  private void onShareClick(ChoiceDialogBuilder dialog, View v) {
    try {
      String packageName = getPackageName();
      String subject = getString(R.string.share_app_description);
      String message =
          getString(R.string.share_this_application);
      String dialogTitle = getString(R.string.activity_splash_screen_name);
      ShareHelper.shareAppLinkWithDescription(this, dialogTitle, packageName, subject, message);
      dialog.dismiss();
    } catch (Exception e) {
    }
  }

  /**
   * Builds a list dialog of hymn books. The title background comes from getThemeColorChecked, so
   * it is dark gray in screen mode 0. The dialog is created before the list is filled, so
   * populateHymnList can hand it to the click handler to dismiss.
   */
  private void showHymnsDialog() {
    try {
      View dialogView = View.inflate(this, R.layout.dialog_single_choice_list_hymns, null);
      ListView hymnList = (ListView) dialogView.findViewById(R.id.lvSingleHymns);

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      LayoutInflater inflater = LayoutInflater.from(this);
      View titleView = inflater.inflate(R.layout.dialog_title_custom, null);
      builder.setCustomTitle(titleView);

      LinearLayout bg = (LinearLayout) titleView.findViewById(
              R.id.llBackgroundTitleCustomDialog);
      bg.setBackgroundColor(getThemeColorChecked());

      TextView title = (TextView) titleView.findViewById(R.id.tvTitleCustomDialog);
      String hymnTitle = getString(R.string.wfmrm_reading_title_hymns);
      title.setText(hymnTitle);

      AlertDialog dialog = builder.create();
      // Sets zero spacing on all sides, so the list fills the dialog body.
      dialog.setView(dialogView, 0, 0, 0, 0);
      populateHymnList(hymnList, dialog);

      if (!finished) {
        dialog.show();
      }
    } catch (Exception e) {
    }
  }

  /**
   * The order of the options is a contract. The clicked position goes straight to openHymnBook,
   * whose switch maps index 0 to cantor, and so on up to index 4 for harpa.
   */
  private void populateHymnList(ListView hymnList, AlertDialog dialog) {
    try {
      String cantor = getString(R.string.wfmrm_reading_title_hymns_cantor);
      String culto = getString(R.string.wfmrm_reading_title_hymns_culto);
      String novo = getString(R.string.wfmrm_reading_title_hymns_novo);
      String metodista = getString(R.string.wfmrm_reading_title_hymns_metodista);
      String harpa = getString(R.string.wfmrm_reading_title_hymns_harpa);

      String[] options;
      // When "harpa-off" is true only four entries are listed. Index 4 then can never be clicked,
      // and every other index keeps its meaning.
      if (getPrefs().getBoolean("harpa-off", false)) {
        options = new String[]{cantor, culto, novo, metodista};
      } else {
        options = new String[]{cantor, culto, novo, metodista, harpa};
      }

      ArrayAdapter<String> adapter = new ArrayAdapter<String>(
          this,
          android.R.layout.simple_spinner_dropdown_item,
          options
      );
      hymnList.setAdapter(adapter);
      hymnList.setOnItemClickListener((p, v, which, id) ->
          onHymnBookSelected(dialog, cantor, culto, novo, metodista, harpa, p, v, which, id));
    } catch (Exception e) {
    }
  }

  /**
   * Closes the chooser before opening the chosen book. All five names are passed through so
   * openHymnBook can pick the display name for the index.
   */
  private void onHymnBookSelected(AlertDialog dialog, String cantor, String culto, String novo,
                                String metodista, String harpa, AdapterView<?> p, View v, int which, long id) {
    try {
      dialog.dismiss();
      openHymnBook(which, cantor, culto, novo, metodista, harpa);
    } catch (Exception e) {
    }
  }

  /**
   * Fires the RemoteConfigLoader fetches one after another with this context. Catching Throwable
   * means an error in one fetch skips the fetches after it but does not abort onCreate.
   */
  private void initAppModules() {
    try {
      if (!finished) {
        RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();
        remoteConfigLoader.fetchServerBaseUrl(this);
        remoteConfigLoader.loadTranslations(this);
        remoteConfigLoader.fetchPrivacyPolicies(this);
        remoteConfigLoader.fetchTermsOfService(this);
        remoteConfigLoader.fetchCampaigns(this);
        remoteConfigLoader.fetchRedirectApp(this);
        remoteConfigLoader.fetchAdsFrequency(this);
        remoteConfigLoader.fetchHarpa(this);
        remoteConfigLoader.fetchIdiomsNotSupportedByAdmob(this);
        remoteConfigLoader.fetchCacheAds(this);
        remoteConfigLoader.fetchAdVolumeLower(this);
        remoteConfigLoader.fetchBooksAndCourses(this);
        remoteConfigLoader.fetchGameMenu(this);
        remoteConfigLoader.fetchInterstitialTimeout(this);
        remoteConfigLoader.fetchInterstitialStep(this);
        remoteConfigLoader.fetchInactiveDays(this);
        remoteConfigLoader.fetchAppUpdate(this);
        remoteConfigLoader.fetchBannerSetup(this);
        remoteConfigLoader.fetchExitAds(this);
        remoteConfigLoader.fetchShowOpenAd(this);
        remoteConfigLoader.fetchChildProtection(this);
        remoteConfigLoader.fetchCacheInterstitial(this);
        remoteConfigLoader.fetchCacheBannerNative(this);
        remoteConfigLoader.fetchAppVersionTags(this);
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Compares the accepted version strings with the current ones using exact string equality. Both
   * sides default to "1.0", so when neither key is set no update is needed. For example, accepted
   * "1.0" and current "1.1" gives true. Terms are checked only when the privacy versions match. An
   * exception returns false, so a read failure never forces the policy screen.
   */
  private boolean needsPolicyUpdate() {
    try {
      String currentPrivacyVersion = getPrefs().getString("CURRENT_PRIVACY_POLICY_VERSION", "1.0");
      String latestPrivacyVersion = getPrefs().getString("privacy_policy_bible_version", "1.0");

      if (!currentPrivacyVersion.equals(latestPrivacyVersion)) {
        return true;
      }

      String currentTermsVersion = getPrefs().getString("CURRENT_TERMS_OF_SERVICE_VERSION", "1.0");
      String latestTermsVersion = getPrefs().getString("terms_of_service_bible_version", "1.0");

      return !currentTermsVersion.equals(latestTermsVersion);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns true only when consent was given or the device is outside the GDPR area. Otherwise it
   * starts the consent screen when online, or the dashboard when offline, and returns false so the
   * caller stops.
   */
  private boolean checkGdprConsent() {
    try {
      boolean gdprConsent = getPrefs().getBoolean("GDPR_CONSENT", false);
      boolean isGdprArea = getPrefs().getBoolean("IS_GDPR_AREA", false);

      if (!gdprConsent && isGdprArea) {
        if (NetworkChecker.hasInternetConnection(this)) {
          ActivityLauncher.callActivity(this, ConsentAdsActivity.class);
        } else {
          launchDashboard();
        }
        return false;
      }
      return true;
    } catch (Exception e) {
    }
    // Also reached after an exception, so that case returns false without launching anything.
    return false;
  }

  /**
   * Replaces the splash content with the policy layout and binds its controls. If that fails, the
   * user goes to the dashboard instead of staying on the splash.
   */
  private void showMainLayout() {
    try {
      if (!finished) {
        setContentView(R.layout.activity_main);
        setupLayout();
      }
    } catch (Exception e) {
      launchDashboard();
    }
  }

  private void setupLayout() {
    try {
      bannerLayout = (LinearLayout) findViewById(R.id.footerRights);
      footerText = (TextView) findViewById(R.id.textViewFooterRights);

      if (footerText != null) {
        String footerMessage = getString(R.string.activity_start_up_footer_rights);
        footerText.setText(footerMessage);
        footerText.setTextColor(Color.WHITE);
      }

      int themeColor = getThemeColor();
      // A colour of 0 is skipped, which leaves the layout's own background in place.
      if (bannerLayout != null && themeColor != 0) {
        bannerLayout.setBackgroundColor(themeColor);
      }

      setupPrivacyLink();
      setupTermsLink();
      setupContinueButton();
    } catch (Exception e) {
    }
  }

  /**
   * Returns true when startup may go on at once. It returns false when the policy screen has been
   * scheduled or an error occurred, and in both cases checkStartupFlow stops here. IS_FIRST_RUN
   * defaults to true, so a fresh install always shows the policy screen.
   */
  private boolean scheduleSplash() {
    try {
      boolean isFirstRun = getPrefs().getBoolean("IS_FIRST_RUN", true);
      boolean needsUpdate = needsPolicyUpdate();

      if (isFirstRun || needsUpdate) {
        // Runs for 2000 ms with 1000 ms ticks. The ticks do nothing, so the timer only delays the
        // policy layout by about two seconds.
        splashTimer = new CountDownTimer(2000, 1000) {
          @Override
          public void onTick(long millis) {
          }

          @Override
          public void onFinish() {
            // finished is checked again because the timer can fire after the activity was
            // destroyed and before cancel took effect.
            if (!finished) showMainLayout();
          }
        };
        splashTimer.start();
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Adds a language suffix only when the base URL ends in "/". Otherwise the URL is returned
   * unchanged. contains is tested in the order en, es, pt, and anything else falls back to en. For
   * example, "es" gives base + "es", and "fr" gives base + "en".
   */
  private String getPrivacyUrl() {
    try {
      String privacyUrl = getString(R.string.remote_config_privacy_policy_checked_url);
      if (privacyUrl == null) {
        privacyUrl = getString(R.string.remote_config_privacy_policy_checked_url);
      }

      String langCode = LocaleUtils.getCurrentLanguageCode(this);
      if (privacyUrl != null && privacyUrl.endsWith("/") && langCode != null) {
        if (langCode.contains("en")) {
          return privacyUrl + "en";
        } else if (langCode.contains("es")) {
          return privacyUrl + "es";
        } else if (langCode.contains("pt")) {
          return privacyUrl + "pt";
        } else {
          return privacyUrl + "en";
        }
      }
      return privacyUrl;
    } catch (Exception e) {
      return getString(R.string.remote_config_privacy_policy_checked_url);
    }
  }

  /**
   * Same suffix rules as getPrivacyUrl, applied to the terms URL resource.
   */
  private String getTermsUrl() {
    try {
      String termsUrl = getString(R.string.remote_config_terms_of_service_checked_url);
      String langCode = LocaleUtils.getCurrentLanguageCode(this);

      if (termsUrl != null && termsUrl.endsWith("/") && langCode != null) {
        if (langCode.contains("en")) {
          return termsUrl + "en";
        } else if (langCode.contains("es")) {
          return termsUrl + "es";
        } else if (langCode.contains("pt")) {
          return termsUrl + "pt";
        } else {
          return termsUrl + "en";
        }
      }
      return termsUrl;
    } catch (Exception e) {
      return getString(R.string.remote_config_terms_of_service_checked_url);
    }
  }

  /**
   * Falls back to "en" only when LocaleUtils throws. A null it returns is passed through as is.
   */
  private String getLanguageCode() {
    try {
      return LocaleUtils.getCurrentLanguageCode(this);
    } catch (Exception e) {
      return "en";
    }
  }

  /**
   * A saved THEME_COLOR of 0 is treated as unset. In that case the darkmode string resource
   * chooses the colour: black_track when it equals "true" (ignoring case), otherwise the
   * dictionary background. Any exception gives black_track.
   */
  private int getThemeColor() {
    try {
      int savedColor = getPrefs().getInt("THEME_COLOR", 0);
      if (savedColor == 0) {
        boolean darkMode = getString(R.string.darkmode).equalsIgnoreCase("true");
        return darkMode ? ContextCompat.getColor(this, R.color.black_track)
            : ContextCompat.getColor(this, R.color.wfmrm_dictionary_background);
      }
      return savedColor;
    } catch (Exception e) {
      return ContextCompat.getColor(this, R.color.black_track);
    }
  }

  /**
   * Builds the same colour as getThemeColor, but returns Color.DKGRAY whenever ThemeColors reports
   * screen mode 0 or the lookup throws.
   */
  private int getThemeColorChecked() {
    try {
      int color = getPrefs().getInt("THEME_COLOR", 0);
      if (color == 0) {
        boolean darkMode = getString(R.string.darkmode).equalsIgnoreCase("true");
        color = darkMode ? ContextCompat.getColor(this, R.color.black_track)
                : ContextCompat.getColor(this, R.color.wfmrm_dictionary_background);
      }

      int screenMode = ThemeColors.getScreenMode(getPrefs());
      return screenMode == 0 ? Color.DKGRAY : color;
    } catch (Exception e) {
      return Color.DKGRAY;
    }
  }

  /**
   * The order matters. Extras are read first so hasIntentTarget is known. scheduleSplash runs
   * before the GDPR check, so consent is checked only once the policies are current. When the
   * policy screen is scheduled, the remaining steps run later from onFirstRunComplete.
   */
  private void checkStartupFlow() {
    try {
      if (!finished) {
        readIntentExtras();
        if (!scheduleSplash()) return;
        if (!checkGdprConsent()) return;

        if (hasIntentTarget) {
          openRequestedContent();
        } else {
          launchAdSplash();
        }
      }
    } catch (Exception e) {
      launchDashboard();
    }
  }

  private void openSection(String section) {
    try {
      // An unrecognised section string matches no case and does nothing.
      switch (section) {
        case "reading-plan":
          ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectReadingPlanActivity.class);
          break;
        case "subjects":
          openSubjects();
          break;
        case "radio":
          ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, RadioActivity.class);
          break;
        case "self-help":
          openSelfHelp();
          break;
        case "hymns":
          openHymns();
          break;
        case "share":
          showShareDialog();
          break;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Only the first target that is present is used, in this order: url, webview, package, then book
   * together with chapter, then activity.
   */
  private void openRequestedContent() {
    try {
      if (!finished) {
        if (targetUrl != null) {
          ActivityLauncher.callUrl(this, targetUrl);
        } else if (webViewUrl != null) {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("WEBVIEW_TITLE", webViewTitle);
          intent.putExtra("WEBVIEW_URL", webViewUrl);
          startActivity(intent);
        } else if (appPackage != null) {
          // Starts the dashboard and then opens the store page for the given package.
          ActivityLauncher.callActivity(this, DashboardActivity.class);
          AppStoreLauncher.showAppStore(this, appPackage);
        } else if (bookId != null && chapterNumber != null) {
          if (verseNumber != null) {
            // A value that is not numeric, such as "12a", makes parseInt throw. The outer catch
            // swallows it, so nothing opens and clearIntentExtras is skipped. The verse is stored
            // only when it was supplied.
            getPrefs().putInt("VERSE_NUMBER", Integer.parseInt(verseNumber));
          }
          getPrefs().putInt("BOOK_ID", Integer.parseInt(bookId));
          getPrefs().putInt("CHAPTER_NUMBER", Integer.parseInt(chapterNumber));
          openBibleChapter();
        } else if (activityTarget != null) {
          openSection(activityTarget);
        }

        // Removes the extras from this activity's intent, so a later readIntentExtras on the same
        // intent finds no target.
        clearIntentExtras();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Reads the book and chapter back from prefs (both default to 1) and clamps them to the
   * testament the translation offers. When isCatholicEdition is false, lastOTBook is 39. Then
   * onlyNT turns book 19 into book 40, chapter 1, and onlyOT turns book 45 into book 1, chapter 1.
   * If both flags are set, the NT rule runs last and wins.
   */
  private void openBibleChapter() {
    try {
      Hashtable<String, String> params = new Hashtable<>();
      boolean onlyOT = getPrefs().getBoolean("TRANSLATION_ONLY_OT", false);
      boolean onlyNT = getPrefs().getBoolean("TRANSLATION_ONLY_NT", false);

      int bookId = getPrefs().getInt("BOOK_ID", 1);
      int chapterNumber = getPrefs().getInt("CHAPTER_NUMBER", 1);
      // Id of the last Old Testament book: 46 with the deuterocanonical books, 39 without
      int lastOTBook = LocaleUtils.isCatholicEdition(this) ? 46 : 39;

      if (onlyOT && bookId > lastOTBook) {
        bookId = 1;
        chapterNumber = 1;
      }
      if (onlyNT) {
        if (bookId < lastOTBook + 1) {
          bookId = lastOTBook + 1;
          chapterNumber = 1;
        }
      }

      // MainActivity receives the values as strings in the params table.
      params.put("BOOK_ID", Integer.toString(bookId));
      params.put("CHAPTER_NUMBER", Integer.toString(chapterNumber));
      ActivityLauncher.callActivityWithParams(this, MainActivity.class, params);
    } catch (Exception e) {
    }
  }

  /**
   * Writes the saved category and item values back unchanged and opens the subjects list with no
   * introduction text.
   */
  private void openSubjects() {
    try {
      String dictionaryApp = getString(R.string.dictionarysubjects);
      String tableCategory = getPrefs().getString("TABLE_CATEGORY_STRING", "");
      String tableCategoryItem = getPrefs().getString("TABLE_CATEGORY_ITEM_STRING", "");
      getPrefs().putString("dictAppName", getString(R.string.dictionarysubjects));

      openListOfLists(
          tableCategory,
          tableCategoryItem,
          dictionaryApp,
          R.drawable.temas_en,
          R.string.dictionarysubjects,
          "temas.mp3",
          null
      );
    } catch (Exception e) {
    }
  }

  /**
   * Uses the presence of a file under the app's data directory to choose the path. If the file is
   * missing and the device is offline, it shows the enable-internet dialog and stops. If it is
   * missing and the device is online, it downloads from the server. If the file exists, it opens
   * the self-help list.
   */
  private void openSelfHelp() {
    try {
      String imagePath = getApplicationInfo().dataDir + "/mp3/autoajudabiblia.mp3";
      File audioFile = new File(imagePath);

      if (!audioFile.exists()) {
        if (!NetworkChecker.hasInternetConnection(this)) {
          String errorMessage =
              getString(R.string.txt_necessario_ativar_acesso_a_internet);
          ConfigDialogs.showEnableInternetConfig(
              this,
              getThemeColor(),
              errorMessage,
              true
          );
          return;
        }

        // Uses the base URL stored in prefs, falling back to the remote-config resource when none
        // is stored.
        String baseUrl = getPrefs().getString("server_base_url",
                getString(R.string.remote_config_server_base_url));
        String imageUrl = baseUrl + "/bd/autoajudabiblia.jpg";
        String message =
            getString(R.string.txt_baixando_e_salvando_imagem);
        // The progress dialog cannot be cancelled and is handed to the download task.
        AlertDialog progressDialog = new SpotsDialog.Builder()
            .setContext(this)
            .setMessage(message)
            .setCancelable(false)
            .build();
        progressDialog.show();

        // Kept in a field so onDestroy can cancel the download.
        imageDownloadTask = new ZipDownloadTask(
            this,
            imageUrl,
            progressDialog,
            "autoajudabiblia.jpg"
        );
        // The task is started with a single empty-string argument.
        TaskRunner.execute(imageDownloadTask, new String[]{""});
      } else {
        String dictionaryApp = getString(R.string.dictionaryautoajudabiblia);
        String tableCategory = getPrefs().getString("TABLE_CATEGORY_STRING", "");
        String tableCategoryItem = getPrefs().getString("TABLE_CATEGORY_ITEM_STRING", "");
        getPrefs().putString("dictAppName", getString(R.string.dictionaryautoajudabiblia));

        openListOfLists(
            tableCategory,
            tableCategoryItem,
            dictionaryApp,
            R.drawable.autoajudabiblia,
            R.string.dictionaryautoajudabiblia,
            "autoajudabiblia.mp3",
            getString(R.string.intro_dictionaryautoajudabiblia)
        );
      }
    } catch (Exception e) {
    }
  }

  /**
   * The hymns dialog is shown only when a language code is available. getLanguageCode returns "en"
   * when the lookup throws.
   */
  private void openHymns() {
    try {
      String lang = getLanguageCode();
      if (lang != null) {
        showHymnsDialog();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Maps a list index to a table name, display name, title resource and two title flags. Any index
   * outside 0 to 4 returns without opening anything. The remaining arguments are fixed: boxplus
   * icon, favourites on, multi-level on, direction buttons shown, centred, no title replacement,
   * pagination on.
   */
  private void openHymnBook(int which, String cantor, String culto, String novo, String metodista, String harpa) {
    try {
      String dictDb;
      String bookName;
      int appNameResId;
      boolean showTitleNumbers;
      boolean showTitleInDetail;

      switch (which) {
        case 0:
          dictDb = "hinos_cantor_cristao";
          bookName = cantor;
          appNameResId = R.string.wfmrm_reading_title_hymns_cantor;
          showTitleNumbers = true;
          showTitleInDetail = false;
          break;
        case 1:
          dictDb = "hinos_culto_cristao";
          bookName = culto;
          appNameResId = R.string.wfmrm_reading_title_hymns_culto;
          showTitleNumbers = false;
          showTitleInDetail = true;
          break;
        case 2:
          dictDb = "hinos_novo_cantico";
          bookName = novo;
          appNameResId = R.string.wfmrm_reading_title_hymns_novo;
          showTitleNumbers = true;
          showTitleInDetail = false;
          break;
        case 3:
          dictDb = "hinos_metodista";
          bookName = metodista;
          appNameResId = R.string.wfmrm_reading_title_hymns_metodista;
          showTitleNumbers = true;
          showTitleInDetail = true;
          break;
        case 4:
          dictDb = "hinos_harpa_crista";
          bookName = harpa;
          appNameResId = R.string.wfmrm_reading_title_hymns_harpa;
          showTitleNumbers = true;
          showTitleInDetail = true;
          break;
        default:
          return;
      }

      openDictionary(dictDb, bookName, R.drawable.boxplus, appNameResId, showTitleNumbers, showTitleInDetail,
          true, true, false, true, false, null, true);
    } catch (Exception e) {
    }
  }

  /**
   * Writes every parameter to the preference store under fixed keys and then starts
   * DictionaryActivity. The launch call itself carries no parameters, so every key must be written
   * before it.
   */
  private void openDictionary(String tableName, String appName, int iconId, int appNameResId, boolean showTitleNumbers, boolean showTitleInDetail, boolean showAddToFavorite, boolean allowMultiLevel, boolean hideDirectionalButtons, boolean centerHorizontal, boolean replaceTitle, String newTitle, boolean showPagination) {
    try {
      getPrefs().putString("tableNameStringDictionary", tableName);
      getPrefs().putString("appNameStringDictionary", appName);
      // The drawable id is stored as a decimal string.
      getPrefs().putString("iconResourceIdStringDictionary", Integer.toString(iconId));

      // This has its own try so that an invalid title resource skips only dictAppName, while every
      // setting after it is still written.
      try {
        String dictAppName = getString(appNameResId);
        getPrefs().putString("dictAppName", dictAppName);
      } catch (Exception e) {
      }

      getPrefs().putBoolean("showTitleNumbersbooleanDictionary", showTitleNumbers);
      getPrefs().putBoolean("showAddToFavoritebooleanDictionary", showAddToFavorite);
      getPrefs().putBoolean("showTitleInDetailbooleanDictionary", showTitleInDetail);
      getPrefs().putBoolean("allowMultiLevelbooleanDictionary", allowMultiLevel);
      getPrefs().putBoolean("hideDirectionalButtonsbooleanDictionary", hideDirectionalButtons);
      getPrefs().putBoolean("centerHorizontalbooleanDictionary", centerHorizontal);
      getPrefs().putBoolean("replaceTitlebooleanDictionary", replaceTitle);
      // newTitle may be null. Both callers in this class pass null.
      getPrefs().putString("newTitleStringDictionary", newTitle);
      getPrefs().putBoolean("showPaginationbooleanDictionary", showPagination);

      ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DictionaryActivity.class);
    } catch (Exception e) {
    }
  }

  /**
   * Follows the same pattern as openDictionary. Every setting is written to prefs before
   * ListOfListActivity is started without parameters.
   */
  private void openListOfLists(String tableCategory, String tableCategoryItem, String appName, int iconId, int titleId, String mp3File, String intro) {
    try {
      getPrefs().putString("LIST_OF_LIST_APP_INTRODUCTION", intro);
      getPrefs().putString("TABLE_CATEGORY_STRING", tableCategory);
      getPrefs().putString("TABLE_CATEGORY_ITEM_STRING", tableCategoryItem);
      getPrefs().putString("LIST_OF_LIST_APP_NAME_STRING", appName);
      getPrefs().putString("ICON_RESOURCE_ID_STRING", Integer.toString(iconId));
      getPrefs().putInt("APP_NAME_RESOURCE_ID_INT", titleId);
      getPrefs().putString("LIST_OF_LIST_DB_FILE_NAME", mp3File);

      ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, ListOfListActivity.class);
    } catch (Exception e) {
    }
  }

  /**
   * This is the common fallback screen. It uses a slide transition and does nothing once the
   * activity is finished.
   */
  private void launchDashboard() {
    try {
      if (!finished) {
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.anim_slide_out_right, R.anim.anim_slide_in_left);
      }
    } catch (Exception e) {
    }
  }

  /**
   * If starting the ad splash throws, the user goes to the dashboard instead.
   */
  private void launchAdSplash() {
    try {
      if (!finished) {
        ActivityLauncher.callActivity(this, OpenAdSplashActivity.class);
      }
    } catch (Exception e) {
      launchDashboard();
    }
  }

  /**
   * All extras are read as strings.
   */
  private void readIntentExtras() {
    try {
      Intent intent = getIntent();
      if (intent != null) {
        activityTarget = intent.getStringExtra("activity");
        bookId = intent.getStringExtra("book");
        chapterNumber = intent.getStringExtra("chapter");
        verseNumber = intent.getStringExtra("verse");
        targetUrl = intent.getStringExtra("url");
        webViewUrl = intent.getStringExtra("webview");
        webViewTitle = intent.getStringExtra("title");
        appPackage = intent.getStringExtra("package");

        // A book counts as a target only together with a chapter. A verse or title on its own
        // leaves hasIntentTarget false.
        hasIntentTarget = activityTarget != null ||
                (bookId != null && chapterNumber != null) ||
                targetUrl != null ||
                webViewUrl != null ||
                appPackage != null;
      }
    } catch (Exception e) {
    }
  }

  private void clearIntentExtras() {
    try {
      Intent intent = getIntent();
      if (intent != null) {
        intent.removeExtra("activity");
        intent.removeExtra("book");
        intent.removeExtra("chapter");
        intent.removeExtra("verse");
        intent.removeExtra("url");
        intent.removeExtra("webview");
        intent.removeExtra("title");
        intent.removeExtra("package");
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the cached store while the weak reference still holds it. Otherwise it creates a new
   * store and a new reference. After onDestroy clears prefsRef, a later call still gets a fresh
   * store.
   */
  private PreferenceStore getPrefs() {
    PreferenceStore prefs = prefsRef != null ? (PreferenceStore) prefsRef.get() : null;
    if (prefs == null) {
      prefs = new PreferenceStore(this);
      prefsRef = new WeakReference<>(prefs);
    }
    return prefs;
  }

  private void initTracking() {
    try {
      new ActivityBootstrap(this).start();
    } catch (Exception e) {
    }
  }

  /**
   * A system language other than en, es or pt becomes "en" (for example "fr" gives "en"). That
   * value is only the default for "userlanguage". setAppLanguage saves the result, so from then on
   * the stored value wins.
   */
  private void applyUserLanguage() {
    try {
      String systemLang = Resources.getSystem()
              .getConfiguration().locale.getLanguage();
      switch (systemLang) {
        case "en":
        case "es":
        case "pt":
          break;
        default:
          systemLang = "en";
      }

      String userLang = getPrefs().getString("userlanguage", systemLang);
      setAppLanguage(userLang);
    } catch (Exception e) {
    }
  }

  private void setAppLanguage(String langCode) {
    try {
      Configuration conf = getResources().getConfiguration();
      Locale locale = new Locale(langCode);
      LocaleUtils.setLocale(conf, locale);
      ResourceUtils.updateConfiguration(this, locale);
      // Saves the applied code, so the next launch uses it even if the system language changes.
      getPrefs().putString("userlanguage", langCode);
    } catch (Exception e) {
    }
  }

  /**
   * Records acceptance, then runs the same GDPR check and dispatch that checkStartupFlow skipped
   * while the policy screen was shown.
   */
  private void onFirstRunComplete() {
    try {
      if (!finished) {
        // The notification task runs only below Android 12, and only the first time. The flag is
        // cleared after the first attempt either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          boolean isFirstNotification = getPrefs().getBoolean("isFirstNotificationActivation", true);
          if (isFirstNotification) {
            if (!finished) {
              notificationTask = new NotificationPermissionTask(this);
              TaskRunner.execute(notificationTask, new String[]{""});
            }
            getPrefs().putBoolean("isFirstNotificationActivation", false);
          }
        }

        // Once IS_FIRST_RUN is false and the versions are copied, scheduleSplash returns true on
        // the next launch unless the current versions change again.
        getPrefs().putBoolean("IS_FIRST_RUN", false);
        // The versions accepted now: needsPolicyUpdate asks again only for newer ones.
        getPrefs().putString("CURRENT_PRIVACY_POLICY_VERSION", getPrefs().getString("privacy_policy_bible_version", "1.0"));
        getPrefs().putString("CURRENT_TERMS_OF_SERVICE_VERSION", getPrefs().getString("terms_of_service_bible_version", "1.0"));

        if (checkGdprConsent()) {
          if (hasIntentTarget) {
            openRequestedContent();
          } else {
            launchAdSplash();
          }
        }
      }
    } catch (Exception e) {
      launchDashboard();
    }
  }

  /**
   * Started in onCreate before the startup flow decides where to go, and cancelled in onDestroy.
   */
  private void initAds() {
    try {
      if (!finished) {
        adTask = new AdTask(this);
        TaskRunner.execute(adTask, new String[]{""});
      }
    } catch (Exception e) {
    }
  }

  /**
   * The steps must run in this order. The prefs reference and the splash layout come first,
   * because the later steps read prefs and bind splash views. Language, remote config and tracking
   * follow in their own try, so a failure there still lets ads and the startup flow run.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      prefsRef = new WeakReference<>(new PreferenceStore(this));
      setContentView(R.layout.activity_splash_screen);
      setupViews();

      try {
        if (!finished) {
          applyUserLanguage();
          initAppModules();
          if (!finished) {
            initTracking();
          }
        }
      } catch (Exception e) {
      }

      // The interstitial counter is reset to 1 every time this activity is created.
      getPrefs().putInt("interstitial_counter", 1);
      initAds();
      checkStartupFlow();
    } catch (Exception e) {
      // Any failure in setup sends the user to the dashboard.
      launchDashboard();
    }
  }

  @Override
  protected void onDestroy() {
    // Set before any cleanup, so timer and task callbacks that still run see the activity as
    // finished.
    finished = true;
    try {
      if (splashTimer != null) {
        splashTimer.cancel();
        splashTimer = null;
      }

      if (adTask != null) {
        // Cancels each task with interruption and drops the reference.
        adTask.cancel(true);
        adTask = null;
      }

      if (notificationTask != null) {
        notificationTask.cancel(true);
        notificationTask = null;
      }

      if (imageDownloadTask != null) {
        imageDownloadTask.cancel(true);
        imageDownloadTask = null;
      }

      logoView = null;
      titleView = null;
      progressBar = null;
      bannerLayout = null;
      footerText = null;
      actionButton = null;

      // Clearing the weak reference releases the store. getPrefs would build a new one if still
      // called.
      if (prefsRef != null) {
        prefsRef.clear();
        prefsRef = null;
      }
    } catch (Exception e) {
    }

    super.onDestroy();
  }

  /**
   * Does nothing beyond the framework's pause handling.
   */
  @Override
  protected void onPause() {
    super.onPause();
  }
}
