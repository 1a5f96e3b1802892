package app.remoteconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.util.PreferenceStore;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    @Test
    public void aConsentRequestRecordsWhetherTheUserIsInAConsentAreaAndCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.putBoolean("IS_GDPR_AREA", true);
        AtomicBoolean done = new AtomicBoolean();

        ConsentManager consent = ConsentManager.getInstance(activity);
        consent.requestConsent(activity, error -> done.set(true));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(done.get());
        assertFalse(preferences.getBoolean("IS_GDPR_AREA", true));
        assertFalse(consent.canShowAds());
    }
}
