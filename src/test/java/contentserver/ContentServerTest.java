package contentserver;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.remoteconfig.RemoteConfigLoader;
import app.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's remote-config loader against the content server (on a free port). */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();

    /** The remote config moves the app onto the address the server names, and sets the flags it keys by package. */
    @Test
    public void remoteConfigComesFromTheServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore prefs = content.prefs;
        String served = content.server.getBaseUrl();
        prefs.putString("server_base_url", served.replace("localhost", "127.0.0.1"));
        RemoteConfigLoader loader = new RemoteConfigLoader();
        loader.fetchAdsFrequency(activity);
        loader.fetchServerBaseUrl(activity);
        waitFor(() -> served.equals(prefs.getString("server_base_url", null))
                && prefs.getString("AD_COMPANIES_FREQUENCY", null) != null);

        assertEquals("F=1;A=1", prefs.getString("AD_COMPANIES_FREQUENCY", null));
    }
}
