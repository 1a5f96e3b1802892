/*
 * Covers the dashboard's outward actions with Robolectric shadows: location settings and a map
 * search for churches, the share chooser, the three items of the suggestions menu, and the store
 * link from the rating dialog. Each test begins with a dashboard tap, through DashboardTaps. It
 * then inspects either the intents that the application recorded, in the order they were started,
 * or the latest alert dialog. The content server rule supplies the campaign and product data that
 * the suggestions test waits for.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.open;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.press;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import app.remoteconfig.RemoteConfigLoader;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard's outward jobs: nearby churches, sharing the app, the suggestions and the rate-us dialog. */
@RunWith(RobolectricTestRunner.class)
public class DashboardOutreachTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();
    /**
     * The same application the activities run in, so its shadow records every activity they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void nearbyChurchesAsksForTheGpsThenSearchesAroundTheLastLocation() {
        DashboardActivity dashboard = open();
        LocationManager locations = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the tap brings up a dialog, and its positive button must open the location
        // source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(dashboard, R.drawable.ic_nearby_churches);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // With GPS on, fine location granted and a fix simulated at -23.5, -46.6, the second tap
        // goes straight to a view intent. Its URL ends with those coordinates written as
        // "@lat,long".
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5);
        here.setLongitude(-46.6);
        shadowOf(locations).simulateLocation(here);
        tap(dashboard, R.drawable.ic_nearby_churches);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://www.google.com.br/maps/search/church/@-23.5,-46.6", search.getDataString());
    }

    @Test
    public void shareTheAppFromTheDashboardAndItsOwnScreen() {
        tap(R.drawable.ic_share);
        assertTrue(sharedText().contains("details?id=" + app.getPackageName()));

        ShareThisAppActivity share = Robolectric.buildActivity(ShareThisAppActivity.class).setup().get();
        assertTrue(sharedText().contains("details?id=" + app.getPackageName()));
        // Going back from the share screen is expected to start the privacy policy activity.
        share.getOnBackPressedDispatcher().onBackPressed();
        next(PrivacyPolicyActivity.class);
    }

    @Test
    public void suggestionsListMoreAppsTheFeaturedAppAndTheAffiliateProducts() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Both loaders fetch from the content server. The wait ends once the English campaign name
        // is stored and books-and-courses-off reads false; its default of true keeps the loop
        // waiting until that key is written.
        new RemoteConfigLoader().fetchCampaigns(dashboard);
        new RemoteConfigLoader().fetchBooksAndCourses(dashboard);
        waitFor(() -> prefs.getString("campaign-name-en", null) != null && !prefs.getBoolean("books-and-courses-off", true));

        // Item 0 opens the more-apps list, item 1 the featured-app dialog and item 2 the affiliate
        // products. The lists fill later, hence the waits on their counts.
        suggestion(0);
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, next(MoreAppsActivity.class)).setup().get();
        ListView apps = moreApps.findViewById(R.id.more_apps_list);
        waitFor(() -> apps.getCount() == 1);
        assertEquals("Bible studies", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.title)).getText());

        suggestion(1);
        AlertDialog featured = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(withText(featured.getWindow().getDecorView(), "A Bible study app.") != null);
        // The positive button opens the featured app's store page, whose data ends with that app's
        // package id.
        press(featured, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=com.example.studies"));

        suggestion(2);
        AffiliateMarketingProductsActivity products = Robolectric.buildActivity(AffiliateMarketingProductsActivity.class,
                next(AffiliateMarketingProductsActivity.class)).setup().get();
        ListView list = products.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Bible course", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        tap(R.drawable.ic_rate);
        // In this dialog it is the negative button that opens the store page.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the suggestions dialog again each time and clicks the row at the given position,
     * passing that position as both the position and the id.
     */
    private void suggestion(int item) {
        tap(R.drawable.ic_suggestions);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view_0);
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /**
     * Sharing goes through a chooser, and the text is read from the send intent wrapped in
     * EXTRA_INTENT. Because this takes the next recorded activity, calls have to follow the order
     * in which activities were started.
     */
    private String sharedText() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }
}
