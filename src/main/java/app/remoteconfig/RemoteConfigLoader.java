/*
 * Pulls per-app settings from JSON files on a remote server and saves them into a shared
 * preference store for the rest of the app to read. Each public fetch method builds a URL from the
 * stored server base (falling back to a string resource), a second resource and a fixed
 * "/remote-config/" file name, then queues a Volley JsonArrayRequest and returns at once, so
 * results arrive later in the listener. Most listeners walk the returned array and, for each
 * object, read the value keyed by this app's package name, turning "on"/"off" into a boolean,
 * parsing an integer or copying the text. One lazily created store is shared by every method, so a
 * base URL saved by fetchServerBaseUrl changes the host used by fetches queued after it. Failures
 * at any step are swallowed or logged, leaving earlier stored values in place, and
 * loadTranslations works without the network.
 */
package app.remoteconfig;

import android.app.Activity;

import app.download.VolleyManager;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.FallbackQuizLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides the preference store; the methods interact only through values left in
 * that store, chiefly the server base URL that every fetch reads when it builds its request.
 */
public class RemoteConfigLoader {
    /**
     * Created on first use from whichever Activity is passed first, then reused for all later
     * calls and callbacks, even when a different Activity is passed in.
     */
    private PreferenceStore prefs;

    /**
     * Listeners call this again at response time instead of holding a local reference; after the
     * first call it returns the same instance, so callers and callbacks write to one store.
     */
    private PreferenceStore getOrCreatePrefs(Activity activity) {
        if(prefs == null) {prefs = new PreferenceStore(activity);}
        return prefs;
    }

    /**
     * Fetches a frequency string for this package, stores it, and zeroes both banner counters
     * whenever the new string differs from the stored one.
     */
    public void fetchAdsFrequency(Activity act) {
        try {
            // The saved base wins over the resource default; until fetchServerBaseUrl has stored
            // one, the resource value is used.
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            // Pieces are joined with no separator added, so the base and the subdomain resource
            // must carry their own slashes: base B and subdomain S give
            // BS/remote-config/adsFreq.json.
            String URL_JSONA_ADSFREQ = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/adsFreq.json");
            // A GET request for a JSON array; a body that is not a JSON array is routed to the
            // error listener instead of onResponse.
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_ADSFREQ,
                    new Response.Listener<JSONArray>() {
                        // Runs after the request completes, later than the return of
                        // fetchAdsFrequency; an empty array runs no iterations and stores nothing.
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            // Read once per response; each array element is looked up by this key,
                            // so an element without this package throws JSONException and is
                            // skipped by the catch below.
                            String packageName = act.getPackageName();
                            // Elements are processed in order and each match overwrites the last,
                            // so with two matching elements the later one decides the stored
                            // value.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    if (entry != null) {
                                        String frequency = entry.getString(packageName);
                                        // The stored value defaults to "F=1;A=1" when none is
                                        // saved: a first response of "F=1;A=1" leaves the counters
                                        // alone, while "F=2;A=1" zeroes them.
                                        if (!getOrCreatePrefs(act).getString("AD_COMPANIES_FREQUENCY", "F=1;A=1").equals(frequency)) {
                                            // reset counter only if AD_COMPANIES_FREQUENCY changes
                                            getOrCreatePrefs(act).putInt("ADMOB_BANNER_COUNT", 0);
                                            getOrCreatePrefs(act).putInt("PANGLE_BANNER_COUNT", 0);
                                        }
                                        // Written on every match, so an equal value is rewritten
                                        // unchanged; the comparison above governs only the counter
                                        // reset.
                                        getOrCreatePrefs(act).putString("AD_COMPANIES_FREQUENCY", frequency);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                // Only logs the error; nothing is written, so the previously stored frequency and
                // counters stay in force.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Queued through the shared manager with the Activity passed along; this request keeps
            // Volley's default caching, unlike the toggle fetches that call setShouldCache(false).
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns this package's "on"/"off" value from advolumelower.json into the advolume-lower flag.
     */
    public void fetchAdVolumeLower(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_ADVOLUMELOWER = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/advolumelower.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_ADVOLUMELOWER,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            // The package name is the lookup key for every element, so one file
                            // can carry settings for several apps.
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Matching is exact and case-sensitive: "on" stores true,
                                    // "off" stores false, and any other text such as "ON" or ""
                                    // leaves the stored flag untouched.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("advolume-lower", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("advolume-lower", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network, server and parse failures end here with no write, so the flag keeps its
                // last stored value.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Bypasses Volley's response cache so each call fetches the file again and a flag
            // switched on the server takes effect at the next fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same on/off scheme as the other toggles, stored under APP_UPDATE, with "on" meaning true.
     */
    public void fetchAppUpdate(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_APPUPDATE = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/app-update.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_APPUPDATE,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // An element lacking this package throws at the first lookup
                                    // and is skipped without touching APP_UPDATE; present values
                                    // other than "on" or "off" are ignored.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("APP_UPDATE", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("APP_UPDATE", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Response caching is turned off, as for the other toggle files.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the start and end version tags from app_version_tags.json; these keys are fixed, not
     * package names, so every app reading the file gets the same tags.
     */
    public void fetchAppVersionTags(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_APPTAGS = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/app_version_tags.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_APPTAGS,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Both tags are read before either is written, so an element
                                    // missing either key throws here and stores neither tag.
                                    String startTag = entry.getString("app-version-start-tag");
                                    String endTag = entry.getString("app-version-end-tag");
                                    // A tag is written only when non-empty and different from the
                                    // saved one (null when nothing is saved), so "" never replaces
                                    // a saved tag; with "v1" saved and "v2" received, "v2" is
                                    // stored.
                                    if ((startTag != null) && (!startTag.equals("")) && (!startTag.equals(getOrCreatePrefs(act).getString("app-version-start-tag", null)))) {
                                        getOrCreatePrefs(act).putString("app-version-start-tag", startTag);
                                    }
                                    // Checked independently of the start tag, so one tag can
                                    // change while the other keeps its saved value.
                                    if ((endTag != null) && (!endTag.equals("")) && (!endTag.equals(getOrCreatePrefs(act).getString("app-version-end-tag", null)))) {
                                        getOrCreatePrefs(act).putString("app-version-end-tag", endTag);
                                    }
                                }catch (JSONException e) {}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // No setShouldCache(false) here, so this file is subject to Volley's default caching.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies this package's value from banner_setup.json verbatim into BANNER_SETUP without
     * parsing it.
     */
    public void fetchBannerSetup(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_BANNERSETUP = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/banner_setup.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_BANNERSETUP,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // A missing package key throws here and skips the element; any
                                    // value present, including "", is stored as is, and a later
                                    // matching element overwrites it.
                                    if(entry.getString(packageName) != null) {
                                        String banner_setup = entry.getString(packageName);
                                        getOrCreatePrefs(act).putString("BANNER_SETUP", banner_setup);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so a changed banner setup is picked up on the next fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }


    /**
     * Replaces the base URL used by every fetch. This request is built from the current base, so a
     * new value affects only requests queued after its response has been handled, not ones already
     * in flight.
     */
    public void fetchServerBaseUrl(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_SERVERBASEURL = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/server_base_url.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_SERVERBASEURL,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Read from a fixed key rather than the package name, so all
                                    // apps reading this file receive the same base.
                                    String remoteConfigServerBaseUrl = entry.getString("server_base_url");
                                    // Only values of three or more characters are accepted: "ab"
                                    // is ignored and "abc" is saved; with several elements the
                                    // last accepted one wins.
                                    if ((remoteConfigServerBaseUrl != null) && (!remoteConfigServerBaseUrl.equals("")) && (remoteConfigServerBaseUrl.length()>2)) {
                                        getOrCreatePrefs(act).putString("server_base_url", remoteConfigServerBaseUrl);
                                    }
                                }catch (JSONException e) {}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching, unlike the toggle fetches.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the inverse of the switch: "off" saves books-and-courses-off as true and "on" saves
     * false, so readers must treat true as the off state.
     */
    public void fetchBooksAndCourses(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_BOOKSANDCOURSES = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/books-and-courses.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_BOOKSANDCOURSES,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Exact matches only; any other text for this package leaves
                                    // books-and-courses-off as it was.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("books-and-courses-off", true);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("books-and-courses-off", false);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the switch is re-read from the server each time.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Another inverted flag: "off" stores cacheads-off as true and "on" stores false.
     */
    public void fetchCacheAds(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/cacheads.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Values other than the exact lowercase words change nothing;
                                    // a missing package key skips the element through the catch.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("cacheads-off", true);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("cacheads-off", false);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Response caching off, as for the other switches.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Direct mapping: "on" stores CACHE_BANNER_NATIVE as true and "off" as false, the opposite
     * sense of the -off keys above.
     */
    public void fetchCacheBannerNative(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_CBN = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/cache-banner-native.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_CBN,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Any element not holding this package throws and is skipped;
                                    // the last matching element in the array wins.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("CACHE_BANNER_NATIVE", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("CACHE_BANNER_NATIVE", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the switch follows the server on each fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Direct mapping for CACHE_INTERSTITIAL: "on" stores true, "off" stores false.
     */
    public void fetchCacheInterstitial(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_IST = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/cache-interstitial.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_IST,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Unrecognised text leaves the stored flag unchanged, so a
                                    // typo on the server does not flip the setting.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("CACHE_INTERSTITIAL", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("CACHE_INTERSTITIAL", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching off, as for the other toggles.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /*
     * Stores an active campaign aimed at this package (or at "all"), unless its
     * "campaign-for-package" value is already the stored one.
     * */
    public void fetchCampaigns(Activity act) {
        // Everything below sits in one try, so a failure while building the URL or queueing means
        // no request and no change to stored campaign data.
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_CAMPAIGNS = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/campaigns.json");
            // One-element arrays act as writable holders the anonymous listener can assign, since
            // captured locals must be effectively final; they are reused across elements, so each
            // slot holds the last assigned value.
            final String[] active = new String[1];
            final String[] forpackage = new String[1];
            final String[] tropkg = new String[1];
            final String[] date = new String[1];

            final String[] namebr = new String[1];
            final String[] imgurlbr = new String[1];
            final String[] descriptionbr = new String[1];

            final String[] nameen = new String[1];
            final String[] imgurlen = new String[1];
            final String[] descriptionen = new String[1];

            final String[] nameccb5 = new String[1];
            final String[] imgurlccb5 = new String[1];
            final String[] descriptionccb5 = new String[1];

            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_CAMPAIGNS,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    String packageName = act.getPackageName();
                                    // campaign-active, campaign-to-package and
                                    // campaign-for-package are required; a missing one throws
                                    // before any write and the element is skipped.
                                    active[0] = entry.getString("campaign-active");
                                    tropkg[0] = entry.getString("campaign-to-package");
                                    String oldToPackage = getOrCreatePrefs(act).getString("campaign-to-package", tropkg[0]);
                                    forpackage[0] = entry.getString("campaign-for-package");
                                    // Only an element whose active text is exactly "true" and
                                    // whose target is this package or "all" qualifies; "True",
                                    // "yes" or another package's name skips it with no writes.
                                    if ((active[0] != null) && (!active[0].equals("")) && (active[0].length() > 2) && ("true".equals(active[0])) && (tropkg[0] != null) && (tropkg[0].equals(packageName) || tropkg[0].equals("all"))) {
                                        getOrCreatePrefs(act).getString("campaign-to-package", "");
                                        // The empty default lets a never-stored campaign compare
                                        // as "", which also means an element whose for-package is
                                        // "" is skipped when nothing is stored.
                                        String oldforpackage = getOrCreatePrefs(act).getString("campaign-for-package", "");
                                        if (forpackage[0].equals(oldforpackage)) {continue;} //this is a campaign which was already displayed since its forpackage value matches the one in preferences

                                        // Stores true here, since only "true" passes the check
                                        // above; an inactive campaign writes nothing and leaves
                                        // any earlier stored flag as it was.
                                        getOrCreatePrefs(act).putBoolean("campaign-active", Boolean.valueOf(active[0]));

                                        // Targets of two characters or fewer are not saved; "all"
                                        // and full package names pass.
                                        if ((tropkg[0] != null) && (!tropkg[0].equals("")) && (tropkg[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-to-package", tropkg[0]);
                                        }

                                        // campaign-date and the three -br fields are read outside
                                        // the inner try: a missing one jumps to the outer catch
                                        // after the active flag, the target and any fields before
                                        // it are already saved, and the displayed flag is left
                                        // untouched.
                                        date[0] = entry.getString("campaign-date");
                                        if ((date[0] != null) && (!date[0].equals("")) && (date[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-date", date[0]);
                                        }

                                        // for-package is saved before the display texts, and once
                                        // saved the same campaign fails the equality check above
                                        // on later fetches, even if a later field was missing this
                                        // time.
                                        if ((forpackage[0] != null) && (!forpackage[0].equals("")) && (forpackage[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-for-package", forpackage[0]);
                                        }

                                        // Each display text is saved only when longer than two
                                        // characters, so a shorter value keeps whatever text an
                                        // earlier campaign left under that key.
                                        namebr[0] = entry.getString("campaign-name-br");
                                        if ((namebr[0] != null) && (!namebr[0].equals("")) && (namebr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-name-br", namebr[0]);
                                        }

                                        imgurlbr[0] = entry.getString("campaign-image-url-br");
                                        if ((imgurlbr[0] != null) && (!imgurlbr[0].equals("")) && (imgurlbr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-image-url-br", imgurlbr[0]);
                                        }

                                        descriptionbr[0] = entry.getString("campaign-description-br");
                                        if ((descriptionbr[0] != null) && (!descriptionbr[0].equals("")) && (descriptionbr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("campaign-description-br", descriptionbr[0]);
                                        }
                                        try { // an entry missing any of these fields skips the displayed-flag update below
                                            // The -en and -ccb5 fields are saved one by one, so
                                            // fields read before a missing one stay saved.
                                            nameen[0] = entry.getString("campaign-name-en");
                                            if ((nameen[0] != null) && (!nameen[0].equals("")) && (nameen[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-name-en", nameen[0]);
                                            }

                                            imgurlen[0] = entry.getString("campaign-image-url-en");
                                            if ((imgurlen[0] != null) && (!imgurlen[0].equals("")) && (imgurlen[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-image-url-en", imgurlen[0]);
                                            }

                                            descriptionen[0] = entry.getString("campaign-description-en");
                                            if ((descriptionen[0] != null) && (!descriptionen[0].equals("")) && (descriptionen[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-description-en", descriptionen[0]);
                                            }

                                            nameccb5[0] = entry.getString("campaign-name-ccb5");
                                            if ((nameccb5[0] != null) && (!nameccb5[0].equals("")) && (nameccb5[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-name-ccb5", nameccb5[0]);
                                            }

                                            imgurlccb5[0] = entry.getString("campaign-image-url-ccb5");
                                            if ((imgurlccb5[0] != null) && (!imgurlccb5[0].equals("")) && (imgurlccb5[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-image-url-ccb5", imgurlccb5[0]);
                                            }

                                            descriptionccb5[0] = entry.getString("campaign-description-ccb5");
                                            if ((descriptionccb5[0] != null) && (!descriptionccb5[0].equals("")) && (descriptionccb5[0].length() > 2)) {
                                                getOrCreatePrefs(act).putString("campaign-description-ccb5", descriptionccb5[0]);
                                            }
                                        } catch (JSONException ignored) {continue;}

                                        // Reached only for a campaign whose for-package differs
                                        // from the stored one (equal values were skipped above),
                                        // so CAMPAIGN_DISPLAYED is saved as false for it,
                                        // including the first campaign when nothing was stored.
                                        if (oldforpackage.equals("")) {getOrCreatePrefs(act).putBoolean("CAMPAIGN_DISPLAYED", false);}
                                        if (oldforpackage.equals(forpackage[0])) {
                                            getOrCreatePrefs(act).putBoolean("CAMPAIGN_DISPLAYED", true);
                                        } else {
                                            getOrCreatePrefs(act).putBoolean("CAMPAIGN_DISPLAYED", false);
                                        };

                                    };
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Direct on/off mapping into IS_CHILD_DIRECTED from enable-child-protection.json.
     */
    public void fetchChildProtection(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_CHILDPROTECTION = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/enable-child-protection.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_CHILDPROTECTION,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // "on" sets true and "off" sets false; other text or a missing
                                    // key leaves the stored value, so the setting cannot be
                                    // cleared by an empty or malformed entry.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("IS_CHILD_DIRECTED", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("IS_CHILD_DIRECTED", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the server switch applies at the next fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Direct on/off mapping into EXIT_ADS_ON from exitAds.json.
     */
    public void fetchExitAds(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_EXITADS = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/exitAds.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_EXITADS,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Exact, case-sensitive matching; the last element holding
                                    // this package decides the value.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("EXIT_ADS_ON", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("EXIT_ADS_ON", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled, as for the other toggles.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Caches the whole game menu array for the user's language, keyed by its file name, rather
     * than reading per-package values.
     */
    public void fetchGameMenu(Activity activity) {
        // Language comes from the userlanguage preference, "pt" when unset.
        String lang = getOrCreatePrefs(activity).getString("userlanguage", "pt");
        String gameMenu3names = "game-menu-en.json"; //default to en
        // "pt" maps to game-menu2-pt.json, "es" to game-menu-es.json, and "en" or any other code
        // such as "fr" to game-menu-en.json.
        switch (lang) {
            case "pt":
                gameMenu3names = "game-menu2-pt.json";
                break;
            case "en":
                gameMenu3names = "game-menu-en.json";
                break;
            case "es":
                gameMenu3names = "game-menu-es.json";
                break;
        }
        // Copied into a final local because the switch reassigns the original, and the listener
        // can only capture an effectively final value.
        final String fname = gameMenu3names;

        try {
            String serverBaseUrl = getOrCreatePrefs(activity).getString("server_base_url", activity.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_GAMEMENU = serverBaseUrl.concat(activity.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/" + gameMenu3names);
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_GAMEMENU,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The raw JSON text is stored under the file name, so a reader must
                            // look up the same name the switch picked, e.g. game-menu2-pt.json for
                            // "pt"; a fetch for another language writes a separate entry and
                            // leaves this one in place.
                            getOrCreatePrefs(activity).putString(fname, response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Unlike the toggles, this request keeps Volley's default caching.
            VolleyManager.getInstance(activity).addToRequestQueue(activity, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inverted flag: "off" stores harpa-off as true and "on" stores false.
     */
    public void fetchHarpa(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_HARPA = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/harpa.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_HARPA,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // Unrecognised text or a missing package key leaves harpa-off
                                    // unchanged.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("harpa-off", true);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("harpa-off", false);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the switch is fetched fresh each time.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Seeds translation text from local data once, with no network request and no server URL
     * involved.
     */
    public void loadTranslations(Activity activity) {
        String translationsFileName = "translations.json";
        // A traditional locale uses ct-translations.json; every other locale uses
        // translations.json.
        if (LocaleUtils.isTraditionalLocale(activity)) {
            translationsFileName = "ct-translations.json";
        }

        final String fname = translationsFileName;
        // Loads only when nothing, or "", is stored under that name, so a stored non-empty value
        // is never replaced here.
        if (getOrCreatePrefs(activity).getString(fname, "").equals("")) {
            String translations = FallbackQuizLoader.load(activity, fname);
            // Stored under the file name itself, the same keying scheme the game menu uses, so
            // readers look it up by the name chosen above.
            getOrCreatePrefs(activity).putString(fname, translations);
        }
    }

    /**
     * Stores one global text value read from the key with the same name as the preference, not
     * from this package's key; the text is saved unparsed.
     */
    public void fetchIdiomsNotSupportedByAdmob(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_IDIOMSNOTSUPPORTEDBYADMOB = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/idioms_not_supported_by_admob.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_IDIOMSNOTSUPPORTEDBYADMOB,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    if(entry != null) {
                                        // A missing key throws and skips the element; with several
                                        // elements the last one holding the key wins.
                                        String idiomsNotSupportedByAdmob = entry.getString("idioms_not_supported_by_admob");
                                        getOrCreatePrefs(act).putString("idioms_not_supported_by_admob", idiomsNotSupportedByAdmob);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads an integer per package from inactive_days.json into INACTIVE_DAYS.
     */
    public void fetchInactiveDays(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_GAMEMENU = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/inactive_days.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_GAMEMENU,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    if(entry.getString(packageName) == null && entry.getString(packageName).equals(null)) {
                                        getOrCreatePrefs(act).putInt("INACTIVE_DAYS", 10);
                                    }else {
                                        // 10 is kept when parsing fails: "7" gives 7, while
                                        // "seven" or " 7" (parseInt does not trim) gives 10; there
                                        // is no range check, so "-1" is stored as -1.
                                        int days = 10;
                                        try {
                                            days = Integer.parseInt(entry.getString(packageName));
                                        }catch (Exception ignored) {}
                                        getOrCreatePrefs(act).putInt("INACTIVE_DAYS", days);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so a changed number applies at the next fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads an integer per package into INTERSTITIAL_STEP.
     */
    public void fetchInterstitialStep(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_STEP = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/interstitital-step.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_STEP,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    if(entry.getString(packageName) == null && entry.getString(packageName).equals(null)) {
                                        getOrCreatePrefs(act).putInt("INTERSTITIAL_STEP", 6);
                                    }else {
                                        // A value that fails to parse is stored as 5: "3" gives 3,
                                        // "three" gives 5; a missing package key skips the element
                                        // and stores nothing.
                                        int step = 5;
                                        try {
                                            step = Integer.parseInt(entry.getString(packageName));
                                        }catch (Exception ignored) {}
                                        getOrCreatePrefs(act).putInt("INTERSTITIAL_STEP", step);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled, as for the other numeric settings.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads an integer per package into INTERSTITIAL_TIMEOUT.
     */
    public void fetchInterstitialTimeout(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_TIMEOUT = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/interstitital-timeout.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_TIMEOUT,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    if(entry.getString(packageName) == null && entry.getString(packageName).equals(null)) {
                                        getOrCreatePrefs(act).putInt("INTERSTITIAL_TIMEOUT", 5);
                                    }else {
                                        // Unparseable text stores 5 and "8" stores 8; the number
                                        // is saved without any range check.
                                        int timeout = 5;
                                        try {
                                            timeout = Integer.parseInt(entry.getString(packageName));
                                        }catch (Exception ignored) {}
                                        getOrCreatePrefs(act).putInt("INTERSTITIAL_TIMEOUT", timeout);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the timeout follows the server on each fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves a URL and a version read from fixed keys, shared by all packages, from
     * privacy_policies.json.
     */
    public void fetchPrivacyPolicies(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_PRIVACYPOLICIES = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/privacy_policies.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_PRIVACYPOLICIES,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // The URL is stored before the version is read, so an element
                                    // lacking the version still saves its URL, while one lacking
                                    // the URL saves neither.
                                    String bibleVersion = entry.getString("privacy_policy_bible_url");
                                    if(bibleVersion != null) {
                                        getOrCreatePrefs(act).putString("privacy_policy_bible_url", bibleVersion);
                                    }
                                    bibleVersion = entry.getString("privacy_policy_bible_version");
                                    if(bibleVersion != null) {
                                        getOrCreatePrefs(act).putString("privacy_policy_bible_version", bibleVersion);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves redirect data when an active entry names this app in redirect-package; there is no
     * "all" target and no skip for an already saved entry, so each matching element rewrites the
     * fields.
     */
    public void fetchRedirectApp(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_CAMPAIGNS = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/redirect_app.json");
            // Writable one-element holders for the anonymous listener, as in fetchCampaigns.
            final String[] active = new String[1];
            final String[] forpackage = new String[1];
            final String[] tropkg = new String[1];

            final String[] namebr = new String[1];
            final String[] imgurlbr = new String[1];
            final String[] descriptionbr = new String[1];

            final String[] nameen = new String[1];
            final String[] imgurlen = new String[1];
            final String[] descriptionen = new String[1];

            final String[] nameccb5 = new String[1];
            final String[] imgurlccb5 = new String[1];
            final String[] descriptionccb5 = new String[1];

            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_CAMPAIGNS,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    String packageName = act.getPackageName();
                                    // redirect-active, redirect-redirectToPackage and
                                    // redirect-package must all be present or the element is
                                    // skipped before any write.
                                    active[0] = entry.getString("redirect-active");
                                    tropkg[0] = entry.getString("redirect-redirectToPackage");
                                    String oldPackage = getOrCreatePrefs(act).getString("redirect-package", tropkg[0]);
                                    forpackage[0] = entry.getString("redirect-package");
                                    // Qualifies only when the active text is exactly "true" and
                                    // redirect-package equals this app's package name; any other
                                    // element writes nothing.
                                    if ((active[0] != null) && (!active[0].equals("")) && (active[0].length() > 2) && ("true".equals(active[0])) && (forpackage[0] != null) && (forpackage[0].equals(packageName))) {
                                        String old = getOrCreatePrefs(act).getString("redirect-redirectToPackage", null);
                                        String old2 = getOrCreatePrefs(act).getString("redirect-package", act.getPackageName());

                                        // Stores true, since only "true" gets here; an inactive
                                        // entry leaves any earlier stored flag as it was.
                                        getOrCreatePrefs(act).putBoolean("redirect-active", Boolean.valueOf(active[0]));

                                        // Package names of two characters or fewer are not saved.
                                        if ((tropkg[0] != null) && (!tropkg[0].equals("")) && (tropkg[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-redirectToPackage", tropkg[0]);
                                        }

                                        if ((forpackage[0] != null) && (!forpackage[0].equals("")) && (forpackage[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-package", forpackage[0]);
                                        }

                                        // All nine display fields are read with no inner try: a
                                        // missing one ends the element at the outer catch, keeping
                                        // fields saved before it, e.g. a missing redirect-name-en
                                        // keeps the three -br fields but saves no -en or -ccb5
                                        // field.
                                        namebr[0] = entry.getString("redirect-name-br");
                                        if ((namebr[0] != null) && (!namebr[0].equals("")) && (namebr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-name-br", namebr[0]);
                                        }

                                        imgurlbr[0] = entry.getString("redirect-image-br");
                                        if ((imgurlbr[0] != null) && (!imgurlbr[0].equals("")) && (imgurlbr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-image-br", imgurlbr[0]);
                                        }

                                        descriptionbr[0] = entry.getString("redirect-description-br");
                                        if ((descriptionbr[0] != null) && (!descriptionbr[0].equals("")) && (descriptionbr[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-description-br", descriptionbr[0]);
                                        }

                                        nameen[0] = entry.getString("redirect-name-en");
                                        if ((nameen[0] != null) && (!nameen[0].equals("")) && (nameen[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-name-en", nameen[0]);
                                        }

                                        imgurlen[0] = entry.getString("redirect-image-en");
                                        if ((imgurlen[0] != null) && (!imgurlen[0].equals("")) && (imgurlen[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-image-en", imgurlen[0]);
                                        }

                                        descriptionen[0] = entry.getString("redirect-description-en");
                                        if ((descriptionen[0] != null) && (!descriptionen[0].equals("")) && (descriptionen[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-description-en", descriptionen[0]);
                                        }

                                        nameccb5[0] = entry.getString("redirect-name-ccb5");
                                        if ((nameccb5[0] != null) && (!nameccb5[0].equals("")) && (nameccb5[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-name-ccb5", nameccb5[0]);
                                        }

                                        imgurlccb5[0] = entry.getString("redirect-image-ccb5");
                                        if ((imgurlccb5[0] != null) && (!imgurlccb5[0].equals("")) && (imgurlccb5[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-image-ccb5", imgurlccb5[0]);
                                        }

                                        descriptionccb5[0] = entry.getString("redirect-description-ccb5");
                                        if ((descriptionccb5[0] != null) && (!descriptionccb5[0].equals("")) && (descriptionccb5[0].length() > 2)) {
                                            getOrCreatePrefs(act).putString("redirect-description-ccb5", descriptionccb5[0]);
                                        }

                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Direct on/off mapping into SHOW_OPEN_AD from show-open-ad.json.
     */
    public void fetchShowOpenAd(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_SHOWOPENAD = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/show-open-ad.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_SHOWOPENAD,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // "on" sets true, "off" sets false; other text or a missing
                                    // key changes nothing.
                                    if (entry.getString(packageName).equals("off")) {
                                        getOrCreatePrefs(act).putBoolean("SHOW_OPEN_AD", false);
                                    } else if (entry.getString(packageName).equals("on")) {
                                        getOrCreatePrefs(act).putBoolean("SHOW_OPEN_AD", true);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Caching disabled so the switch applies at the next fetch.
            request.setShouldCache(false);
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves a URL and a version read from fixed keys in terms_of_service.json, the same two-step
     * pattern as the privacy policy fetch.
     */
    public void fetchTermsOfService(Activity act) {
        try {
            String serverBaseUrl = getOrCreatePrefs(act).getString("server_base_url", act.getString(R.string.gae_file_domain_CPanel_this_project));
            String URL_JSONA_TERMSOFSERVICE = serverBaseUrl.concat(act.getString(R.string.gae_file_remote_config_subdomain)).concat("/remote-config/terms_of_service.json");
            JsonArrayRequest request = new JsonArrayRequest(URL_JSONA_TERMSOFSERVICE,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject entry;
                            String packageName = act.getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    entry = response.getJSONObject(i);
                                    // The URL is written before the version is read, so a missing
                                    // version still leaves the new URL saved, while a missing URL
                                    // skips the element.
                                    String bibleVersion = entry.getString("terms_of_service_bible_url");
                                    if (bibleVersion != null) {
                                        getOrCreatePrefs(act).putString("terms_of_service_bible_url", bibleVersion);
                                    }
                                    bibleVersion = entry.getString("terms_of_service_bible_version");
                                    if (bibleVersion != null) {
                                        getOrCreatePrefs(act).putString("terms_of_service_bible_version", bibleVersion);
                                    }
                                } catch (JSONException e) {/*ignore*/}
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                }
            });
            // Left at Volley's default caching; errors are only logged, keeping earlier values.
            VolleyManager.getInstance(act).addToRequestQueue(act, request);
        } catch (Exception ignored) {
        }
    }
}
