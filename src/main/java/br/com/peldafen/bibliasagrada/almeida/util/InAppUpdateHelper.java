/*
 * Drives a Google Play flexible in-app update for one Activity. The constructor registers an
 * install-state listener and right away asks for update info, from either the real
 * AppUpdateManager or a FakeAppUpdateManager that simulates an update and its download. A real
 * update is offered only if Play reports it available with the flexible type allowed, and if
 * shouldShowUpdate permits it: at most three prompts per version code, at least five days apart.
 * When the download finishes, a snackbar offers a restart that calls completeUpdate, and after
 * installation the stored counters are cleared. The owner must forward onActivityResult and call
 * release.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class InAppUpdateHelper {

    /**
     * Passed to startUpdateFlowForResult and matched again in onActivityResult, so both places
     * must use this same value.
     */
    private static final int UPDATE_REQUEST_CODE = 12345;
    private static final long DAYS_BETWEEN_REMINDERS = 5;
    private static final int MAX_UPDATE_ATTEMPTS = 3;
    /**
     * Version code that the attempt count and last-shown time belong to; when Play offers a
     * different version, both are reset.
     */
    private static final String PREF_UPDATE_VERSION = "update_version_code_l";
    private static final String PREF_UPDATE_ATTEMPTS = "update_attempts";
    private static final String PREF_LAST_SHOWN_DATE = "last_shown_date";

    private final Activity activity;
    private final AppUpdateManager updateManager;
    private final SharedPreferences prefs;
    private final boolean fakeUpdateMode;
    /**
     * Kept as a field so that release unregisters the same listener object that was registered.
     */
    private final InstallStateUpdatedListener installListener;

    public InAppUpdateHelper(@NonNull Activity activity, boolean fakeUpdateMode) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity não pode ser null");
        }

        this.activity = activity;
        this.fakeUpdateMode = fakeUpdateMode;
        this.prefs = activity.getApplicationContext()
                .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        this.installListener = this::onInstallStateChanged;

        // In fake mode, version code 201 is reported as available and checkFakeUpdate runs the
        // simulated flow. That path skips shouldShowUpdate's limits and writes no preferences.
        if (fakeUpdateMode) {
            FakeAppUpdateManager fakeManager = new FakeAppUpdateManager(activity);
            this.updateManager = fakeManager;
            fakeManager.setUpdateAvailable(201);
            fakeManager.registerListener(installListener);
            checkFakeUpdate(fakeManager);
        } else {
            this.updateManager = AppUpdateManagerFactory.create(activity);
            updateManager.registerListener(installListener);
            checkForUpdate();
        }
    }

    private void checkForUpdate() {
        // Task callbacks arrive later, so this check runs again in each callback before the
        // Activity is used.
        if (!isActivityAlive()) return;

        updateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::onUpdateInfoLoaded)
                .addOnFailureListener(e -> {
                    if (e != null) {
                        String msg = e.getMessage();
                    }
                })
                .addOnCanceledListener(() -> {
                });
    }

    private void onUpdateInfoLoaded(AppUpdateInfo info) {
        if (!isActivityAlive()) return;

        int avail = info.updateAvailability();
        boolean allowed = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

        // An update that is available but not allowed as FLEXIBLE is ignored; no immediate flow is
        // tried.
        if (avail == UpdateAvailability.UPDATE_AVAILABLE && allowed) {
            long versionCode = info.availableVersionCode();
            if (shouldShowUpdate(versionCode)) {
                startUpdateFlow(info, versionCode);
            }
        }
    }

    /**
     * For a version not seen before (stored -1 or an older code), the counters are reset and true
     * is returned with no wait. Otherwise, with attempts 1 and the last prompt shown 6 days ago: 6
     * days is at least 5 days (432,000,000 ms), and 1 < 3, so the result is true. The third prompt
     * raises attempts to 3 and ends prompts for that version.
     */
    private boolean shouldShowUpdate(long currentVersionCode) {
        long lastVersion = prefs.getLong(PREF_UPDATE_VERSION, -1);
        int attempts = prefs.getInt(PREF_UPDATE_ATTEMPTS, 0);
        long lastShown = prefs.getLong(PREF_LAST_SHOWN_DATE, 0);
        long now = System.currentTimeMillis();

        if (currentVersionCode != lastVersion) {
            // apply changes the in-memory values at once, so startUpdateFlow then reads the reset
            // count 0 and stores 1.
            prefs.edit()
                    .putLong(PREF_UPDATE_VERSION, currentVersionCode)
                    .putInt(PREF_UPDATE_ATTEMPTS, 0)
                    .putLong(PREF_LAST_SHOWN_DATE, 0)
                    .apply();
            return true;
        }

        // DAYS_BETWEEN_REMINDERS is a long, so the millisecond product is computed in long
        // arithmetic.
        boolean timeoutPassed = (now - lastShown) >= DAYS_BETWEEN_REMINDERS * 24 * 60 * 60 * 1000;
        boolean allowedAttempts = attempts < MAX_UPDATE_ATTEMPTS;

        return timeoutPassed && allowedAttempts;
    }

    private void startUpdateFlow(AppUpdateInfo info, long versionCode) {
        if (!isActivityAlive()) return;

        try {
            updateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    UPDATE_REQUEST_CODE
            );

            // The counters are updated only after the flow starts without throwing, so a launch
            // that fails does not use up an attempt.
            int currentAttempts = prefs.getInt(PREF_UPDATE_ATTEMPTS, 0);
            prefs.edit()
                    .putInt(PREF_UPDATE_ATTEMPTS, currentAttempts + 1)
                    .putLong(PREF_LAST_SHOWN_DATE, System.currentTimeMillis())
                    .apply();

        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    private void checkFakeUpdate(FakeAppUpdateManager fakeUpdateManager) {
        fakeUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> startFakeUpdateFlow(fakeUpdateManager, info))
                .addOnFailureListener(e -> {
                    if (e != null) {
                        String msg = e.getMessage();
                    }
                });
    }

    private void startFakeUpdateFlow(FakeAppUpdateManager fakeUpdateManager, AppUpdateInfo info) {
        if (!isActivityAlive()) return;

        try {
            fakeUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    UPDATE_REQUEST_CODE
            );
            // These calls move the fake manager through the accepted, downloading and downloaded
            // states. Each state reaches installListener, and DOWNLOADED brings up the restart
            // snackbar.
            fakeUpdateManager.userAcceptsUpdate();
            fakeUpdateManager.downloadStarts();
            fakeUpdateManager.downloadCompletes();
        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    private void onInstallStateChanged(InstallState state) {
        if (!isActivityAlive()) return;

        int status = state.installStatus();

        // DOWNLOADED asks the user to restart. INSTALLED removes all three keys so the next
        // version starts with fresh counters, and any other status is ignored.
        if (status == InstallStatus.DOWNLOADED) {
            showInstallSnackbar();
        } else if (status == InstallStatus.INSTALLED) {
            prefs.edit()
                    .remove(PREF_UPDATE_VERSION)
                    .remove(PREF_UPDATE_ATTEMPTS)
                    .remove(PREF_LAST_SHOWN_DATE)
                    .apply();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for the update request, including the user cancelling,
        // shows the failure toast; the attempt already counted stays counted.
        if (requestCode == UPDATE_REQUEST_CODE && resultCode != Activity.RESULT_OK && isActivityAlive()) {
            Toast.makeText(activity, activity.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void showInstallSnackbar() {
        if (!isActivityAlive()) return;

        View view = activity.findViewById(android.R.id.content);
        if (view == null) return;

        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(
                view,
                activity.getString(R.string.update_ready),
                Snackbar.LENGTH_INDEFINITE
        );

        snackbar.setAction(activity.getString(R.string.restart), v -> onRestartClicked(snackbar, v));
        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        try {
            sbView.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.custom)
            );

            TextView text = sbView.findViewById(R.id.snackbar_text);
            if (text != null) {
                text.setTextColor(Color.WHITE);
                text.setMaxLines(3);
            }

            // Adds the navigation bar height to the bottom margin so the snackbar sits above that
            // bar; this is done only when the layout params support margins.
            final int navHeight = getNavigationBarHeight();
            ViewGroup.LayoutParams rawLp = sbView.getLayoutParams();
            if (rawLp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rawLp;
                mlp.bottomMargin += navHeight;
                sbView.setLayoutParams(mlp);
            }

        } catch (Exception e) {
            String msg = e.getMessage();
        }

        snackbar.show();
    }

    /**
     * completeUpdate asks Play to install the downloaded update, which restarts the app.
     */
    private void onRestartClicked(Snackbar snackbar, View v) {
        try {
            snackbar.dismiss();
            updateManager.completeUpdate();
        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    /**
     * Reads the platform dimension named "navigation_bar_height". It returns 0 when no such
     * resource exists (resId 0) or when the lookup throws.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        try {
            Resources res = activity.getResources();
            int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resId > 0) {
                result = res.getDimensionPixelSize(resId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Stops install states from reaching this helper. Call it when the owning Activity is
     * destroyed so the manager no longer holds a reference to the helper.
     */
    public void release() {
        try {
            updateManager.unregisterListener(installListener);
        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
