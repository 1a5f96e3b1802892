/*
 * Walks the exit screen's four buttons in turn and reads each result from the application's queue
 * of started activities. The screen is built from the intent that a back press on the dashboard
 * started, and next both takes that intent from the queue and checks its class.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.open;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.peldafen.bibliasagrada.almeida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The exit screen, reached with back from the dashboard: back to the dashboard, share, rate, exit. */
@RunWith(RobolectricTestRunner.class)
public class ExitAppActivityTest {

    @Test
    public void exitScreenGoesBackSharesRatesAndLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        open().getOnBackPressedDispatcher().onBackPressed();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class, next(ExitAppActivity.class)).setup().get();

        exit.findViewById(R.id.btRestart).performClick();
        next(DashboardActivity.class);

        exit.findViewById(R.id.btShare).performClick();
        // Share starts a chooser; the real send intent is its EXTRA_INTENT, and its text holds the
        // store link for this package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=" + app.getPackageName()));

        exit.findViewById(R.id.btRate).performClick();
        // Rate shows a dialog, and its negative button is the one that leads to the store page.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("details?id=" + app.getPackageName()));

        exit.findViewById(R.id.btExit).performClick();
        // Exit launches the home screen: ACTION_MAIN with CATEGORY_HOME.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
