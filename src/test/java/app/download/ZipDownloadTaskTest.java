/*
 * Points the zip download task at a missing file on the test content server and checks that the
 * user is shown an alert carrying the try-again-later message.
 */
package app.download;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import app.tasks.TaskRunner;

import br.com.peldafen.bibliasagrada.almeida.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void tellsTheUserWhenTheDownloadFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fully set-up activity is passed as the host of the dialog. waitFor then polls until
        // some alert dialog exists, because the failure is reported once the download attempt
        // ends.
        TaskRunner.execute(new ZipDownloadTask(activity, content.server.getBaseUrl() + "/bd/missing.jpg", null, "missing.jpg"), "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.try_again_later), shadowOf(alert).getMessage().toString());
    }
}
