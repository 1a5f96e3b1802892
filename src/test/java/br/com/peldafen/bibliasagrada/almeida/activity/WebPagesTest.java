/*
 * Opens a pushed page through PrivacyPolicyActivity's extras and checks that the WebViewActivity
 * it starts shows the given title and loads the given address. It then waits until both policy
 * addresses are in the preferences, opens settings from the dashboard and follows its two links.
 * The pushed page and the privacy link use the same file on the content server, so one URL serves
 * both checks.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web pages: a page pushed to the launcher opens with its title; the settings' privacy and terms links. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void aPushedPageOpensWithItsTitleAndTheSettingsLinkThePolicies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.putBoolean("IS_FIRST_RUN", false);
        String page = content.server.getBaseUrl() + "/privacy-policy.html";
        // Only setup is needed here; the assertions read the WebViewActivity intent that this
        // screen starts.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, new Intent(app, PrivacyPolicyActivity.class)
                .putExtra("webview", page).putExtra("title", "Our news")).setup();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class)).setup().get();
        // Trimmed so whitespace around the title in the action bar does not count.
        assertEquals("Our news", web.getSupportActionBar().getTitle().toString().trim());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // the launcher read the policies' addresses from the server
        waitFor(() -> prefs.getString("terms_of_service_bible_url", null) != null
                && prefs.getString("privacy_policy_bible_url", null) != null);
        // Both addresses must be stored before settings opens, as its links are checked against
        // the server's URLs.
        tap(R.drawable.ic_settings);
        SetupActivity settings = Robolectric.buildActivity(SetupActivity.class, next(SetupActivity.class)).setup().get();
        settings.findViewById(R.id.settings_tv36).performClick();
        // Each link starts an activity whose data string is the address; getNextStartedActivity
        // takes that start off the queue, so the terms check sees only its own.
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settings_tv37).performClick();
        assertEquals(content.server.getBaseUrl() + "/terms-of-service.html", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
