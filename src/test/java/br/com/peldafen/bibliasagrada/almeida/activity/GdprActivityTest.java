/*
 * Checks the consent wait's timeout by moving the main looper's clock. Nothing has started at 4.8
 * s, and the privacy screen has been started by 5.1 s.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consent wait: with no consent id within five seconds, the privacy screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GdprActivityTest {

    @Test
    public void privacyScreenOpensWhenNoConsentIdComesWithinFiveSeconds() {
        Robolectric.buildActivity(GdprActivity.class).setup();
        settle(4800);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // 4800 + 300 = 5100 ms, just past the five-second mark.
        settle(300);
        next(PrivacyPolicyActivity.class);
    }
}
