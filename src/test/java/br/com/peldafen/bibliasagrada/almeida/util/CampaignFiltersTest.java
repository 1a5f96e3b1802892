/*
 * Builds two promotions by hand, one tied to a padded package name and one marked for all, then
 * runs each campaign filter on them through its test method. The assertions fix the rules the
 * filters must keep, such as matching a package key regardless of case and spaces.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampaignFiltersTest {

    /**
     * Sets only the three fields the filters here read.
     */
    private static PromotionItem promotion(String packageName, String url, String date) {
        PromotionItem item = new PromotionItem();
        item.packageName = packageName;
        item.url = url;
        item.date = date;
        return item;
    }

    @Test
    public void filtersPickPromotionsByPackageUrlAndDate() {
        // A lower-case package with spaces around it, a store link that names another id, and a
        // slash-separated date.
        PromotionItem own = promotion(" com.app ", "https://play.example/store?id=com.other&hl=pt", "10/05/2024");
        PromotionItem forAll = promotion("ALL", "https://play.example/store?id=com.app", "no date");

        assertTrue(new CampaignKeyFilter("COM.APP").test(own));
        assertFalse(new CampaignKeyFilter("all").test(forAll));
        assertTrue(new CampaignEnabledFilter().test(forAll));
        assertTrue(new CampaignEligibleFilter().test(forAll));
        assertFalse(new CampaignEligibleFilter().test(own));

        // an "all" promotion whose link is this very app is left out
        assertTrue(new CampaignTargetFilter("com.app").test(own));
        assertFalse(new CampaignValueFilter("com.app").test(forAll));
        // A promotion for all with a null link and a null date still passes the value filter, so
        // missing fields must not exclude it.
        assertTrue(new CampaignValueFilter("com.app").test(promotion("all", null, null)));

        assertTrue(new CampaignActiveFilter().test(own));
        // The active filter accepts the slash-separated date and rejects the promotion whose date
        // text is not a date.
        assertFalse(new CampaignActiveFilter().test(forAll));
    }
}
