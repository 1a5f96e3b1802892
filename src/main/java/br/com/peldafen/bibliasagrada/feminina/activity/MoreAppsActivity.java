/*
 * Lists other apps loaded from a server. When online, onCreate binds an adapter over the apps list
 * and shows a non-cancelable loading dialog. It then sends a Volley JSON array request to the
 * configured server base URL plus the suggestion path. The response handler turns each entry into
 * an AffiliateProduct, skipping the one for this app's own package, appends it and refreshes the
 * adapter. Both the response and error paths dismiss the dialog, and onResume styles the action
 * bar and list with the current theme.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.AppsAdapter;
import br.com.peldafen.bibliasagrada.feminina.async.RequestQueueHolder;
import br.com.peldafen.bibliasagrada.feminina.model.AffiliateProduct;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.PreferenceStore;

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

public class MoreAppsActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    private List<AffiliateProduct> apps = new ArrayList<AffiliateProduct>();
    private AlertDialog progressDialog;
    private PreferenceStore sessionSettings;
    private AppsAdapter appAdapter;
    private ListView appList;

    /**
     * Can be called more than once: nulling the field makes later calls, such as the one in
     * onDestroy after a response, do nothing.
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
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_apps);

        getThemeColor();

        if (!NetworkUtils.isConnected(this)) {
            String attention = getString(R.string.attention);
            DialogUtils.showAlert(this, getThemeColor(), attention, true);
        } else {
            appList = (ListView) findViewById(R.id.list);
            // The adapter wraps the same apps list that the response handler appends to, so
            // notifyDataSetChanged is enough to show new rows.
            appAdapter = new AppsAdapter(MoreAppsActivity.this, apps);
            appList.setAdapter(appAdapter);
            appList.setOnItemClickListener(this);

            SpotsDialog.Builder loadingBuilder = new SpotsDialog.Builder().setContext(this);

            // The dialog cannot be cancelled, so it stays until dismissProgress runs on response,
            // error or destroy.
            progressDialog = loadingBuilder
                    .setMessage(getString(R.string.loading))
                    .setCancelable(false)
                    .build();

            progressDialog.show();

            // A stored server_base_url overrides the base URL string resource. The suggestion path
            // is appended before the whole URL is encoded.
            String url = getAppSettings().getString("server_base_url", getString(R.string.base_url_server));
            url = url.concat(getString(R.string.suggestion_url));
            url = LocaleSwitcher.encode(this, url, "UTF-8");

            JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {

                    // Volley delivers this callback on the main thread, so apps and the adapter
                    // can be changed here directly.
                    dismissProgress();
                    final String packageName = getPackageName();
                    AffiliateProduct t;
                    JSONObject jsonObject;
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            jsonObject = response.getJSONObject(i);
                            // Skips the entry whose package equals this app's own, so the app
                            // never lists itself.
                            if (!packageName.equals(jsonObject.getString("package"))) {
                                t = new AffiliateProduct();
                                t.setImage(jsonObject.getString("image"));
                                String name = null;
                                try {
                                    name = jsonObject.getString("name");
                                    // Encodes the name with getCharsetName() and decodes it with
                                    // the platform default charset. If that charset is
                                    // unsupported, the name keeps the value read from JSON.
                                    byte[] name64 = name.getBytes(getCharsetName());
                                    name = new String(name64);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                t.setName(name);
                                t.setDescription(jsonObject.getString("description"));
                                t.setPackageName(jsonObject.getString("package"));
                                apps.add(t);
                            }
                        } catch (JSONException e) {
                            // A JSON error skips only this entry, and the loop carries on with the
                            // next index.
                            e.printStackTrace();
                        }
                    }
                    appAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String TAG = "MoreAppsActivity";
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    dismissProgress();
                }
            });

            RequestQueueHolder holder = new RequestQueueHolder();
            holder.getInstance(this).addToRequestQueue(this, req);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        int themeColor = getThemeColor();
        if (themeColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        } else {
            // A theme color of 0 falls back to the theme_female color.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.theme_female)));
        }

        String title = getString(R.string.more_apps);
        // The title color is read from a color resource as text and wrapped around the title as
        // HTML, which fromHtml then renders.
        title = HtmlColorUtils.colorText(getString(R.color.action_bar_title_color), title);

        getSupportActionBar().setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));

        ThemeHelper.applyToList(ThemeHelper.readTheme(getAppSettings()), appList);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }
}
