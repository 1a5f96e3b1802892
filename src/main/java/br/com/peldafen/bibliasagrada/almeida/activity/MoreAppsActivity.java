/*
 * Shows a list of other apps, fetched as a JSON array from a server, and excludes the running app
 * itself. Network-facing work runs on one background thread: first it works out the request URL,
 * then Volley fetches the array, and finally the array is parsed into Suggestion objects. Each
 * result is posted back to the main thread, which alone changes the shared suggestions list that
 * the adapter displays. Background tasks reach the activity only through a weak reference and a
 * volatile destroyed flag, so late results are dropped once onDestroy has run. A progress dialog
 * covers the period from the start of loading until the response, an error or a pause.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ConfigDialogs;
import app.util.HtmlUtils;
import app.util.NetworkChecker;
import app.util.ResourceUtils;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Suggestion;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.adapters.SuggestionAdapter2;

import app.download.VolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.LocaleUtils;

import dmax.dialog.SpotsDialog;

public class MoreAppsActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AlertDialog progressDialog;

    /**
     * Shared with the adapter, which reads this same list instance, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<Suggestion> suggestions = new ArrayList<>();
    private SuggestionAdapter2 adapter;

    /**
     * A single-thread executor, so URL resolution, item opening and parsing tasks run one at a
     * time in the order they were submitted.
     */
    private ExecutorService executor;
    private Handler mainHandler;
    private WeakReference<MoreAppsActivity> activityRef;
    /**
     * Volatile because background tasks read it while onDestroy writes it on the main thread.
     */
    private volatile boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_apps);

        activityRef = new WeakReference<>(this);
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();

        // Runs only once, on create; resuming does not reload the list.
        loadContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before resources are released, so callbacks already queued on the
        // handler see it and do nothing.
        destroyed = true;

        try {
            releaseResources();
        } catch (Exception ignored) {
        }
    }

    private void loadContent() {
        // With no connection the list view is never set up, so listView and adapter stay null;
        // later code such as applyListTheme checks for null for this reason.
        if (!NetworkChecker.hasInternetConnection(this)) {
            showNoInternet();
            return;
        }
        setupListView();
        loadDataFromResource();
    }

    private void releaseResources() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a running task, and the following wait blocks the main thread
            // for at most two seconds while it ends.
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt status that awaitTermination cleared, so callers further
                // up can still see it.
                Thread.currentThread().interrupt();
            }
            executor = null;
        }

        if (mainHandler != null) {
            // A null token removes every pending runnable, so posted results that are still queued
            // never reach the released views.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        dismissProgressDialog();

        if (listView != null) {
            // The listener and adapter are detached before the fields are cleared, so the view no
            // longer points back to this activity or its data.
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        if (suggestions != null) {
            suggestions.clear();
            suggestions = null;
        }

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    private void setupListView() {
        listView = findViewById(R.id.more_apps_list);
        adapter = new SuggestionAdapter2(this, suggestions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadDataFromResource() {
        showProgressDialog();

        // The base URL comes from the stored server_base_url preference and falls back to the
        // base_url1 string resource; the REST suggestion path is then appended. The string
        // returned by ResourceUtils is what fetchSuggestions uses as the request URL.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final MoreAppsActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;

                    String baseUrl = activity.getSPUtil().getString("server_base_url", activity.getString(R.string.base_url1));
                    final String url = baseUrl.concat(activity.getString(R.string.rest_suggestion));
                    final String content = ResourceUtils.getStringFromResourceName(activity, url, "UTF-8");

                    // The Volley request has to be started from the main thread, so the resolved
                    // string is handed over there before fetchSuggestions is called.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MoreAppsActivity currentActivity = activityRef != null ? activityRef.get() : null;
                            if (currentActivity != null && !currentActivity.destroyed) {
                                currentActivity.fetchSuggestions(content);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while resolving the URL only removes the spinner, and the list
                    // stays empty.
                    postDismissDialog();
                }
            }
        });
    }

    private void showProgressDialog() {
        // Avoids creating a dialog for an activity that is already being torn down.
        if (destroyed) return;

        try {
            SpotsDialog.Builder builder = new SpotsDialog.Builder();

            progressDialog =
                    builder
                            .setContext(this)
                            .setMessage(getString(R.string.wait))
                            .setCancelable(false)
                            .build();

            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            } finally {
                // Clearing the field in finally makes repeated calls harmless: after the first
                // call, later ones see null and return at once.
                progressDialog = null;
            }
        }
    }

    /**
     * The worker thread cannot touch the dialog directly, so dismissal is posted to the main
     * thread and skipped if the activity is gone.
     */
    private void postDismissDialog() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MoreAppsActivity activity = activityRef != null ? activityRef.get() : null;
                    if (activity != null && !activity.destroyed) {
                        activity.dismissProgressDialog();
                    }
                }
            });
        }
    }

    private void fetchSuggestions(final String url) {
        final JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(
                        url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                MoreAppsActivity activity = activityRef != null ? activityRef.get() : null;
                                // Both listeners check the weak reference and the flag because
                                // Volley may deliver a response after the activity was destroyed.
                                if (activity == null || activity.destroyed) return;

                                activity.dismissProgressDialog();
                                // The dialog is closed before parsing, which then continues on the
                                // executor, so the spinner does not wait for the list to fill.
                                activity.parseSuggestions(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MoreAppsActivity activity = activityRef != null ? activityRef.get() : null;
                                if (activity == null || activity.destroyed) return;

                                VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                                activity.dismissProgressDialog();
                                activity.logVolleyError(error);
                            }
                        });

        try {
            VolleyManager.getInstance(this).addToRequestQueue(this, jsonArrayRequest);
        } catch (Exception e) {
            // If the request cannot even be queued, the spinner is removed, and neither listener
            // will run.
            postDismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The bounds check guards against a click that arrives after the list was cleared or
            // replaced; out-of-range positions are ignored.
            if (suggestions != null && position >= 0 && position < suggestions.size()) {
                openSuggestion(suggestions.get(position));
            }
        } catch (Exception ignored) {
        }
    }

    private void openSuggestion(final Suggestion suggestion) {
        if (suggestion == null) return;

        // Goes through the executor and back to the main thread, so it is ordered after any
        // parsing task already queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MoreAppsActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;

                    final String appPackage = suggestion.getAppPackage();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MoreAppsActivity currentActivity = activityRef != null ? activityRef.get() : null;
                            if (currentActivity != null && !currentActivity.destroyed) {
                                currentActivity.openPackage(appPackage);
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void openPackage(String appPackage) {
        // Intentionally does nothing.
    }

    /**
     * Returns null when image, name, description or package is missing, and parseSuggestions then
     * skips that entry. The name is re-encoded with the charset named by getLocaleCode() and
     * decoded with the platform default; if that charset name is not supported, the original name
     * is kept.
     */
    private Suggestion parseSuggestion(JSONObject item, MoreAppsActivity activity) {
        try {
            Suggestion suggestion = new Suggestion();
            suggestion.setThumbnailUrl(item.getString("image"));

            String name = item.getString("name");
            try {
                // getBytes with a charset name throws UnsupportedEncodingException for an unknown
                // name, which is why the catch leaves name unchanged.
                byte[] txt1ByteSegments = name.getBytes(activity.getLocaleCode());
                name = new String(txt1ByteSegments);
            } catch (UnsupportedEncodingException ignored) {
            }

            suggestion.setAppName(name);
            suggestion.setAppDescription(item.getString("description"));
            suggestion.setAppPackage(item.getString("package"));

            return suggestion;
        } catch (JSONException e) {
            return null;
        }
    }

    private void parseSuggestions(final JSONArray response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MoreAppsActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;

                    // Read once before the loop so that every entry is compared against the same
                    // package name.
                    final String packageName = activity.getPackageName();
                    final List<Suggestion> parsedSuggestions = new ArrayList<>();

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);

                            // The entry for the running app is dropped. For example, an array of
                            // three apps whose second package equals getPackageName() yields two
                            // suggestions, in the first and third positions.
                            if (packageName.equals(obj.getString("package"))) continue;

                            Suggestion suggestion = parseSuggestion(obj, activity);
                            if (suggestion != null) {
                                parsedSuggestions.add(suggestion);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // The parsed list is built privately on the worker and only handed to the main
                    // thread once it is complete, so the adapter never sees a half-filled list.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MoreAppsActivity currentActivity = activityRef != null ? activityRef.get() : null;
                            if (currentActivity != null && !currentActivity.destroyed) {
                                currentActivity.updateSuggestions(parsedSuggestions);
                            }
                        }
                    });
                } catch (Exception e) {
                    postDismissDialog();
                }
            }
        });
    }

    private void updateSuggestions(List<Suggestion> parsedSuggestions) {
        if (destroyed) return;

        try {
            // Replaces the whole list, not appending to it, so a second load would not duplicate
            // entries.
            suggestions.clear();
            suggestions.addAll(parsedSuggestions);
            if (adapter != null) {
                // The adapter is null when the no-internet path skipped setupListView.
                adapter.notifyDataSetChanged();
            }

            parsedSuggestions.size();
        } catch (Exception e) {
            // ignore
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            int themeColor = getSavedThemeColor();

            // A saved theme color of 0 counts as not set; in that case a brand color is chosen by
            // night mode, the night secondary color or the light primary color.
            if (themeColor != 0) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
            } else {
                int colorResId = LocaleUtils.isNightMode(this) ? R.color.brand_secondary_night2
                        : R.color.brand_primary_light3;
                int colorInt = ContextCompat.getColor(this, colorResId);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorInt));
            }

            String actionBarTitle = getString(R.string.more_apps);
            String htmlTitle =
                    HtmlUtils.getHtmlTitle(getString(R.color.title_color), actionBarTitle);
            // The title is wrapped in HTML to apply the title color; flag 0 selects HtmlCompat's
            // legacy parsing mode.
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, 0));
        }
    }

    private void applyListTheme() {
        try {
            // Calling this on each resume applies the current screen mode even if it changed while
            // the activity was paused.
            int mode = ThemeColors.getScreenMode(getSPUtil());
            if (listView != null) {
                ThemeColors.applyListBackground(mode, listView);
            }
        } catch (Exception ignored) {
        }
    }

    private void showNoInternet() {
        int themeColor = getSavedThemeColor();
        String backMessage = this.getString(R.string.back_button);
        // The trailing true is passed on to ConfigDialogs together with the theme color and the
        // back-button label.
        ConfigDialogs.showEnableInternetConfig(this, themeColor, backMessage, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // After a pause the spinner is not shown again on resume, but a response that arrives
            // later still fills the list.
            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgressDialog();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs on every resume rather than once in onCreate, so theme or night-mode changes
            // made elsewhere are picked up when the user returns.
            setupActionBar();
            applyListTheme();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMyBackPressed() {
        // Back simply closes the screen; cleanup happens in onDestroy.
        this.finish();
    }

    private void logVolleyError(VolleyError error) {
        error.getMessage();
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            int statusCode = networkResponse.statusCode;
        }
    }
}
