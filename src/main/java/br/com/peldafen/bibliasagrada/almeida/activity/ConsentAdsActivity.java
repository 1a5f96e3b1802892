/*
 * Gathers user-messaging consent before ads start, then routes to the ad splash screen or the
 * dashboard. onCreate stores the consent information and preference store in weak references, and
 * requestConsentInfo shows a spinner and asks for a consent update. Success runs through
 * checkConsentForm, loadConsentForm, onConsentFormLoaded and showConsentForm to
 * applyConsentStatus, which saves the outcome and calls navigateAfterStatus. Failures and caught
 * exceptions mostly end in fallbackWithoutConsent, which clears both preference flags and opens
 * the dashboard. The steps that show UI or navigate return early once destroyed is set, so late
 * callbacks launch nothing.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.PreferenceStore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Solicita o consentimento (UMP) antes de inicializar os anúncios e abrir a próxima tela.
 * Usa WeakReferences para as informações de consentimento, preferências e diálogo de progresso.
 */
public class ConsentAdsActivity extends BaseActivity {

    /**
     * Each getter returns null if its reference was never set, was cleared in onDestroy, or was
     * collected, and callers treat that null as a reason to fall back.
     */
    private WeakReference consentInformationRef;
    private WeakReference spUtilRef;
    private WeakReference progressDialogRef;

    /**
     * Makes MobileAds.initialize run at most once per activity instance, because getAndSet flips
     * it atomically; a second navigation call skips straight to launching the target.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);

    /**
     * Set in onDestroy; consentRequested keeps requestConsentInfo from issuing a second update
     * request and is reset there too.
     */
    private boolean destroyed = false;
    private boolean consentRequested = false;

    /**
     * Static entry used from the anonymous initialization listener to launch the target and finish
     * this activity.
     */
    static void forwardToActivity(ConsentAdsActivity activity, Class clsActivity) {
        activity.startActivityAndFinish(clsActivity);
    }

    private PreferenceStore getSpUtilRef() {
        Reference ref = spUtilRef;
        return (ref != null) ? (PreferenceStore) ref.get() : null;
    }

    private ConsentInformation getConsentInformationRef() {
        Reference ref = consentInformationRef;
        return (ref != null) ? (ConsentInformation) ref.get() : null;
    }

    /**
     * Treats the user as outside the GDPR area and without consent by writing false to both flags,
     * then opens the dashboard; exceptions are swallowed so this last-resort path never rethrows.
     */
    private void fallbackWithoutConsent() {
        if (destroyed) return;

        try {
            dismissProgressDialog();

            PreferenceStore sp = getSpUtilRef();
            if (sp != null) {
                sp.putBoolean("GDPR_CONSENT", false);
                sp.putBoolean("IS_GDPR_AREA", false);
            }

            openDashboard();
        } catch (Exception ignored) {}
    }

    private void checkConsentForm() {
        if (destroyed) return;

        try {
            ConsentInformation consentInfo = getConsentInformationRef();
            // A form being available marks the user as inside the GDPR area and loads the form;
            // otherwise both flags become false and navigation goes ahead, initializing ads only
            // if canRequestAds allows it.
            if (consentInfo != null && consentInfo.isConsentFormAvailable()) {
                final PreferenceStore sp = getSpUtilRef();
                if (sp != null) sp.putBoolean("IS_GDPR_AREA", true);
                loadConsentForm();
            } else {
                final PreferenceStore sp = getSpUtilRef();
                if (sp != null) {
                    sp.putBoolean("IS_GDPR_AREA", false);
                    sp.putBoolean("GDPR_CONSENT", false);
                }
                navigateAfterConsent();
            }
        } catch (Exception e) {
            fallbackWithoutConsent();
        }
    }

    private void applyConsentStatus() {
        if (destroyed) return;

        try {
            ConsentInformation consentInfo = getConsentInformationRef();
            PreferenceStore sp = getSpUtilRef();

            // Both objects are needed to record the status, so losing either one falls back
            // instead.
            if (consentInfo == null || sp == null) {
                fallbackWithoutConsent();
                return;
            }

            // Only OBTAINED stores true; REQUIRED, UNKNOWN and any other value store false.
            // Example: the user closes the form without agreeing, status stays REQUIRED, so
            // GDPR_CONSENT is false.
            int status = consentInfo.getConsentStatus();
            switch (status) {
                case ConsentInformation.ConsentStatus.REQUIRED:
                case ConsentInformation.ConsentStatus.UNKNOWN:
                    sp.putBoolean("GDPR_CONSENT", false);
                    break;
                case ConsentInformation.ConsentStatus.OBTAINED:
                    sp.putBoolean("GDPR_CONSENT", true);
                    break;
                default:
                    sp.putBoolean("GDPR_CONSENT", false);
                    break;
            }

            // The route is chosen from canRequestAds, not from the flag just written.
            navigateAfterStatus();

        } catch (Exception e) {
            fallbackWithoutConsent();
        }

    }

    private void dismissProgressDialog() {
        try {
            Reference ref = progressDialogRef;
            // The reference may be empty, and only a showing dialog is dismissed.
            Dialog d = (ref != null) ? (ProgressDialog) ref.get() : null;
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Exception ignored) {}
    }

    private void requestConsentInfo() {
        if (destroyed || consentRequested) return;

        try {
            // Set before any work, so even an attempt that throws is not retried in this instance.
            consentRequested = true;

            showProgressDialog();

            // Registers four hashed device IDs as test devices for consent debugging; no debug
            // geography is set.
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                    .addTestDeviceHashedId("C8CACF9FF61E27835C99A97B80964656")
                    .addTestDeviceHashedId("4D2A3FBD3B7146AAF29C2B621A57F652")
                    .addTestDeviceHashedId("9D9CDB44A5931D09D9BBA01D99D8A83A")
                    .addTestDeviceHashedId("B1135D7B618AA7266315C232151FB67D")
                    .build();

            ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
            params.setTagForUnderAgeOfConsent(false);
            params.setConsentDebugSettings(debugSettings);

            ConsentRequestParameters request = params.build();
            ConsentInformation consentInfo = getConsentInformationRef();
            if (consentInfo != null) {
                // The callbacks run later: success continues to checkConsentForm, failure goes to
                // fallbackWithoutConsent.
                consentInfo.requestConsentInfoUpdate(
                        this,
                        request,
                        () -> onConsentInfoUpdated(),
                        error -> onConsentInfoFailed(error)
                );
            } else {
                fallbackWithoutConsent();
            }

        } catch (Exception e) {
            fallbackWithoutConsent();
        }
    }

    private void navigateAfterConsent() {
        final ConsentInformation consentInfo = getConsentInformationRef();
        // canRequestAds true leads to OpenAdSplashActivity, otherwise DashboardActivity; both pass
        // through initAdsAndOpen.
        if (consentInfo != null && consentInfo.canRequestAds()) {
            initAdsAndOpen(OpenAdSplashActivity.class);
        } else {
            initAdsAndOpen(DashboardActivity.class);
        }
    }

    private void initAdsAndOpen(final Class targetActivity) {
        if (destroyed) return;

        try {
            // On the first call, if ads may be requested the SDK is initialized and navigation
            // happens in its completion callback; otherwise, and on every later call, the target
            // opens at once.
            if (!adsStarted.getAndSet(true)) {
                final ConsentInformation consentInfo = getConsentInformationRef();

                if (consentInfo != null && consentInfo.canRequestAds()) {
                    MobileAds.initialize(ConsentAdsActivity.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            forwardToActivity(ConsentAdsActivity.this, targetActivity);
                        }
                    });
                } else {
                    startActivityAndFinish(targetActivity);
                }
            } else {
                startActivityAndFinish(targetActivity);
            }
        } catch (Exception e) {
            startActivityAndFinish(targetActivity);
        }

    }

    private void initConsentReferences() {
        try {
            // If this throws, the references stay null and later steps fall back to the dashboard.
            ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(this);
            consentInformationRef = new WeakReference<>(consentInfo);
            final PreferenceStore sp = getSpUtil();
            spUtilRef = new WeakReference<>(sp);
        } catch (Exception ignored) {}
    }

    private void onConsentInfoUpdated() {
        checkConsentForm();
    }

    private void onConsentInfoFailed(FormError error) {
        // The error details are read, but the flow always falls back.
        final int errorCode = error.getErrorCode();
        final String message = error.getMessage();

        fallbackWithoutConsent();
    }

    private void onConsentFormLoaded(final ConsentForm consentForm) {
        if (destroyed) return;

        ConsentInformation consentInfo = getConsentInformationRef();
        // When consent is already OBTAINED the form is not shown and the status is applied;
        // otherwise the form is shown, and missing consent information falls back.
        if (consentInfo != null && consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) applyConsentStatus();
        else if (consentInfo != null) showConsentForm(consentForm);
        else fallbackWithoutConsent();

    }

    private void onConsentFormLoadFailed(FormError error) {
        final int errorCode = error.getErrorCode();
        final String message = error.getMessage();

        fallbackWithoutConsent();
    }

    /**
     * Dismissal, with or without an error, applies whatever status the SDK now holds.
     */
    private void onConsentFormDismissed(final FormError error) {
        if (error != null) {
            final int errorCode = error.getErrorCode();
            final String message = error.getMessage();
        }
        applyConsentStatus();
    }


    private void navigateAfterStatus() {
        if (destroyed) return;

        try {
            final ConsentInformation consentInfo = getConsentInformationRef();
            if (consentInfo != null) {
                if (consentInfo.canRequestAds())
                    initAdsAndOpen(OpenAdSplashActivity.class);
                else
                    initAdsAndOpen(DashboardActivity.class);
            } else openDashboard();
        } catch (Exception e) { openDashboard(); }
    }

    /**
     * If launching the target throws, the dashboard is tried instead.
     */
    private void startActivityAndFinish(final Class clsActivity) {
        if (destroyed) return;

        try {
            ActivityLauncher.callActivity(ConsentAdsActivity.this, clsActivity);
            finish();
        } catch (Exception e) {
            clsActivity.getSimpleName();
            openDashboard();
        }
    }

    private void openDashboard() {
        if (destroyed) return;

        try {
            ActivityLauncher.callActivity(ConsentAdsActivity.this, DashboardActivity.class);
            finish();
        } catch (Exception ignored) {}
    }

    /**
     * The spinner is removed before the form loads so it does not stay over the form.
     */
    private void loadConsentForm() {
        if (destroyed) return;

        try {
            dismissProgressDialog();

            UserMessagingPlatform.loadConsentForm(
                    this,
                    form -> onConsentFormLoaded(form),
                    error -> onConsentFormLoadFailed(error)
            );

        } catch (Exception e) {
            fallbackWithoutConsent();
        }
    }

    private void showConsentForm(final ConsentForm form) {
        if (destroyed) return;

        try {
            form.show(ConsentAdsActivity.this,
                    error -> onConsentFormDismissed(error));
        } catch (Exception e) {
            fallbackWithoutConsent();
        }
    }

    private void showProgressDialog() {
        try {
            if (destroyed) return;

            // Not cancelable, so back or outside taps cannot close it; only dismissProgressDialog
            // does, through the weak reference.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.loading_message));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.show();

            progressDialogRef = new WeakReference<>(pd);

        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception during setup sends the user straight to the dashboard.
            setContentView(R.layout.activity_consent_ads);
            initConsentReferences();
            requestConsentInfo();
        } catch (Exception e) { openDashboard(); }
    }

    /**
     * Back presses are ignored, so the user cannot leave while consent is pending.
     */
    @Override
    public void onMyBackPressed() {}

    @Override
    protected void onDestroy() {
        // Set first so callbacks arriving during or after teardown return early.
        destroyed = true;
        consentRequested = false;

        try {
            dismissProgressDialog();

            if (consentInformationRef != null) {
                consentInformationRef.clear();
                consentInformationRef = null;
            }
            if (spUtilRef != null) {
                spUtilRef.clear();
                spUtilRef = null;
            }
            if (progressDialogRef != null) {
                progressDialogRef.clear();
                progressDialogRef = null;
            }
        } catch (Exception ignored) {}

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is dismissed whenever the activity leaves the foreground, including when the
        // next screen opens, and it is not shown again on resume.
        try { dismissProgressDialog(); } catch (Exception ignored) {}
    }
}
