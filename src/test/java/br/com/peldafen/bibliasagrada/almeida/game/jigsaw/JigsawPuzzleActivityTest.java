/*
 * Robolectric tests that play the jigsaw game from the dashboard through the FromTheDashboard
 * rule: each step opens a gallery card or starts the activity the previous screen launched, taps
 * its views, and uses waitFor and settle to let background loading and timers run. The first test
 * drops pieces with synthetic touch events and compares their layout margins with their targets.
 * The other two feed camera and gallery results into the main screen and count the pieces cut.
 * aPhoneWithACamera must run before the camera button is pressed, and forgetFileProviderRoots
 * empties FileProvider's static cache so each test resolves its own folders.
 */
package br.com.peldafen.bibliasagrada.almeida.game.jigsaw;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import jigsaw.PuzzlePiece;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class JigsawPuzzleActivityTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The gallery's jigsaw, cut into 16 pieces from the first picture of the content server's
     * list: a piece dropped beyond a tenth of its diagonal from its place stays where it fell,
     * one dropped within snaps in place and stays, and the last one placed ends the puzzle.
     * The first visit fetches the list of pictures, the next one shows it.
     */
    @Test
    public void piecesOfTheChosenPictureSnapInPlaceAndTheLastOneEndsThePuzzle() {
        // Gives every media source a 100 ms length and no preparation delay, so the shadow player
        // has info for any sound these screens load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GameGalleryActivity gallery = user.gallery();
        user.open(FromTheDashboard.card(gallery, R.id.slider));
        user.start(JigsawPuzzleMainGameActivity.class);
        // The second visit to the card only shows a grid of pictures once the list has been
        // reported downloaded here.
        user.downloaded("jigsaw.json");
        user.open(FromTheDashboard.card(gallery, R.id.slider));
        GridView pictures = user.start(JigsawPuzzleMainGameActivity.class).findViewById(R.id.grid);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        JigsawPuzzleSelectDifficultyActivity sizes = user.start(JigsawPuzzleSelectDifficultyActivity.class);
        // pieces is filled in the background, so it is polled until it exists before a size button
        // is tapped.
        waitFor(() -> sizes.pieces != null);
        ((ViewGroup) sizes.findViewById(R.id.layoutButtons)).getChildAt(1).performClick();
        // The second size button asks for a 4×4 cut. Waiting until the list holds 16 pieces makes
        // sure start is pressed after the cut for that size.
        waitFor(() -> sizes.pieces.size() == 16);
        sizes.findViewById(R.id.btn_start).performClick();
        JigsawPuzzleActivity activity = user.start(JigsawPuzzleActivity.class);
        waitFor(() -> activity.pieces != null);
        assertEquals(16, activity.pieces.size());
        // Lets 100 ms of pending work run before any piece is dragged.
        settle(100);

        // The dialog shown before any drop is kept. A different dialog appearing is how the end of
        // the puzzle is seen, so the loop checks that it stays the same until the last piece is
        // placed.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        PuzzlePiece far = activity.pieces.get(0);
        // For a 100×60 piece the diagonal is about 116.6, so the tolerance is 11. The drop lands
        // 13 px right of the target, 2 px beyond it, so the margin keeps the dropped value and the
        // piece stays draggable.
        drag(far, far.targetX + tolerance(far) + 2, far.targetY);
        assertEquals(far.targetX + tolerance(far) + 2, margins(far).leftMargin);
        assertTrue(far.draggable);
        for (PuzzlePiece piece : activity.pieces) {
            assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
            // Each axis is one pixel inside the tolerance, in opposite directions. For the 100×60
            // example that is 10 px right and 10 px up, and the piece must end exactly on its
            // target.
            drag(piece, piece.targetX + tolerance(piece) - 1, piece.targetY - tolerance(piece) + 1);
            assertEquals(piece.targetX, margins(piece).leftMargin);
            assertEquals(piece.targetY, margins(piece).topMargin);
            // Dragging a placed piece to the corner must not move it, which shows that a snapped
            // piece stays put.
            drag(piece, 0, 0);
            assertEquals(piece.targetX, margins(piece).leftMargin);
            // Lets 5 s of pending work run before the next piece, so anything a placement starts
            // has finished.
            settle(5000);
        }
        // Only after the sixteenth piece may a new dialog be the latest; confirming it must lead
        // back to the picture list.
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        user.confirm();
        next(JigsawPuzzleMainGameActivity.class);
    }

    /** A picture taken with the camera, or picked from the phone's gallery, is the one cut into pieces. */
    @Test
    public void cameraAndGalleryPicturesAreCutIntoPieces() throws Exception {
        // The same picture from the content server's folder plays both the photo taken and the
        // file picked.
        File picture = Paths.get(ContentServer.DEFAULT_FOLDER, "img", "jigsaw-2.png").toFile();
        aPhoneWithACamera();
        user.open(FromTheDashboard.card(user.gallery(), R.id.slider));
        JigsawPuzzleMainGameActivity main = user.start(JigsawPuzzleMainGameActivity.class);

        main.findViewById(R.id.cameraButton).performClick();
        // The camera button starts an activity for a result. Copying the picture to the activity's
        // chosen photoPath acts as the camera app writing its output file.
        Intent taking = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taking.getAction());
        Files.copy(picture.toPath(), Paths.get(main.photoPath), StandardCopyOption.REPLACE_EXISTING);
        // No data comes back with the result, so the photo can only be found through photoPath.
        shadowOf(main).receiveResult(taking, Activity.RESULT_OK, null);
        JigsawPuzzleSelectDifficultyActivity sizes = user.start(JigsawPuzzleSelectDifficultyActivity.class);
        waitFor(() -> sizes.pieces != null);
        sizes.findViewById(R.id.btn_start).performClick();
        JigsawPuzzleActivity activity = user.start(JigsawPuzzleActivity.class);
        waitFor(() -> activity.pieces != null);
        // Start is pressed without choosing a size, and the default cut gives 9 pieces.
        assertEquals(9, activity.pieces.size());

        main.findViewById(R.id.galleryButton).performClick();
        Intent picking = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
        // The picker answers with a file Uri of the same picture.
        shadowOf(main).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JigsawPuzzleSelectDifficultyActivity picked = user.start(JigsawPuzzleSelectDifficultyActivity.class);
        waitFor(() -> picked.pieces != null);
        assertEquals(9, picked.pieces.size());
        // Runs at the end as well, so a later test does not resolve this test's folders.
        forgetFileProviderRoots();
    }

    /** The screen rebuilt while the camera app had the front (a turn, low memory): the picture taken still goes on. */
    @Test
    public void aPictureTakenWhileTheScreenWasRebuiltStillGoesOnToThePuzzle() throws Exception {
        aPhoneWithACamera();
        user.open(FromTheDashboard.card(user.gallery(), R.id.slider));
        // Built by hand, not through user.start, so that the controller can recreate the activity.
        ActivityController<JigsawPuzzleMainGameActivity> screen =
                Robolectric.buildActivity(JigsawPuzzleMainGameActivity.class, next(JigsawPuzzleMainGameActivity.class)).setup();

        screen.get().findViewById(R.id.cameraButton).performClick();
        // The path is read before the rebuild; the recreated activity has to bring it back.
        String taken = screen.get().photoPath;
        JigsawPuzzleMainGameActivity main = screen.recreate().get();
        // The result goes straight to the rebuilt instance, with 1 passed as the request code of
        // the camera.
        main.onActivityResult(1, Activity.RESULT_OK, null);
        JigsawPuzzleSelectDifficultyActivity sizes = user.start(JigsawPuzzleSelectDifficultyActivity.class);
        // The path handed on as currentPhotoPath must equal the one chosen before the rebuild.
        assertEquals(taken, sizes.getIntent().getStringExtra("currentPhotoPath"));
        forgetFileProviderRoots();
    }

    /** A phone with a camera app, storage permissions granted, whose public pictures folder lies in the external storage. */
    private void aPhoneWithACamera() throws ReflectiveOperationException {
        // Points the public pictures folder into the shadow's external storage, where the photo
        // file can be created.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        forgetFileProviderRoots();
        // Grants both storage permissions up front, so pressing the camera button goes on to the
        // camera intent.
        shadowOf(user.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so resolving that intent finds an
        // app to take the picture.
        shadowOf(user.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** FileProvider keeps the folders of the test that used it first; each test has folders of its own. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static map, reached by reflection and read with a null instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A tenth of the piece's diagonal, in whole pixels. */
    private static int tolerance(PuzzlePiece piece) {
        // Example: a 120×90 piece has a 150 px diagonal, giving a tolerance of 15.
        return (int) (Math.hypot(piece.getWidth(), piece.getHeight()) / 10);
    }

    private static RelativeLayout.LayoutParams margins(PuzzlePiece piece) {
        return (RelativeLayout.LayoutParams) piece.getLayoutParams();
    }

    /** Presses the piece at its corner and lets go with the corner at (left, top). */
    private static void drag(PuzzlePiece piece, int left, int top) {
        // All three events share one time stamp. The press is at the piece's current margins, and
        // the move and release are at the requested corner.
        long now = SystemClock.uptimeMillis();
        float startX = margins(piece).leftMargin;
        float startY = margins(piece).topMargin;
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left, top, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left, top, 0));
    }
}
