package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.view.DynamicGridView;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: launcher, first-run acceptance, splash, dashboard, and the dashboard's grid and back key. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private ContentServer server;
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        prefs.putString("server_base_url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunAcceptsTheTermsOnceThenTheDashboardOpens() throws Exception {
        Activity launcher = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // the policy versions come from the server's remote config
        for (int i = 0; i < 500 && prefs.getString("terms_of_service_bible_version", null) == null; i++) {
            settle(100);
            Thread.sleep(10);
        }
        settle(2500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        launcher.findViewById(R.id.buttonContinue).performClick();
        assertEquals(DashboardActivity.class, followSplash());

        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        assertEquals(DashboardActivity.class, followSplash());
    }

    @Test
    public void dashboardKeepsTheOrderOfADraggedIcon() {
        DynamicGridView grid = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.icon_grid);
        settle(1000);
        int first = ((DashboardIcon) grid.getAdapter().getItem(0)).getId();
        View target = grid.getChildAt(2);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        float x = (target.getLeft() + target.getRight()) / 2f;
        float y = (target.getTop() + target.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle(1000);

        DynamicGridView again = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.icon_grid);
        assertEquals(first, ((DashboardIcon) again.getAdapter().getItem(2)).getId());
    }

    @Test
    public void backFromTheDashboardOpensTheExitScreen() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(1000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the notification permission request
        }
        dashboard.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ExitAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the splash that was started and runs its countdown; returns the screen it starts. */
    private Class<?> followSplash() throws Exception {
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAdSplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(OpenAdSplashActivity.class, splash).setup();
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            settle(100);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next != null && next.getComponent() != null);
        return Class.forName(next.getComponent().getClassName());
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
