/*
 * Plays internet radio streams on one Android screen. onCreate picks a station list file from the
 * stored user language (pt, en or es; anything else falls back to en). If the device is connected,
 * loadStations fetches that JSON array over Volley, fills the stations list and the spinner, then
 * restores the last chosen index. Choosing a station releases any current player and startPlayback
 * prepares a new ExoPlayer for its URL; the play button toggles playback through setPlaying,
 * sometimes after a data-usage dialog. A main-looper Handler refreshes the seek bar and time
 * labels each second while isPlaying is true, and onBackPressed and onDestroy release the static
 * player unless the keep-radio-on checkbox is ticked.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.async.DatabaseLoadTask;
import br.com.peldafen.bibliasagrada.feminina.async.RequestQueueHolder;
import br.com.peldafen.bibliasagrada.feminina.model.RadioStation;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.widget.AlertDialogBuilder;

import dmax.dialog.SpotsDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends BaseActivity {

    /**
     * Tag for every Log.i call in this class, including those in the player listener below.
     */
    final static private String logTag = "MainActivity";

    /**
     * Static, so the player can outlive one activity instance. It is released and nulled on each
     * station change, and on back or destroy when keep-on is unchecked; otherwise it keeps
     * playing.
     */
    public static ExoPlayer player;
    /**
     * Filled by the network response. Teardown sets it to null, after which a late response
     * returns early.
     */
    public List<RadioStation> stations;
    private ArrayAdapter<CharSequence> stationAdapter;
    private Spinner stationSpinner;
    private ImageButton playButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView endTimeView;
    private CheckBox keepOnCheckBox;
    private int themeColor;
    private String stationName;
    private String lastStationUrl;
    /**
     * Created lazily on the main looper by startProgressUpdates; its pending callbacks are removed
     * on back and on destroy.
     */
    private Handler progressHandler;
    private List<RadioStation> pendingStations = new ArrayList<>();
    /**
     * Set by loadStations and cleared by dismissLoadingDialog.
     */
    private AlertDialog loadingDialog;
    /**
     * Drives the play/pause icon and also gates the once-per-second progress loop.
     */
    private boolean isPlaying = false;

    /**
     * Attached to each new player in startPlayback and removed in onDestroy. Only
     * onPlayerStateChanged changes any state; the other callbacks log or do nothing.
     */
    private Player.Listener playerListener = new Player.Listener() {
        public void logTimelineChanged(Timeline timeline, Object manifest) {
            Log.i(logTag, "onTimelineChanged");
        }

        public void logPositionDiscontinuity() {
            Log.i(logTag, "onPositionDiscontinuity");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(logTag, "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Called when the state changes. States are STATE_IDLE, STATE_BUFFERING, STATE_READY and STATE_ENDED.
            StringBuilder text = new StringBuilder();
            text.append("onPlayerStateChanged: ");
            text.append("playWhenReady = ").append(String.valueOf(playWhenReady));
            text.append(" playbackState = ").append(playbackState);
            Log.i(logTag, text.toString());

            // On STATE_ENDED the stream is marked stopped and rewound to 0, so the next press
            // replays from the start. On STATE_READY the progress loop starts, but that loop only
            // keeps running while isPlaying is true.
            switch (playbackState) {
                case Player.STATE_ENDED:
                    Log.i(logTag, "Playback ended!");
                    setPlaying(false);
                    player.seekTo(0);
                    break;
                case Player.STATE_READY:
                    Log.i(logTag, "ExoPlayer ready! pos: " + player.getCurrentPosition()
                            + " max: " + formatTime((int) player.getDuration()));
                    startProgressUpdates();
                    break;
                case Player.STATE_BUFFERING:
                    Log.i(logTag, "Playback buffering!");
                    break;
                case Player.STATE_IDLE:
                    Log.i(logTag, "ExoPlayer idle!");
                    break;
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // Called when the available or selected tracks for the renderers change.
            Log.i(logTag, "onTracksChanged");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }
    };

    /**
     * Can be called more than once: after a successful dismiss the field is null, so later calls
     * do nothing. An exception from dismiss is swallowed and leaves the field set.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Runs from onCreate and again after each startPlayback, so the seek bar max picks up the new
     * player's duration.
     */
    private void setupViews() {
        setupPlayButton();
        setupProgressBar();
        setupTimeViews();
    }

    /**
     * Calling this again replaces the click listener. The warning path and the direct path both
     * end in setPlaying(!isPlaying).
     */
    private void setupPlayButton() {
        this.playButton = findViewById(R.id.btnPlay);
        this.playButton.requestFocus();
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The key defaults to true, so the dialog appears until the user ticks its
                // checkbox and confirms.
                if (getPreferenceStore().getBoolean("SHOW_INTERNET_DATA_CONSUMING_RADIO", true)) {
                    showDataWarning(RadioActivity.this,
                            "SHOW_INTERNET_DATA_CONSUMING_RADIO",
                            getString(R.string.warning),
                            getString(R.string.data_consuming_msg),
                            getString(R.string.data_consuming_checkbox_msg),
                            getString(R.string.ok),
                            getString(R.string.cancel));
                } else {
                    setPlaying(!isPlaying);
                }
            }
        });
    }

    /**
     * The bar counts whole seconds. Dragging to progress 95, for example, seeks to 95 * 1000 =
     * 95000 ms.
     */
    private void setupProgressBar() {
        this.progressBar = findViewById(R.id.mediacontroller_progress);
        this.progressBar.requestFocus();
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean isTouch) {
                // setProgress calls from the refresh loop arrive with isTouch false, so they do
                // not seek the player back to where it already is.
                if (!isTouch)
                    return ;
                player.seekTo(progress * 1000);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        // Max starts at 0 and is only set from the duration when a player exists. The cast happens
        // before the division by 1000.
        this.progressBar.setMax(0);
        if (player != null)
            this.progressBar.setMax((int) player.getDuration() / 1000);
    }

    private void setupTimeViews() {
        currentTimeView = findViewById(R.id.time_current);
        endTimeView = findViewById(R.id.player_end_time);
    }

    /**
     * Creates a fresh player for the URI and stores it in the static field. It attaches the
     * listener and prepares a progressive source over a default data source with its own user
     * agent. Sound does not start until setPlaying(true) sets playWhenReady.
     */
    private void startPlayback(Uri uri) {

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(this).build();

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "exoplayer2example"), null);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));

        player.addListener(playerListener);
        player.prepare(audioSource);

        // Rebinds the button, bar and labels so they act on the player just built.
        setupViews();
    }

    /**
     * Resets the bar to 0. With a player, it fills both labels once and posts a runnable that
     * reschedules itself every 1000 ms. The runnable stops on its own as soon as the player is
     * null or isPlaying is false.
     */
    private void startProgressUpdates() {
        this.progressBar.setProgress(0);
        if (player != null) {
            this.progressBar.setMax((int) player.getDuration() / 1000);
            currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
            endTimeView.setText(formatTime((int) player.getDuration()));
            if (progressHandler == null) {
                progressHandler = new Handler(Looper.getMainLooper());
            }
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null && isPlaying) {
                        progressBar.setMax((int) player.getDuration() / 1000);
                        // The cast comes before the division, so milliseconds become whole
                        // seconds: for example, 125400 ms becomes 125.
                        int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                        progressBar.setProgress(mCurrentPosition);
                        currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                        endTimeView.setText(formatTime((int) player.getDuration()));
                        progressHandler.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    /**
     * Reads the SHOW_ADS preference, which defaults to true.
     */
    private boolean shouldShowAds() {
        PreferenceStore prefs = getPreferenceStore();
        return prefs.getBoolean("SHOW_ADS", true);
    }

    // Format time to hh:mm:ss
    private String formatTime(int timeMs) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());

        // For example, 3725000 ms gives totalSeconds 3725, seconds 5, minutes 2 and hours 1, so
        // "1:02:05". 65000 ms has 0 hours, so it takes the short form "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        builder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Shows a non-cancelable loading dialog and builds the endpoint from the server_base_url
     * preference (defaulting to a string resource), the company folder, "/remote-config/" and
     * fileName, passed through LocaleSwitcher.buildUrl. It then queues a JSON array request whose
     * success and error paths both dismiss the dialog.
     */
    public void loadStations(String fileName) {

        loadingDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        String endpointUrl = LocaleSwitcher.buildUrl(
                this,
                getAppPreferences().getString("server_base_url", getString(R.string.base_url_server))
                        + getString(R.string.company_url_folder) + "/remote-config/" + fileName,
                "UTF-8");

        // Volley delivers both listeners on the main thread, which is why they touch views
        // directly.
        JsonArrayRequest req = new JsonArrayRequest(endpointUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        dismissLoadingDialog();

                        // A null list means teardown already happened, so the response is dropped.
                        if (stations == null)
                            return;

                        // Each element needs string keys "radio" and "url". An element missing
                        // either key throws JSONException, which is printed; that element is
                        // skipped and the rest are still added.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                if (obj != null) {
                                    String radioName = obj.getString("radio");
                                    String radioUrl = obj.getString("url");
                                    if (radioName != null && radioUrl != null) {
                                        RadioStation station = new RadioStation(radioName, radioUrl);
                                        stations.add(station);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is only built when at least one station arrived. The raw
                        // List cast lets RadioStation objects back an adapter typed for
                        // CharSequence, and ArrayAdapter shows each item through its toString().
                        if (stations != null && stations.size() > 0)
                        {
                        stationAdapter = new ArrayAdapter<CharSequence>(RadioActivity.this,
                                R.layout.support_simple_spinner_dropdown_item, (List)stations) {
                            @Override
                            public View getDropDownView(int position, View convertView,
                                                        ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView)view;
                                // Dropdown rows are centred. getView below also centres the closed
                                // spinner's text and sets it to 17 sp.
                                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                return view;
                            }
                            @Override
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                tv.setTextSize(17f);
                                return view;
                            }
                        };
                            stationSpinner.setAdapter(stationAdapter);
                            stationAdapter.notifyDataSetChanged();
                    }
                        // The listener is attached even when no adapter was set.
                        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                getThemeColor();

                                if (stations!=null){

                                    stations.get(position).getTitle();
                                    String currentStationUrl =  stations.get(position).getUrl();

                                    // The old stream is stopped and released before a new player
                                    // is built, so only one station plays at a time.
                                    if (player != null) {
                                        player.stop();
                                        player.release();
                                        player = null;
                                    }

                                    stationName = stations.get(position).getName();

                                    // The saved index is read back below when the list next loads.
                                    getPreferenceStore().putInt("RADIO_LAST_STATION_INDEX", position);

                                    // When offline, the old player is already gone and no new one
                                    // is made, so a later play press only shows the alert in
                                    // setPlaying.
                                    if (NetworkUtils.isConnected(RadioActivity.this)) {

                                        // Here the player was just released, so this call only
                                        // resets the bar to 0.
                                        startProgressUpdates();
                                        setupPlayButton();
                                        playButton.setImageResource(android.R.drawable.ic_media_play);
                                        // A newly chosen station waits in the paused state until
                                        // the user presses play.
                                        isPlaying = false;
                                        startPlayback(Uri.parse(currentStationUrl));
                                    }
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });

                        // Restores the saved index if it lies within the list; otherwise it
                        // selects 0. The selection fires onItemSelected, which prepares that
                        // station's player. Any exception from setSelection is ignored.
                        int stationIndex = getPreferenceStore().getInt("RADIO_LAST_STATION_INDEX", 0);
                        try {
                            if (stationIndex > -1 && stations != null && stationIndex < stations.size()) {
                                stationSpinner.setSelection(stationIndex); //defines the selected item in the spinner
                            }
                            else {
                                stationSpinner.setSelection(0);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("RadioActivity", "Error: " + error.getMessage());
                dismissLoadingDialog();
            }
        });

        new RequestQueueHolder();
        // The request goes on the shared queue returned by getInstance.
        RequestQueueHolder.getInstance(this).addToRequestQueue(RadioActivity.this, req);
    }

    /**
     * Sets the flag first, because the progress loop started below checks it. With a player, it
     * updates playWhenReady and swaps the icon. Without one (offline, or before any station is
     * prepared), the flag still changes but only an attention alert is shown.
     */
    public void setPlaying(boolean playing)
    {
        this.isPlaying = playing;

        if (player != null) {
            player.setPlayWhenReady(playing);

            if (!isPlaying) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                startProgressUpdates();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
        else {
            String attention = getString(R.string.attention);
            DialogUtils.showAlert(RadioActivity.this, getThemeColor(), attention, true);
        }
    }

    //Show a warning for data usage
    public void showDataWarning(Activity activity,
                                final String preferenceKey,
                                String title,
                                String message,
                                String installWarningMessage,
                                String yesButtonMessage,
                                String noButtonMessage) {

        // Reads the key again from a new store on the given activity. When it is false nothing is
        // shown and playback is not toggled here.
        final PreferenceStore preferences = new PreferenceStore(activity);
        boolean willShowWarning = preferences.getBoolean(preferenceKey, true);

        if (willShowWarning) {

            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 5, false);
            final CheckBox showCheckBox = builder.getCheckBox();
            showCheckBox.setText(installWarningMessage);
            builder.setTitle(title);
            builder.setMessage(message);

            // Cancel only closes the dialog; the play state is unchanged.
            builder.addNegativeButton(noButtonMessage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (builder.isShowing()) {
                        builder.dismiss();
                    }

                }
            });

            builder.addPositiveButton(yesButtonMessage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A ticked checkbox stores false, so later clicks skip the dialog and toggle
                    // directly. An unticked one leaves the key alone. Either way, playback is
                    // toggled.
                    if (showCheckBox.isChecked()) {
                        preferences.putBoolean(preferenceKey, !showCheckBox.isChecked());
                    }
                    setPlaying(!isPlaying);

                    if (builder.isShowing()) {
                        builder.dismiss();
                    }

                }
            });

            builder.show();

        }
    }
    /**
     * Opens the dashboard with a slide animation and starts a DatabaseLoadTask. If keep-on is
     * unticked, it also stops and releases the player, removes pending progress callbacks and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        ActivityNavigator.open(RadioActivity.this,DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        net.sjava.advancedasynctask.c.b(new DatabaseLoadTask(this), new String[]{""});

        // The checkbox is looked up again if the field was never set.
        if (keepOnCheckBox == null)
            keepOnCheckBox = findViewById(R.id.keep_radio_on);

        try {

            if (keepOnCheckBox != null && keepOnCheckBox.isChecked() == false) {

                if (player != null)
                    player.stop();

                isPlaying = !isPlaying;

                if (player != null)
                    player.setPlayWhenReady(isPlaying);

                if (player!=null)
                    player.release();

                // Clearing the static field makes later player checks, here and in onDestroy, skip
                // the player.
                player = null;

                if (progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);

                if (progressBar != null)
                    progressBar = null;

                // Stations is nulled after finish, so a response that arrives later returns early.
                this.finish();

                if (stations != null)
                    stations = null;
            }

        } catch (Exception e) {
            //
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);

        DisplayUtils.setup(this);

        this.setupViews();

        this.setupPlayButton();
        this.setupProgressBar();
        this.setupTimeViews();

        // Its state decides whether back and destroy release the player.
        keepOnCheckBox = findViewById(R.id.keep_radio_on);
        TextView keepOnLabel = findViewById(R.id.keep_radio_on_label);
        keepOnLabel.setText(getString(R.string.keep_radio_on));

        themeColor = getThemeColor();

        stationSpinner = (Spinner)findViewById(R.id.spRadioStations);

        // Each creation starts with a fresh empty list that the response appends to.
        stations = null;
        stations = new ArrayList<RadioStation>();

        String defaultUserLanguage;
        // The device language only supplies the default for the "userlanguage" preference. A
        // device set to "fr", for example, maps to "en", and with no stored preference that loads
        // radios-en.json.
        String lang = Locale.getDefault().getLanguage();
        switch (lang) {
            case "pt":
                defaultUserLanguage = "pt";
                break;
            case "en":
                defaultUserLanguage = "en";
                break;
            case "es":
                defaultUserLanguage = "es";
                break;
            default:
                defaultUserLanguage = "en";
                break;
        }

        String radioStationsApi;

        PreferenceStore prefs = getPreferenceStore();
        String userLanguage = prefs.getString("userlanguage", defaultUserLanguage);

        try {
            switch (userLanguage) {
                case "pt":
                    radioStationsApi = "radios-pt.json";
                    break;
                case "en":
                    radioStationsApi = "radios-en.json";
                    break;
                case "es":
                    radioStationsApi = "radios-es.json";
                    break;
                default:
                    radioStationsApi = "radios-en.json";
                    break;
            }

            // When offline, an alert is shown and no request is sent, so the spinner stays empty.
            if (!NetworkUtils.isConnected(this)) {

                String attention = getString(R.string.attention);

                DialogUtils.showAlert(this, getThemeColor(), attention, true);

            } else
                loadStations(radioStationsApi);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are loaded with the current theme colour.
        final AdManager ad = new AdManager(this);
        ad.loadAds(getThemeColor());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity window.
        dismissLoadingDialog();

        try {

            // This path runs only with keep-on unticked and mirrors the back-press teardown: it
            // stops, releases and nulls the player, clears callbacks and finishes.
            if (keepOnCheckBox != null && !keepOnCheckBox.isChecked()) {

                progressBar.setMax(0);

                if (player != null)
                    player.stop();

                isPlaying = !isPlaying;

                if (player != null)
                    player.setPlayWhenReady(isPlaying);

                if (!isPlaying) {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    startProgressUpdates();
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                }

                if (player!=null)
                    player.release();

                player = null;

                if (progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);

                if (progressBar != null)
                    progressBar = null;

                this.finish();
            }
            // These steps run whether or not keep-on is ticked. A kept player survives in the
            // static field, but it no longer calls this instance's listener and no refresh
            // runnable stays queued.
            if (progressHandler != null)
                progressHandler.removeCallbacksAndMessages(null);
            if (player != null)
                player.removeListener(playerListener);
            if (stations != null)
                stations = null;
        } catch (Exception e) {
            //
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title bar gets the theme colour only when getThemeColor returns a nonzero value.
        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.radioTitleLayout);
        int titleLayoutColor = getThemeColor();
        if (titleLayoutColor != 0)
            titleLayout.setBackgroundColor(titleLayoutColor);

        // The spinner's root view stands for the whole screen, so the stored theme is applied
        // across the layout.
        ThemeHelper.applyTheme(ThemeHelper.readTheme(getPreferenceStore()), stationSpinner.getRootView());
    }
}
