/*
 * Keeps the active Bible translation's settings in one lazily created PreferenceStore and rebuilds
 * them when setupTranslation runs. Getters read single keys. The BACKUP_-prefixed keys hold a
 * translation staged by a download. When the processing-download flag is set, setupTranslation
 * first copies a complete backup into the live keys. It then writes the live keys from stored
 * values, from the default locale's translation, or from English KJV, and decides whether the
 * dashboard offers languages to download. Audio file names are built from the current locale code
 * and initials, so they depend on keys written earlier in the same call.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import app.util.LocaleUtils;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;

import com.safedk.android.utils.Logger;

public abstract class TranslationSettings {
	
	/**
	 * The first Context or Activity that reaches getPrefs or getPrefsForActivity creates this
	 * store. Every later call reuses that instance, whatever context it passes.
	 */
	public static PreferenceStore prefs;
	
	public static boolean isBackupOnlyNt(Context context) {
		return getPrefs(context).getBoolean("BACKUP_TRANSLATION_ONLY_NT", Boolean.FALSE);
	}
	
	public static String getBackupLocaleCode(Context context) {
		// When no backup code is stored, the default is the live locale code, which in turn
		// defaults to the LocaleUtils default locale code.
		return getPrefs(context).getString("BACKUP_TRANSLATION_LOCALE_CODE", getTranslationLocaleCode(context));
	}
	
	public static String getBackupDictionaryPath(Context context) {
		return getPrefs(context).getString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH", null);
	}
	
	public static String getDictionaryAudioFileName(Context context) {
		// A locale code "pt" gives "dicionario_pt.mp3". The code is used as stored, whereas
		// getVerseAudioFileName lowercases it.
		return "dicionario" + "_"+ getTranslationLocaleCode(context) + ".mp3";
	}
	
	public static boolean isBackupOnlyOt(Context context) {
		return getPrefs(context).getBoolean("BACKUP_TRANSLATION_ONLY_OT", Boolean.FALSE);
	}
	
	/**
	 * Uses the same cache as getPrefs, so whichever of the two runs first fixes the context behind
	 * the store.
	 */
	private static PreferenceStore getPrefsForActivity(Activity activity) {
		if(prefs == null) {
			prefs = new PreferenceStore(activity);
		}
		
		return prefs;
	}
	
	private static PreferenceStore getPrefs(Context context) {
		if(prefs == null) {
			prefs = new PreferenceStore(context);
		}
		
		return prefs;
	}

	public static boolean isProcessingDownload(Context context) {
		return getPrefs(context).getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", Boolean.FALSE);
	}

	public static void startActivitySafely(Activity context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		// A null intent is ignored. Otherwise the activity starts the intent directly.
		if (intent == null) { 
			return; 
		} 
		
		context.startActivity(intent);
	}
	
	public static void setupTranslation(Activity activity) {
		// A set flag means a download staged a translation in the BACKUP_ keys. The live keys are
		// overwritten only when locale code, initials and verse path are all present, so an
		// incomplete backup leaves the current translation unchanged.
		if(TranslationSettings.isProcessingDownload(activity)) {
			/**
			 * Update prefs with new configurations from Backup prefs
			 */
			String backupLocaleCode = TranslationSettings.getBackupLocaleCode(activity);
			String backupInitials = TranslationSettings.getBackupInitials(activity);
			String backupVerseFilePath = TranslationSettings.getBackupVerseFilePath(activity);
			
			if(backupLocaleCode != null && backupInitials != null && backupVerseFilePath != null) {
				getPrefsForActivity(activity).putString("TRANSLATION_LOCALE_CODE", backupLocaleCode);
				getPrefsForActivity(activity).putString("TRANSLATION_INITIALS", backupInitials);
				getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_FILE_PATH", backupVerseFilePath);
				getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_PATH", TranslationSettings.getBackupDictionaryPath(activity));
				getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_OT", TranslationSettings.isBackupOnlyOt(activity));
				getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_NT", TranslationSettings.isBackupOnlyNt(activity));
			}
			
			/**
			 * Reset Processsed Download flag
			 */
			TranslationSettings.setProcessingDownload(activity, false);
			getPrefsForActivity(activity).putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
			getPrefsForActivity(activity).putBoolean("DashboardActivity.showAvailableLanguagesToDownload", true);
			
			Intent intent = new Intent(activity, DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TranslationSettings.startActivitySafely(activity, intent);
		}
		
		// Verse and dictionary files live in an mp3 folder under the app's data directory: a
		// dataDir of "/data/x" gives "/data/x/mp3/".
		String dataDir = activity.getApplicationInfo().dataDir + "/mp3/";
		
		// These reads come after any promotion above, so values copied from the backup are the
		// ones tested below.
		String translationLocaleCode = getPrefsForActivity(activity).getString("TRANSLATION_LOCALE_CODE", null);
		
		String translationInitials = getPrefsForActivity(activity).getString("TRANSLATION_INITIALS", null);
		
		String translationSqliteVerseAudioFile = getPrefsForActivity(activity).getString("TRANSLATION_DB_VERSE_FILE_PATH", null);
		String translationSqliteDictionaryFile = getPrefsForActivity(activity).getString("TRANSLATION_DB_DICTIONARY_PATH", null);
		
		boolean isOnlyOt = getPrefsForActivity(activity).getBoolean("TRANSLATION_ONLY_OT", Boolean.FALSE);
		boolean isOnlyNt = getPrefsForActivity(activity).getBoolean("TRANSLATION_ONLY_NT", Boolean.FALSE);
		
		String localeAppCode = LocaleUtils.getCurrentLanguageCode(activity);
		
		// A stored translation is kept when its verse path, dictionary path and locale code all
		// exist. The dictionary path is still rebuilt from dataDir and the current locale code, so
		// the stored dictionary path only has to be non-null.
		if(translationSqliteVerseAudioFile != null && translationSqliteDictionaryFile != null && translationLocaleCode != null) {
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");
			getPrefsForActivity(activity).putString("TRANSLATION_LOCALE_CODE", translationLocaleCode);
			getPrefsForActivity(activity).putString("TRANSLATION_INITIALS", translationInitials);
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_FILE_PATH", translationSqliteVerseAudioFile);
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_PATH", dataDir.concat(TranslationSettings.getDictionaryAudioFileName(activity)));
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_OT", isOnlyOt);
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_NT", isOnlyNt);
			getPrefsForActivity(activity).putBoolean("DashboardActivity.showAvailableLanguagesToDownload", Boolean.FALSE);
		}
		else if(LocaleUtils.getDefaultLocaleCode(activity).equals(localeAppCode)) {
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");
			getPrefsForActivity(activity).putString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
			getPrefsForActivity(activity).putString("TRANSLATION_INITIALS", LocaleUtils.getDefaultInitials(activity));
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_FILE_PATH", dataDir.concat(LocaleUtils.getDefaultVerseFileName(activity)));
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_PATH", dataDir.concat(TranslationSettings.getDictionaryAudioFileName(activity)));
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_OT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_NT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("DashboardActivity.showAvailableLanguagesToDownload", Boolean.FALSE);
		}
		else if("en".equals(localeAppCode)) {
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");
			getPrefsForActivity(activity).putString("TRANSLATION_LOCALE_CODE", "en");
			getPrefsForActivity(activity).putString("TRANSLATION_INITIALS", "KJV");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_FILE_PATH", dataDir.concat(TranslationSettings.getVerseAudioFileName(activity)));
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_PATH", dataDir.concat(TranslationSettings.getDictionaryAudioFileName(activity)));
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_OT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_NT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("DashboardActivity.showAvailableLanguagesToDownload", Boolean.FALSE);
		}
		else {
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");
			getPrefsForActivity(activity).putString("TRANSLATION_LOCALE_CODE", "en");
			getPrefsForActivity(activity).putString("TRANSLATION_INITIALS", "KJV");
			getPrefsForActivity(activity).putString("TRANSLATION_DB_VERSE_FILE_PATH", dataDir.concat(TranslationSettings.getVerseAudioFileName(activity)));
			getPrefsForActivity(activity).putString("TRANSLATION_DB_DICTIONARY_PATH", dataDir.concat(TranslationSettings.getDictionaryAudioFileName(activity)));
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_OT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("TRANSLATION_ONLY_NT", Boolean.FALSE);
			getPrefsForActivity(activity).putBoolean("DashboardActivity.showAvailableLanguagesToDownload", Boolean.TRUE);
		}
	}
	
	/**
	 * Builds "<locale>_<initials>.mp3" in lower case: "PT" and "ARC" give "pt_arc.mp3". A null
	 * locale code drops the prefix and underscore. Initials must already be stored, because
	 * toLowerCase is called on them directly.
	 */
	public static String getVerseAudioFileName(Context context) {
		StringBuilder sb = new StringBuilder();
		
		String localeCode = TranslationSettings.getTranslationLocaleCode(context);
		
		if(localeCode != null) {
			sb.append(localeCode.toLowerCase());
			sb.append("_");
		}
		
		sb.append(TranslationSettings.getTranslationInitials(context).toLowerCase());
		sb.append(".mp3");
		
		return sb.toString();
	}
	
	public static String getBackupInitials(Context context) {
		return getPrefs(context).getString("BACKUP_TRANSLATION_INITIALS", null);
	}

	public static String getTranslationInitials(Context context) {
		return getPrefs(context).getString("TRANSLATION_INITIALS", null);
	}
	
	public static String getBackupVerseFilePath(Context context) {
		return getPrefs(context).getString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH", null);
	}

	/**
	 * Falls back to the LocaleUtils default locale code when no code is stored.
	 */
	public static String getTranslationLocaleCode(Context context) {
		return getPrefs(context).getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(context));
	}

	/**
	 * setupTranslation reads this flag to decide whether to promote the backup keys, and clears it
	 * once it has handled them.
	 */
	public static void setProcessingDownload(Context context,
			boolean processingDownload) {
		getPrefs(context).putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", processingDownload);
	}
	
}
