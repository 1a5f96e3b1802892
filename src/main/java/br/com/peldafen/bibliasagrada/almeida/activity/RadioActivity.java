/*
 * Fetches a language-specific list of radio stations as JSON, shows them in a spinner and streams
 * the chosen one through ExoPlayer, with a play/pause button, a seek bar and time labels. Control
 * runs onCreate, then loadRadiosForLanguage, loadRadios, a Volley request, parseStations and
 * setupStationSpinner; a spinner selection then runs selectStation, playUriAsync and finally
 * initPlayer on the main looper. Player events, Volley replies and the one-second progress loop
 * reach the screen through the weak self-reference and the main-looper handler, and runOnActivity
 * drops them once isClosing is set. onDestroy sets isClosing first, then either releases the
 * player or parks it in the static field so the stream keeps playing.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ConfigDialogs;
import app.util.DisplayUtil;
import app.util.NetworkChecker;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.RadioStation;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import ads.ActivityBootstrap;

import app.download.VolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.LocaleUtils;


import dmax.dialog.SpotsDialog;

import dialog.ChoiceDialogBuilder;


public class RadioActivity extends BaseActivity{

    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;
    /**
     * Weak reference to this screen, created in onCreate and cleared and nulled in onDestroy;
     * callbacks fetch the activity through it so a callback arriving after teardown finds null and
     * returns.
     */
    private WeakReference activityRef;
    /**
     * Main-looper handler that carries every posted UI step; onDestroy clears its queue and nulls
     * it, and posters check for null before using it.
     */
    private Handler handler;
    /**
     * Current stream player; null until initPlayer builds one and again after releasePlayer.
     */
    private ExoPlayer player;
    // the stream that a closed screen left playing, released when the next one starts
    private static ExoPlayer keptPlayer;
    private Runnable progressRunnable;
    private Player.Listener playerListener;
    private AlertDialog loadingDialog;
    private Spinner stationSpinner;
    private CheckBox dontAskAgainCheckBox;
    private int savedThemeColor;
    /**
     * Play state the user asked for, not the player's reported state; setPlayPause writes it and
     * the progress loop stops once it is false.
     */
    private boolean isPlaying = false;
    


    private String stationName; 
    /**
     * RadioStation entries backing the spinner; cleared in initViews, appended by parseStations
     * and set to null in onDestroy, so readers check for null first.
     */
    private List stations = new ArrayList<>();

    private ArrayAdapter stationAdapter;


    /**
     * Volatile so that a flag set during teardown is seen by callbacks reading it through the weak
     * reference.
     */
    private volatile boolean isClosing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content view
        try {
            // Any failure during setup finishes the screen instead of leaving it half built.
            setContentView(R.layout.activity_radio);
            if (activityRef != null) {
                activityRef.clear();
            }
            // Created before initViews and loadRadiosForLanguage, both of which read the activity
            // back through this reference.
            activityRef = new WeakReference<>(this);
            try {
                handler = new Handler(Looper.getMainLooper());
            } catch (Exception e) {
                finish();
                return;
            }
            // Views come first and the listener second, because initPlayer attaches playerListener
            // and the posted loading steps touch the views.
            initViews();
            createPlayerListener();
            loadRadiosForLanguage();

        } catch (Exception e) {
            try {
                finish();
            } catch (Exception ignored) {

            }
        }
    }

    private void initViews() {
        if (stations != null) {
            stations.clear();
        }else{
            stations = new ArrayList<>();
        }
        // The stored value is one comma-separated string and contains is a substring test on it,
        // so ads load only when the locale code appears nowhere in it; with the default list "pt"
        // loads ads and "sv" does not.
        String idioms_not_supported_by_admob = getSPUtil().getString("idioms_not_supported_by_admob", "ar, af, da, fi, iw, no, sv, hi, ro, uk, cs,hr");
        if(idioms_not_supported_by_admob != null && !idioms_not_supported_by_admob.contains(getLocaleCode())) {
            ActivityBootstrap activityBootstrap = new ActivityBootstrap(this);
            activityBootstrap.loadAds(this);
        }

        DisplayUtil.keepScreenLightOn(this);

        dontAskAgainCheckBox = (CheckBox) findViewById(R.id.dont_ask_again_checkbox);
        TextView textViewP = (TextView) findViewById(R.id.dont_ask_again_text);
        textViewP.setText(getString(R.string.label_dont_ask_again));

        // Read once into the field here; onResume reads the color again into its own local.
        savedThemeColor = getSavedThemeColor();

        stationSpinner = (Spinner) findViewById(R.id.radio_station_spinner);
        // The player is still null here, so the seek bar gets max 0 and the labels stay empty.
        setupViews();
    }

    /**
     * Only closes the loading dialog; the user gets no message for a failed station load.
     */
    private void onLoadError() {
        RadioActivity act = (RadioActivity) activityRef.get();
        if (act != null && !act.isClosing) {
            act.dismissLoadingDialog();
        }
    }

    /**
     * Switches the screen to paused, then picks the message: a playback error caused by an
     * IOException shows the connection-error text, any other cause shows the generic text.
     */
    private void onPlayerErrorUi(PlaybackException error) {
        RadioActivity act = (RadioActivity) activityRef.get();
        if (act == null || act.isClosing) {
            return;
        }
        act.setPlayPause(false);
        String msg = "Radio Error...";
        if(error.getCause() instanceof IOException){
            msg = act.getString(R.string.internet_connection_error);
        }
        DialogHelper.showErrorDialog(act, "Radio", msg);
    }

    private interface ActivityCallback {
        void onActivity(RadioActivity act);
    }

    /**
     * Shared gate for listener and runnable work: returns silently when the reference is null,
     * cleared or the screen is closing, and swallows any exception thrown by the callback so a
     * failed UI update cannot crash the screen.
     */
    private void runOnActivity(String tag, ActivityCallback callback) {
        try {
            WeakReference ref = this.activityRef;
            if (ref == null) {
                return;
            }
            RadioActivity act = (RadioActivity) ref.get();
            if (act == null || act.isClosing) {
                return;
            }
            callback.onActivity(act);
        }catch (Exception e) {}

    }

    /**
     * Defers player creation to a later main-looper turn, after the spinner selection callback has
     * returned; a failure while posting only closes the loading dialog.
     */
    private void playUriAsync(Uri uri) {
        try {
            RadioActivity act = (RadioActivity) activityRef.get();
            if (act == null || act.isClosing) {
                return;
            }
            act.handler.post(() -> startPlaybackUi(uri));
        } catch (Exception e) {
            RadioActivity act = (RadioActivity) activityRef.get();
            if (act != null) {
                act.postError(e);
            }
        }
    }

    /**
     * Checks the closing flag again because the screen may have been destroyed between posting and
     * running.
     */
    private void startPlaybackUi(Uri uri) {
        RadioActivity act = (RadioActivity) activityRef.get();
        if (act == null || act.isClosing) {
            return;
        }
        act.initPlayer(uri);
    }

    /**
     * The exception is dropped; the posted step only dismisses the loading dialog.
     */
    private void postError(Exception e) {
        if (handler != null) {
            handler.post(() -> onLoadError());
        }
    }

    private void postPlayerError(PlaybackException error) {
        handler.post(() -> onPlayerErrorUi(error));
    }

    /**
     * Nulling the field after dismissing makes repeated calls no-ops; an exception from dismiss is
     * ignored.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            }catch (Exception e) {}

        }
    }

    /**
     * Each element needs string fields "radio" and "url"; an element missing either throws
     * JSONException and only that element is skipped. For example,
     * [{"radio":"A","url":"u"},{"radio":"B"}] adds one station. New entries are appended to the
     * list initViews cleared, and the spinner setup is posted even when the array is null.
     */
    private void parseStations(JSONArray array) {
        try {
            RadioActivity act = (RadioActivity) activityRef.get();
            if (act == null || act.isClosing) {
                return;
            }

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject station = array.getJSONObject(i);
                        if (station == null) {
                            continue;
                        }
                        String radio = station.getString("radio");
                        String url = station.getString("url");
                        if (radio != null && url != null) {
                            RadioStation station2 = new RadioStation(radio, url);
                            act.stations.add(station2);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            act.handler.post(() -> setupStationList());
        } catch (Exception e) {
            RadioActivity act = (RadioActivity) activityRef.get();
            if (act != null) {
                act.postError(e);
            }
        }
    }

    private void setupStationList() {
        RadioActivity act = (RadioActivity) activityRef.get();
        if (act == null || act.isClosing) {
            return;
        }
        act.setupStationSpinner();
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so callbacks still queued or in flight see the screen as
        // closing and return.
        isClosing = true;

        stopProgressUpdates();
        dismissLoadingDialog();

        try {
            // keep the stream playing when the checkbox is checked
            if (dontAskAgainCheckBox == null || !dontAskAgainCheckBox.isChecked()) {
                releasePlayer();
            } else {
                // The player keeps running without a screen; initPlayer on the next screen
                // releases it before building a new one.
                keptPlayer = player;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            try {
                if (handler != null) {
                    // Drops every pending post, including progress ticks and queued playback
                    // updates; the null handler then tells later posters to stop.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            } catch (Exception e) {
            }

            playerListener = null;
            progressRunnable = null;

            if(stations != null) {
                synchronized (this) {
                    stations.clear();
                    stations = null;
                }
            }

            stationAdapter = null;


            // With the reference cleared, get returns null inside any Volley or player callback
            // still pending, so those callbacks return early.
            if (activityRef != null) {
                activityRef.clear();
                final WeakReference tempRef = activityRef;
                if (handler != null) {
                    handler.postDelayed(() -> {
                        try {
                            tempRef.clear();
                        } catch (Exception e) {
                        }
                    }, 500);
                }
                activityRef = null;
            }

        } catch (Exception e) {
        } finally {

            // In finally so the framework teardown runs even when the steps above throw.
            super.onDestroy();
        }
    }

    /**
     * Leaves the stream playing when the checkbox is checked, otherwise releases it, then moves to
     * the dashboard through the interstitial helper with a slide animation and releases the ad
     * factory last.
     */
    @Override
    public void onMyBackPressed() {

        try {
            if (dontAskAgainCheckBox == null || !dontAskAgainCheckBox.isChecked()) {
                releasePlayer();
            }
        } catch (Exception e) {
        }


        Intent i = new Intent(this, DashboardActivity.class);
        startActivityWithInterstitial(DashboardActivity.class, getInterstitialStep(), i);
        overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        try {
            if (adFactory != null) {
                adFactory.release();
            }
        } catch (Exception e) {
        }


    }

    /**
     * Applies the saved color to the root only when it is non-zero, then applies the screen-mode
     * background to the window's root view after it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root);
        int savedThemeColor = getSavedThemeColor();
        if (savedThemeColor != 0) {
            rootLayout.setBackgroundColor(savedThemeColor);
        }
        int mode = ThemeColors.getScreenMode(getSPUtil());
        View root = stationSpinner.getRootView();
        ThemeColors.applyViewBackground(mode, root);
    }

    /**
     * Each callback passes the gate in runOnActivity, posts to the main-looper handler, and passes
     * the gate again when the posted step runs, so nothing touches views after teardown.
     */
    private void createPlayerListener() {
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(final int playbackState) {
                postToActivity(RadioActivity.this, "onPlaybackStateChanged", act -> postPlaybackState(playbackState, act));
            }

            private void postPlaybackState(final int playbackState, RadioActivity act) {
                if (getHandler(act) == null) {
                    return;
                }
                getHandler(act).post(() -> handlePlaybackState(playbackState));
            }

            private void handlePlaybackState(int playbackState) {
                postToActivity(RadioActivity.this, "onPlaybackStateChanged_callback", act -> {
                    // 3 and 4 are ExoPlayer's ready and ended states: ready starts the progress
                    // display, ended shows the play icon and rewinds to the start.
                    if (playbackState == 3) {
                        onPlaybackReady(act);
                    } else if (playbackState == 4) {
                        act.setPlayPause(false);
                        if (getPlayer(act) != null) {
                            getPlayer(act).seekTo(0L);
                        }
                    }
                });
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                postToActivity(RadioActivity.this, "onPlayerError", act -> {
                    error.getMessage();
                    reportPlayerError(act, error);
                });
            }

            @Override
            public void onPlayWhenReadyChanged(final boolean playWhenReady, final int playbackState) {
                postToActivity(RadioActivity.this, "onPlayWhenReadyChanged", act -> postPlayWhenReady(playWhenReady, act));
            }

            private void postPlayWhenReady(final boolean playWhenReady, RadioActivity act) {
                if (getHandler(act) == null) {
                    return;
                }
                getHandler(act).post(() -> handlePlayWhenReady(playWhenReady));
            }

            // Only the icon and the progress loop follow the player here; isPlaying is written by
            // setPlayPause, not by this callback.
            private void handlePlayWhenReady(boolean playWhenReady) {
                postToActivity(RadioActivity.this, "onPlayWhenReadyChanged_callback", act -> {
                    if (playWhenReady) {
                        onPlaybackReady(act);
                        if (getPlayPauseButton(act) != null) {
                            getPlayPauseButton(act).setImageResource(android.R.drawable.ic_media_pause);
                        }
                    } else {
                        if (getPlayPauseButton(act) != null) {
                            getPlayPauseButton(act).setImageResource(android.R.drawable.ic_media_play);
                        }
                        stopProgressFor(act);
                    }
                });
            }
        };
    }

    /**
     * An adapter is built only when stations were loaded, but the selection listener and the
     * restored selection are set either way.
     */
    private void setupStationSpinner() {
        if (stations != null && stations.size() > 0) {
            stationAdapter = new ArrayAdapter(this, R.layout.spinner_item, stations) {
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setGravity(Gravity.CENTER);
                    return view;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setGravity(Gravity.CENTER);
                    // setTextSize with a bare float uses scaled pixels, so this is 17sp and
                    // follows the user's font size.
                    textView.setTextSize(17.0f);
                    return view;
                }
            };
            stationSpinner.setAdapter(stationAdapter);
            stationAdapter.notifyDataSetChanged();
        }

        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView adapterView) {
            }

            // Each selection goes through selectStation, which releases the current player and
            // prepares the chosen stream.
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                onStationSelected(RadioActivity.this, i);
            }
        });
        // A saved index outside the list falls back to the first station; for example, a saved 5
        // with three stations selects 0.
        int lastStationIndex = getSPUtil().getInt("RADIO_LAST_STATION_INDEX", 0);
        try {
            if (lastStationIndex > -1 && stations != null && lastStationIndex < stations.size()) {
                stationSpinner.setSelection(lastStationIndex);
            } else {
                stationSpinner.setSelection(0);
            }
        }catch (Exception e) {
        }

    }

    /**
     * Releases the old stream first so only one station plays, stores the index for the next
     * visit, and builds a new player only when a connection is available.
     */
    private void selectStation(int index) {
        if (stations == null || index >= stations.size()) {
            return;
        }

        releasePlayer();
        String streamUrl = ((RadioStation) stations.get(index)).getUrl();
        stationName = ((RadioStation) stations.get(index)).getName();
        getSPUtil().putInt("RADIO_LAST_STATION_INDEX", index);

        if (NetworkChecker.hasInternetConnection(this)) {
            // The player was just released, so this only resets the seek bar to 0.
            updateProgress();
            setupPlayPauseButton();
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            // The new stream is prepared paused; playback starts only when the user presses play.
            isPlaying = false;
            playUriAsync(Uri.parse(streamUrl));
        }

    }

    /**
     * The device language is narrowed to pt, es or en, falling back to en, and used only as the
     * default for the stored "userlanguage" preference, which wins when present. A French device
     * with no stored preference gets "en" and, outside the Catholic edition, "radios-en.json".
     */
    private void loadRadiosForLanguage() {
        try {
            WeakReference ref = this.activityRef;
            if (ref == null) {
                return;
            }
            RadioActivity act = (RadioActivity) ref.get();
            if (act == null || act.isClosing) {
                return;
            }

            String locale = Locale.getDefault().getLanguage();
            switch (locale) {
                case "pt":
                case "es":
                case "en":
                    break;
                default:
                    locale = "en";
            }

            String fileName = act.getRadiosFileName(act.getSPUtil().getString("userlanguage", locale));
            if (act.handler == null) {
                return;
            }
            // Loading runs on a later main-looper turn, after onCreate has returned.
            act.handler.post(() -> loadRadios(fileName));
        } catch (Exception e) {
            try {
                WeakReference ref = this.activityRef;
                if (ref != null) {
                    RadioActivity act = (RadioActivity) ref.get();
                    if (act != null && !act.isClosing) {
                        act.postError(e);
                    }
                }
            }catch (Exception e2) {
            }

        }
    }

    /**
     * The Catholic edition reads its own set of files; any code other than pt or es gets the
     * English file, e.g. "es" outside that edition gives "radios-es.json".
     */
    private String getRadiosFileName(String locale) {
        if (LocaleUtils.isCatholicEdition(this)) {
            switch (locale) {
                case "pt":
                    return "radios-catolicos-pt.json";
                case "es":
                    return "radios-catolicos-es.json";
                default:
                    return "radios-catolicos-en.json";
            }
        }
        switch (locale) {
            case "pt":
                return "radios-pt.json";
            case "es":
                return "radios-es.json";
            default:
                return "radios-en.json";
        }
    }

    /**
     * Without a connection this shows the enable-internet dialog and makes no request; nothing
     * here retries later.
     */
    private void loadRadios(String fileName) {
        if (activityRef == null) {
            return;
        }
        RadioActivity act = (RadioActivity) activityRef.get();
        if (act == null || act.isClosing) {
            return;
        }

        if (!NetworkChecker.hasInternetConnection(act)) {
            String message = act.getString(R.string.attention);
            ConfigDialogs.showEnableInternetConfig(act,  act.getSavedThemeColor(), message, true);
            return;
        }


        act.requestRadios(fileName);
    }

    /**
     * Shows a non-cancelable loading dialog, builds the address from the stored server base (or
     * the bundled default), the remote_config string, "/remote-config/" and the file name, then
     * queues a Volley array request. Success dismisses the dialog and parses the stations; an
     * error only logs and dismisses it, leaving the spinner empty.
     */
    public void requestRadios(String filename) {
        loadingDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .build();

        loadingDialog.show();
        String remoteConfigsUrl = getSPUtil().getString("server_base_url" , getString(R.string.url_base)) + getString(R.string.remote_config) + "/remote-config/" + filename;
        // The assembled address goes through ResourceUtils before use, and the request uses the
        // returned string.
        String jsonUrl = ResourceUtils.getStringFromResourceName(this, remoteConfigsUrl, "UTF-8");

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(jsonUrl, new Response.Listener() {
            public void handleResponse(JSONArray response) {
                RadioActivity act = (RadioActivity) RadioActivity.getActivityRef(RadioActivity.this).get();
                if (act == null || RadioActivity.isActivityClosing(act)) {
                    return;
                }
                RadioActivity.dismissLoadingDialogFor(act);
                RadioActivity.addParsedStations(act, response);
            }

            // The listener is declared without a type argument, so Volley's callback receives
            // Object and casts it to the array.
            public void onResponse(Object obj) {
                handleResponse((JSONArray) obj);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                RadioActivity act = (RadioActivity) RadioActivity.getActivityRef(RadioActivity.this).get();
                if (act == null || RadioActivity.isActivityClosing(act)) {
                    return;
                }
                VolleyLog.d("RadioActivity", "Error: " + error.getMessage());
                RadioActivity.dismissLoadingDialogFor(act);
            }
        });
        VolleyManager.getInstance(this).
                addToRequestQueue(this, jsonArrayReq);
    }

    private void setupViews() {
        setupPlayPauseButton();
        setupSeekBar();
        setupTimeViews();
    }

    /**
     * Looked up again on each call, so the click handler is rebound whenever setupViews or
     * selectStation run.
     */
    private void setupPlayPauseButton() {
        playPauseButton = (ImageButton) findViewById(R.id.radio_play_pause_button);
        playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(v -> onPlayPauseClicked(v));
    }

    /**
     * While the warning preference is true (the default) the toggle happens only from the dialog's
     * positive button; once it is false the click toggles directly.
     */
    private void onPlayPauseClicked(View v) {
        if (getSPUtil().getBoolean("SHOW_INTERNET_DATA_CONSUMING_RADIO", true)) {
            showDataConsumingDialog(this,
                    "SHOW_INTERNET_DATA_CONSUMING_RADIO",
                    getString(R.string.warning),
                    getString(R.string.data_usage_warning),
                    getString(R.string.dont_ask_again),
                    getString(R.string.ok),
                    getString(R.string.cancel));
        } else {
            setPlayPause(!isPlaying);
        }
    }

    /**
     * Progress is in seconds and seeking in milliseconds, so a drag to 90 seeks to 90000 ms. Max
     * stays 0 until the player reports a positive duration, which a live stream may never do.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.radio_seek_bar);
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && getPlayer(RadioActivity.this) != null) {
                    getPlayer(RadioActivity.this).seekTo(progress * 1000L);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setMax(0);
        if (player != null) {
            long duration = player.getDuration();
            if (duration > 0L) {
                seekBar.setMax((int) duration / 1000);
            }
        }
    }

    private void setupTimeViews() {
        currentTimeView = (TextView) findViewById(R.id.radio_current_time);
        durationView = (TextView) findViewById(R.id.radio_duration);
    }

    /**
     * Removes any earlier tick first so only one loop runs. Each tick reschedules itself one
     * second later while a player exists and isPlaying is true, and stops rescheduling otherwise.
     * A position of 75500 ms sets progress 75 and shows "01:15".
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            public void run() {
                postToActivity(RadioActivity.this, "progressUpdate", act -> updateFor(act));
            }

            private void updateFor(RadioActivity act) {
                if (getPlayer(act) == null || !isPlaying(act)) {
                    return;
                }
                try {
                    long duration = getPlayer(act).getDuration();
                    if (duration > 0L && getSeekBar(act) != null && getCurrentTimeView(act) != null && getDurationView(act) != null) {
                        getSeekBar(act).setMax((int) duration / 1000);
                        int currentPosition = (int) getPlayer(act).getCurrentPosition();
                        getSeekBar(act).setProgress(currentPosition / 1000);
                        getCurrentTimeView(act).setText(formatTimeFor(act, currentPosition));
                        getDurationView(act).setText(formatTimeFor(act, (int) duration));
                    }
                    if (getHandler(act) != null) {
                        getHandler(act).postDelayed(this, 1000L);
                    }
                } catch (Exception e) {
                }
            }
        };
        if (handler != null) {
            handler.post(progressRunnable);
        }
    }

    private void stopProgressUpdates() {
        if (progressRunnable != null && handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * A player parked by a closed screen is released first so two streams never play together; the
     * listener is attached before prepare so early state changes reach it, and setupViews then
     * sizes the seek bar from the new player.
     */
    private void initPlayer(Uri streamUri) {
        try {
            if (keptPlayer != null) {
                keptPlayer.release();
                keptPlayer = null;
            }
            player = new ExoPlayer.Builder(this).build();
            MediaItem mediaItem = MediaItem.fromUri(streamUri);
            player.addListener(playerListener);
            player.setMediaItem(mediaItem);
            player.prepare();
            setupViews();
        } catch (Exception e) {
            postError(e);
        }
    }

    /**
     * Progress ticks stop and the listener is removed before stop, so stopping does not post
     * callbacks into the screen.
     */
    private void releasePlayer() {
        if (player != null) {
            stopProgressUpdates();
            player.removeListener(playerListener);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Labels are filled only for a positive duration, but the loop starts whenever a player
     * exists, and each tick checks the duration again.
     */
    private void updateProgress() {
        if (seekBar == null || isClosing) {
            return;
        }

        seekBar.setProgress(0);

        if (player != null) {
            long duration = player.getDuration();
            if (duration > 0) {
                seekBar.setMax((int) duration / 1000);
                currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                durationView.setText(formatTime((int) duration));
            }
            startProgressUpdates();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, adding an hour field only when one is
     * reached: 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    private String formatTime(int milliseconds) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        final String STR_FORMAT_TIME = "%02d:%02d";
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int hours = milliseconds / (1000 * 60 * 60);
        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format(STR_FORMAT_TIME, minutes, seconds).toString();
        }
    }



    /**
     * The requested state is stored even without a player. A null player is treated as a missing
     * connection, because selectStation builds one only when a connection is available, so the
     * enable-internet dialog is shown instead.
     */
    public void setPlayPause(boolean playWhenReady) {
        if (isClosing) {
            return;
        }
        isPlaying = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
            if (!playWhenReady) {
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                stopProgressUpdates();
            } else {
                updateProgress();
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            }
            return;
        }else {


            String message = getString(R.string.attention);
            ConfigDialogs.showEnableInternetConfig(this,  getSavedThemeColor(), message, true);

        }
    }

    /**
     * Package-level static accessors; listener, runnable and Volley callbacks use them on the
     * activity they obtained from the weak reference instead of touching fields of the enclosing
     * instance.
     */
    static ImageButton getPlayPauseButton(RadioActivity act) {
        return act.playPauseButton;
    }

    static ExoPlayer getPlayer(RadioActivity act) {
        return act.player;
    }

    static boolean isActivityClosing(RadioActivity act) {
        return act.isClosing;
    }

    static boolean isPlaying(RadioActivity act) {
        return act.isPlaying;
    }

    static Handler getHandler(RadioActivity act) {
        return act.handler;
    }

    static SeekBar getSeekBar(RadioActivity act) {
        return act.seekBar;
    }

    static TextView getCurrentTimeView(RadioActivity act) {
        return act.currentTimeView;
    }

    static TextView getDurationView(RadioActivity act) {
        return act.durationView;
    }

    static WeakReference getActivityRef(RadioActivity act) {
        return act.activityRef;
    }

    static void postToActivity(RadioActivity act, String tag, ActivityCallback callback) {
        act.runOnActivity(tag, callback);
    }

    static void reportPlayerError(RadioActivity act, PlaybackException error) {
        act.postPlayerError(error);
    }

    static void onStationSelected(RadioActivity act, int position) {
        act.selectStation(position);
    }

    static void dismissLoadingDialogFor(RadioActivity act) {
        act.dismissLoadingDialog();
    }

    static void addParsedStations(RadioActivity act, JSONArray array) {
        act.parseStations(array);
    }

    static void onPlaybackReady(RadioActivity act) {
        act.updateProgress();
    }

    static void stopProgressFor(RadioActivity act) {
        act.stopProgressUpdates();
    }

    static String formatTimeFor(RadioActivity act, int milliseconds) {
        return act.formatTime(milliseconds);
    }

    /**
     * Does nothing for a finishing or destroyed activity or when the stored flag is false. The
     * negative button and a cancel only close the dialog; only the positive button toggles
     * playback.
     */
    public void showDataConsumingDialog(Activity activity, String preferenceKey, String titleText, String messageText, String dontAskAgainLabel, String positiveButtonText, String negativeButtonText) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        boolean shouldShowDialog = preferenceStore.getBoolean(preferenceKey, true);

        if (shouldShowDialog) {

            final ChoiceDialogBuilder dialogBuilder = new ChoiceDialogBuilder(activity, 5, false);

            final CheckBox dontShowMeCheckBox = dialogBuilder.getCheckBox();
            dontShowMeCheckBox.setText(dontAskAgainLabel);

            dialogBuilder.setTitle(titleText);
            dialogBuilder.setMessage(messageText);

            View negativeButton = dialogBuilder.getNegativeButton(negativeButtonText);
            if (negativeButton != null) {
                negativeButton.setEnabled(true);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(v -> {
                    try {
                        if (dialogBuilder.isShowing()) {
                            dialogBuilder.dismiss();
                        }
                    }catch (Exception e) {}

                });

            }

            dialogBuilder.getPositiveButton(positiveButtonText).setOnClickListener(v -> onDontAskAgainConfirmed(dontShowMeCheckBox, preferenceStore, preferenceKey, dialogBuilder, v));

            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(dialog -> {});

            dialogBuilder.show();
        }
    }

    /**
     * A checked box stores false under the key so the warning is not shown again; an unchecked box
     * leaves the preference unchanged. Playback is toggled before the dialog is closed.
     */
    private void onDontAskAgainConfirmed(CheckBox checkBox, PreferenceStore preferenceStore, String preferenceKey, ChoiceDialogBuilder dialogBuilder, View view) {
        if (checkBox.isChecked()) {
            preferenceStore.putBoolean(preferenceKey, !checkBox.isChecked());
        }

        setPlayPause(!isPlaying);

        if (dialogBuilder.isShowing()) {
            dialogBuilder.dismiss();
        }

    }
}
