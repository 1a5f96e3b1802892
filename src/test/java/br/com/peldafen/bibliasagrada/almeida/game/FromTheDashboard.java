package br.com.peldafen.bibliasagrada.almeida.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The way a user reaches the games: the content server's sample data (on a free port), the
 * dashboard's games item, the game gallery's cards and the screens that each one starts.
 * Robolectric's network is connected, as the games' internet check asks.
 */
public class FromTheDashboard extends ExternalResource {

    public Application app;
    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        new PreferenceStore(app).putString("server_base_url", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The dashboard's games item, its prompt confirmed: the game gallery. */
    public GameGalleryActivity gallery() {
        GridView grid = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.icon_grid);
        settle(1000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the notification permission request
        }
        for (int i = 0; i < grid.getCount(); i++) {
            if (((DashboardIcon) grid.getItemAtPosition(i)).getImageResource() == R.drawable.ic_games) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        confirm();
        return start(GameGalleryActivity.class);
    }

    /** The first card of a row or slider of the gallery. */
    public static View card(Activity gallery, int row) {
        View card = gallery.findViewById(row);
        while (!card.hasOnClickListeners()) {
            card = ((ViewGroup) card).getChildAt(0);
        }
        return card;
    }

    /** Taps the view and confirms the prompt that follows. */
    public void open(View card) {
        card.performClick();
        confirm();
    }

    /** Presses the positive button of the dialog shown last. */
    public void confirm() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Opens the screen that was started last, which must be the given one. */
    public <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The intent of the screen that was started last, which must be the given one. */
    public Intent next(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the condition holds, giving downloads and image loads their time. */
    public void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the content server's file to be downloaded into the app's data. */
    public void downloaded(String fileName) {
        until(() -> new File(app.getApplicationInfo().dataDir + "/mp3/" + fileName).exists());
    }

    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
