package br.com.peldafen.bibliasagrada.feminina.activity;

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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.AffiliateProductAdapter;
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

/**
 * Displays list of the Hotmart affiliate marketing products.
 */
public class AffiliateMarketingProductsActivity extends BaseActivity2 implements ListView.OnItemClickListener {
    private ListView listView;
    private PreferenceStore prefs;
    private AlertDialog progressDialog;
    private List<AffiliateProduct> products = new ArrayList<>();
    private AffiliateProductAdapter adapter;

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
        getActionBarColor();
        if (!NetworkUtils.isConnected(this)) {
            String title = getString(R.string.attention);
            DialogUtils.showAlert(this, getActionBarColor(), title, true);
        } else {
            listView = findViewById(R.id.list);
            adapter = new AffiliateProductAdapter(this, products);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // we first start the progress dialog
            progressDialog = new SpotsDialog.Builder().setContext(this).setMessage(this.getString(R.string.loading)).setCancelable(true).build();
            progressDialog.show();
            String hotmartLink = getString(R.string.hotmart_url);
            String url = getPreferences().getString("server_base_url", getString(R.string.base_url_server)).concat(hotmartLink);
            String encodedUrl = LocaleSwitcher.encodeUrl(this,url,"UTF-8");
            JsonArrayRequest request =
                    new JsonArrayRequest(encodedUrl, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            dismissProgress();
                            String myPackage = getPackageName();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    String otherPackage = obj.getString("package");
                                    if (!myPackage.equals(otherPackage)) {
                                        AffiliateProduct product = new AffiliateProduct();
                                        product.setImage(obj.getString("image"));
                                        String name = null;
                                        try {
                                            name = obj.getString("name");
                                            byte[] bytes = name.getBytes(getEncoding());
                                            name = new String(bytes);
                                        } catch (UnsupportedEncodingException exc) {
                                            exc.printStackTrace();
                                        }
                                        product.setName(name);
                                        String description = obj.getString("description");
                                        product.setDescription(description);
                                        product.setPackageName(otherPackage);
                                        products.add(product);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
                            dismissProgress();
                        }
                    });
            request.setShouldCache(false);
            RequestQueueHolder.getInstance(this).addToQueue(this, request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        colorResId = getActionBarColor();
        if (colorResId != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorResId));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, getActionBarColor())));
        }
        String more_apps = getString(R.string.more_apps);
        String actionTitle = HtmlColorUtils.colorize(getString(R.color.action_bar_title_color), more_apps);
        Spanned htmlTitle = HtmlCompat.fromHtml(actionTitle, HtmlCompat.FROM_HTML_MODE_LEGACY);
        actionBar.setTitle(htmlTitle);
        colorResId = ThemeHelper.getThemeId(getPreferences());
        ThemeHelper.applyToListView(colorResId, listView);
    }
}
