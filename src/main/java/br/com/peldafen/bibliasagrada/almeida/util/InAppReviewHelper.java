package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Objects;

import java.lang.ref.WeakReference;

/**
 * Requests the Google Play in-app review flow once a minimum number of
 * executions has been reached, with debouncing, re-entrancy protection and
 * persistence of a successful completion so the flow is not requested again.
 */
public abstract class InAppReviewHelper {

    // Flag to prevent concurrent review flow
    private static volatile boolean reviewInProgress = false;

    /**
     * Requests in-app review with minimum usage threshold criteria.
     * Fails silently on any error to prevent crashes.
     * Implements re-entrancy protection.
     *
     * @param activity   The activity context (ignored if null, finishing or destroyed)
     * @param minExecToShow Minimum number of executions before showing review
     */
    public static void requestReview(Activity activity, int minExecToShow) {
        // Pre-flight checks
        if (!isActivityValid(activity)) {
            return;
        }

        try {
            Context appContext = activity.getApplicationContext();
            SharedPreferences appSharedPreferences = appContext.getSharedPreferences(
                    "inapp_review_prefs",
                    Context.MODE_PRIVATE
            );

            // Check if we've already completed the review flow
            boolean reviewCompleted = appSharedPreferences.getBoolean("review_completed", false);
            if (reviewCompleted) {
                return; // Already shown successfully
            }

            // Sanitize minimum execution threshold
            int thresholdExecAmount = appSharedPreferences.getInt("min_exec_to_show", minExecToShow);
            if (thresholdExecAmount < 1) {
                thresholdExecAmount = 1; // Ensure minimum of 1
            }

            // DEBOUNCE: Prevent requests within 30 seconds of last attempt
            long now = System.currentTimeMillis();
            long lastTry = appSharedPreferences.getLong("last_try_ts", 0);
            if (now - lastTry < 30_000) {
                return; // Too soon since last attempt
            }

            // Get current execution count
            int currentCount = appSharedPreferences.getInt("exec_count", 0);
            currentCount++;

            // Batch write
            appSharedPreferences
                    .edit()
                    .putInt("exec_count", currentCount)
                    .putLong("last_try_ts", now)
                    .apply();

            // Check if we've reached the threshold
            if (currentCount < thresholdExecAmount) {
                return; // Not ready yet
            }

            // Check re-entrancy to prevent concurrent flows
            if (reviewInProgress) {
                return; // Another review flow is in progress
            }

            reviewInProgress = true;

            launchReview(activity, appSharedPreferences);

        } catch (Exception exception) {

            // Always reset flag on exception
            reviewInProgress = false;

            // Silent failure - don't crash the app
            exception.getMessage();
        }
    }

    /**
     * Launches the review flow.
     * Holds the activity through a weak reference and validates its state.
     *
     * @param activity Original activity
     * @param preference Shared preferences to persist review completion
     */
    private static void launchReview(final Activity activity, final SharedPreferences preference) {

        // Pre-flight activity validation at the time of the review launch
        if (!isActivityValid(activity)) {
            reviewInProgress = false;
            return;
        }

        try {

            ReviewManager manager = ReviewManagerFactory.create(activity);

            // Use a weak reference to the original activity reference
            final WeakReference<Activity> weakProActivity = new WeakReference<>(activity);

            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {

                @Override
                public void onComplete(Task<ReviewInfo> request) {

                    // Check if the original activity is still alive
                    Activity proActivity = weakProActivity.get();
                    if (!isActivityAlive(proActivity)) {
                        setReviewInProgress(false);
                        return;
                    }
                    if (request.isSuccessful()) {

                        ReviewInfo reviewInfo = request.getResult();

                        manager.launchReviewFlow(proActivity, reviewInfo).addOnCompleteListener(
                                new OnCompleteListener<Void>() {

                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // Reset the flag after completion
                                        setReviewInProgress(false);

                                        // Re-check activity validity before persisting
                                        // completion status
                                        Activity proActivity = weakProActivity.get();
                                        if (!isActivityAlive(proActivity)) return;

                                        if (!task.isSuccessful()) {
                                            // Failure is ignored; completion is not persisted
                                            Objects.toString(task.getException());
                                            return;
                                        }

                                        // Only mark the review completed after a successful
                                        // review flow completion
                                        markReviewCompleted(preference);
                                    }
                                }
                        );

                    } else {
                        // Reset flag on failure
                        setReviewInProgress(false);

                        Objects.toString(request.getException());
                    }
                }
            });

        } catch (Exception exception) {
            // Always reset flag on exception
            reviewInProgress = false;

            // Silent failure - don't crash the app
            exception.getMessage();
        }
    }

    /**
     * Sets review in progress state for re-entrancy protection.
     */
    static void setReviewInProgress(boolean reviewInProgress) {

        InAppReviewHelper.reviewInProgress = reviewInProgress;
    }

    /**
     * Checks if activity is alive and valid.
     */
    static boolean isActivityAlive(Activity activity) {

        return isActivityValid(activity);
    }

    /**
     * Marks review as completed in SharedPreferences.
     */
    static void markReviewCompleted(SharedPreferences preference) {

        persistReviewCompleted(preference);
    }

    /**
     * Validates activity state before any action.
     */
    private static boolean isActivityValid(Activity activity) {

        return null != activity &&
                !activity.isFinishing() &&
                !activity.isDestroyed();
    }

    /**
     * Persists the completion status safely.
     */
    private static void persistReviewCompleted(SharedPreferences preference) {

        try {
            preference.edit().putBoolean("review_completed", true).apply();
        } catch (Exception exception) {
            // Silent failure
            exception.getMessage();
        }
    }
}
