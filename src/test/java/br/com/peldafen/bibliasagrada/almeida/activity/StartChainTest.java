/*
 * Runs the app's start path under Robolectric: the policy launcher, the splash, the optional
 * opening message with its downloaded picture, and the dashboard grid. ContentServerRule supplies
 * the Application, a preference store and a local server that the tests read from. followSplash
 * takes the next queued start, builds the splash if that is what it is, and polls the looper until
 * the splash starts its next screen. Because getNextStartedActivity removes intents from the
 * queue, each check must consume starts in order.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.view.DynamicGridView;

import contentserver.ContentServer;
import contentserver.ContentServerRule;
import contentserver.FixedHosts;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The program's start: launcher, first-run acceptance, splash, opening message, dashboard and its grid. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * The tests read its app, prefs and server fields.
     */
    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void firstRunAcceptsTheTermsOnceThenTheDashboardOpens() throws Exception {
        Activity launcher = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // the policy versions come from the server's remote config
        waitFor(() -> content.prefs.getString("terms_of_service_bible_version", null) != null);
        // After the config arrives and 2.5 s pass, nothing has been started, so the launcher waits
        // for Continue.
        settle(2500);
        assertNull(shadowOf(content.app).peekNextStartedActivity());
        launcher.findViewById(R.id.buttonContinue).performClick();
        assertEquals(DashboardActivity.class, followSplash());

        // On a second launch the terms are already accepted, and the same chain reaches the
        // dashboard with no tap.
        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        assertEquals(DashboardActivity.class, followSplash());
    }

    @Test
    public void openingMessageSwitchedOnInTheSettingsComesBeforeTheDashboardAndSharesAServedPicture() throws Exception {
        // Set before any screen is built, so every later screen in this test runs with it.
        FixedHosts.pointAt(content.server);
        SwitchCompat opening = Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.settings_sw3);
        // The switch starts off; one click turns the opening message on before the splash runs.
        assertFalse(opening.isChecked());
        opening.performClick();

        // Built directly, this splash queues no intent, so followSplash skips the build and waits
        // for what the splash starts.
        Robolectric.buildActivity(OpenAdSplashActivity.class).setup();
        assertEquals(MotivationActivity.class, followSplash());
        MotivationActivity motivation = Robolectric.buildActivity(MotivationActivity.class).setup().get();
        ImageView picture = motivation.findViewById(R.id.motivationImage);
        // The picture arrives asynchronously, so the test polls until a bitmap is set.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // the picture shown is one that the motivation API named: its middle has one of the served shapes' colours
        int shown = middle(((BitmapDrawable) picture.getDrawable()).getBitmap());
        List<Integer> served = new ArrayList<>();
        for (File file : new File(ContentServer.DEFAULT_FOLDER, "motivation.example/images").listFiles()) {
            byte[] png = Files.readAllBytes(file.toPath());
            served.add(middle(BitmapFactory.decodeByteArray(png, 0, png.length)));
        }
        assertTrue(served.contains(shown));

        motivation.findViewById(R.id.btnSave).performClick();
        assertEquals(motivation.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Saving inserts into MediaStore, and the first insert statement must carry the PNG MIME
        // type.
        assertEquals("image/png", shadowOf(motivation.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        motivation.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser, so the send intent and its stream are read from
        // EXTRA_INTENT.
        Intent share = shadowOf(content.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = motivation.getContentResolver().openInputStream(stream)) {
            // The shared file has the same centre pixel as the picture on screen.
            assertEquals(shown, middle(BitmapFactory.decodeStream(in)));
        }

        motivation.findViewById(R.id.btnDashboard).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(content.app).getNextStartedActivity().getComponent().getClassName());

        // left while its picture is on the way, the closed screen starts no load (Glide refuses one)
        ActivityController<MotivationActivity> left = Robolectric.buildActivity(MotivationActivity.class).setup();
        settle(100);
        // The screen is destroyed about 100 ms after it starts, while its picture may still be
        // loading.
        left.pause().stop().destroy();
        // Twenty rounds of a 50 ms sleep plus a 50 ms settle let a late load callback return to
        // the destroyed screen; the test passes if nothing throws.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            settle(50);
        }
    }

    @Test
    public void dashboardKeepsTheOrderOfADraggedIcon() {
        DynamicGridView grid = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.icon_grid);
        settle(1000);
        // The id is taken before the drag, so the check later follows the icon itself rather than
        // a position.
        int first = ((DashboardIcon) grid.getAdapter().getItem(0)).getId();
        View target = grid.getChildAt(2);
        // A long click on item 0 starts the drag; the move to the centre of child 2 and the
        // release drop it there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        float x = (target.getLeft() + target.getRight()) / 2f;
        float y = (target.getTop() + target.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Settle lets the new order be stored before a second dashboard reads it.
        settle(1000);

        DynamicGridView again = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.icon_grid);
        // A new dashboard shows the dragged icon at position 2, so the order was saved and not
        // kept only in memory.
        assertEquals(first, ((DashboardIcon) again.getAdapter().getItem(2)).getId());
    }

    private static int middle(Bitmap bitmap) {
        // Uses integer halves; a 101 by 101 bitmap gives the pixel at (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the splash that was started (if one was) and runs its countdown; returns the screen it starts. */
    private Class<?> followSplash() throws Exception {
        // Consumes the queued intent; when one exists it must be the splash, which is then built
        // from it.
        Intent splash = shadowOf(content.app).getNextStartedActivity();
        if (splash != null) {
            assertEquals(OpenAdSplashActivity.class.getName(), splash.getComponent().getClassName());
            Robolectric.buildActivity(OpenAdSplashActivity.class, splash).setup();
        }
        // Polls with peek, which leaves the queue intact, for up to 200 rounds of 100 ms, about 20
        // s of looper time, until a start appears.
        for (int i = 0; i < 200 && shadowOf(content.app).peekNextStartedActivity() == null; i++) {
            settle(100);
        }
        Intent next = shadowOf(content.app).getNextStartedActivity();
        assertTrue(next != null && next.getComponent() != null);
        // Returns the class itself, so callers can compare it directly with an activity class.
        return Class.forName(next.getComponent().getClassName());
    }
}
