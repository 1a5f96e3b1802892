package app.remoteconfig;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/** The user's ad consent (UMP): asks for it when needed and tells whether ads may be requested. */
public class ConsentManager {

    private static ConsentManager instance;

    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean canShowAds() {
        return consentInformation.canRequestAds();
    }

    /** Updates the consent information, shows the form if consent is required, then calls back. */
    public void requestConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener onDone) {
        new ConsentController(activity, false).requestConsent(onDone);
    }
}
