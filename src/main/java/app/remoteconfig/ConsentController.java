/*
 * Runs one consent round through the User Messaging Platform on the main thread. It refreshes the
 * consent status with the under-age tag, stores two flags, and only when consent is required and a
 * form is available loads and shows the form, storing the flags again after it closes. Each
 * outcome ends in a call to onDone: null when no form was needed, otherwise the error from the
 * update, the load or the dismissal.
 */
package app.remoteconfig;

import android.app.Activity;

import app.util.PreferenceStore;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * One consent request: updates the consent information, shows the consent form when consent is
 * required, and records for the launcher whether the user is in a consent area (IS_GDPR_AREA) and
 * has consented (GDPR_CONSENT).
 */
public class ConsentController {

    private final Activity activity;
    /**
     * Sent as the under-age tag on every request this controller makes.
     */
    private final boolean underAgeOfConsent;

    public ConsentController(Activity activity, boolean underAgeOfConsent) {
        this.activity = activity;
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /** May be called from a background task: the request runs on the main thread. */
    public void requestConsent() {
        // Empty listener: the caller gets no outcome and must read the stored flags instead.
        requestConsent(error -> {
        });
    }

    void requestConsent(ConsentForm.OnConsentFormDismissedListener onDone) {
        // runOnUiThread runs the block at once when already on the main thread, otherwise posts
        // it.
        activity.runOnUiThread(() -> {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
            ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(underAgeOfConsent)
                    .build();
            info.requestConsentInfoUpdate(activity, parameters,
                    () -> {
                        // Stored before any form, so the flags are present even when the form is
                        // never shown or fails to load.
                        record(info);
                        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                                && info.isConsentFormAvailable()) {
                            UserMessagingPlatform.loadConsentForm(activity,
                                    form -> form.show(activity, error -> {
                                        // Stored again because dismissing the form can change the
                                        // status, for example to OBTAINED.
                                        record(info);
                                        onDone.onConsentFormDismissed(error);
                                    }),
                                    onDone::onConsentFormDismissed);
                        } else {
                            // Null tells the listener there was no error.
                            onDone.onConsentFormDismissed(null);
                        }
                    },
                    onDone::onConsentFormDismissed);
        });
    }

    private void record(ConsentInformation info) {
        PreferenceStore preferences = new PreferenceStore(activity);
        // IS_GDPR_AREA reflects whether a form is available, not a region check. GDPR_CONSENT is
        // true only for OBTAINED, so NOT_REQUIRED also stores false.
        preferences.putBoolean("IS_GDPR_AREA", info.isConsentFormAvailable());
        preferences.putBoolean("GDPR_CONSENT", info.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED);
    }
}
