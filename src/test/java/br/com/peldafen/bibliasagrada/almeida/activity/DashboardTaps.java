package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the dashboard's icons as a user taps them, the main looper's clock, and views found by their text. */
public final class DashboardTaps {

    private DashboardTaps() {
    }

    /** Opens the dashboard and taps the icon that shows the given picture; returns the dashboard. */
    public static DashboardActivity tap(int iconResource) {
        return tap(open(), iconResource);
    }

    /** Opens the dashboard, with its start-up prompts out of the way. */
    public static DashboardActivity open() {
        TranslationSettings.prefs = null; // the settings store of an earlier test's application
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(1000);
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the notification permission request
        }
        return dashboard;
    }

    /** Taps the dashboard's icon that shows the given picture. */
    public static DashboardActivity tap(DashboardActivity dashboard, int iconResource) {
        AdapterView<?> grid = dashboard.findViewById(R.id.icon_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DashboardIcon) grid.getAdapter().getItem(i)).getImageResource() == iconResource) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
                return dashboard;
            }
        }
        throw new AssertionError("no such icon");
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    public static void press(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle(10);
    }

    /** The next screen started, if it is of the given class. */
    public static Intent next(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    /** Runs the main looper's clock forward, in steps with a real pause, until the condition holds (at most ~10 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
