/*
 * Fetches a JSON array of product entries from a server and lists them in a ListView whose adapter
 * shares the products list. onCreate checks connectivity first. Without a connection it only shows
 * a dialog asking to enable internet, and no list, adapter or request is set up. Otherwise it
 * shows a cancelable loading dialog and queues a Volley request. The response listener appends
 * entries for packages other than this app and then notifies the adapter, and both the success and
 * error paths close the dialog. onResume colours the action bar, its title and the list background
 * from the saved theme settings.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import app.adapters.SuggestionAdapter2;
import app.download.VolleyManager;
import br.com.peldafen.bibliasagrada.almeida.model.Suggestion;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import app.util.ConfigDialogs;
import app.util.HtmlUtils;
import app.util.NetworkChecker;
import app.util.PreferenceStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays list of the Hotmart affiliate marketing products.
 */
public class AffiliateMarketingProductsActivity extends BaseAppCompatActivity implements ListView.OnItemClickListener {
    private ListView listView;
    private PreferenceStore prefs;
    /**
     * Set only while a load is running; dismissProgress resets it to null so later calls do
     * nothing.
     */
    private AlertDialog progressDialog;
    /**
     * The adapter is built over this same list instance, so entries the response listener appends
     * here become visible after notifyDataSetChanged.
     */
    private List<Suggestion> products = new ArrayList<>();
    private SuggestionAdapter2 adapter;

    /**
     * Can be called more than once, for example from the response and again from onDestroy: the
     * null check and reset make later calls no-ops.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps);
        getSavedThemeColor();
        // Without a connection no adapter, click listener or request is created, so listView stays
        // unset.
        if (!NetworkChecker.hasInternetConnection(this)) {
            String title = getString(R.string.attention);
            ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), title, true);
        } else {
            listView = findViewById(R.id.list);
            adapter = new SuggestionAdapter2(this, products);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // we first start the progress dialog
            progressDialog = new SpotsDialog.Builder().setContext(this).setMessage(this.getString(R.string.loading)).setCancelable(true).build();
            progressDialog.show();
            String hotmartLink = getString(R.string.hotmart_url);
            // The base URL is read from preferences under "server_base_url", falling back to the
            // string resource, and the product path is appended directly with no separator added.
            String url = getSPUtil().getString("server_base_url", getString(R.string.base_url_server)).concat(hotmartLink);
            String encodedUrl = url;
            JsonArrayRequest request =
                    new JsonArrayRequest(encodedUrl, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The dialog is closed before parsing, so it does not stay up while
                            // entries are read or if some of them fail.
                            dismissProgress();
                            String myPackage = getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    String otherPackage = obj.getString("package");
                                    // Entries whose package equals this app's own package are
                                    // skipped, so the app is never listed among its own
                                    // suggestions.
                                    if (!myPackage.equals(otherPackage)) {
                                        Suggestion product = new Suggestion();
                                        product.setThumbnailUrl(obj.getString("image"));
                                        String name = null;
                                        try {
                                            name = obj.getString("name");
                                            // The name is encoded to UTF-8 bytes and rebuilt with
                                            // the default charset; if encoding throws, name keeps
                                            // the value already read.
                                            byte[] bytes = name.getBytes("UTF-8");
                                            name = new String(bytes);
                                        } catch (UnsupportedEncodingException exc) {
                                            exc.printStackTrace();
                                        }
                                        product.setAppName(name);
                                        String description = obj.getString("description");
                                        product.setAppDescription(description);
                                        product.setAppPackage(otherPackage);
                                        products.add(product);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // A single notify after the loop refreshes the list for all added
                            // entries at once.
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                            // On failure the list stays empty and only the dialog is closed.
                            dismissProgress();
                        }
                    });
            // Caching is off, so each opening of the screen fetches the list again.
            request.setShouldCache(false);
            VolleyManager.getInstance(this).addToRequestQueue(this, request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity when it is destroyed before
        // the response arrives.
        dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCompatActivity activity = this;
        ActionBar actionBar = activity.getSupportActionBar();
        int colorResId;
        actionBar.setDisplayHomeAsUpEnabled(false);
        colorResId = getSavedThemeColor();
        // A zero result is treated as no saved colour, and the theme colour resource is used
        // instead.
        if (colorResId != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorResId));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.theme_color)));
        }
        String more_apps = getString(R.string.more_apps);
        // The title is wrapped in HTML carrying the title colour resource and rendered as a
        // Spanned, so the action bar shows it coloured.
        String actionTitle = HtmlUtils.getHtmlTitle(getString(R.color.action_bar_title_color), more_apps);
        Spanned htmlTitle = HtmlCompat.fromHtml(actionTitle, HtmlCompat.FROM_HTML_MODE_LEGACY);
        actionBar.setTitle(htmlTitle);
        colorResId = ThemeColors.getScreenMode(getSPUtil());
        ThemeColors.applyListBackground(colorResId, listView);
    }
}
