package br.com.peldafen.bibliasagrada.almeida.game;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import contentserver.ContentServerRule;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The way a user reaches the games: the content server's sample data (on a free port), the
 * dashboard's games item, the game gallery's cards and the screens that each one starts.
 * Robolectric's network is connected, as the games' internet check asks.
 */
public class FromTheDashboard extends ContentServerRule {

    /** The dashboard's games item, its prompt confirmed: the game gallery. */
    public GameGalleryActivity gallery() {
        DashboardTaps.tap(R.drawable.ic_games);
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

    /** Waits for the content server's file to be downloaded into the app's data. */
    public void downloaded(String fileName) {
        waitFor(() -> new File(app.getApplicationInfo().dataDir + "/mp3/" + fileName).exists());
    }
}
