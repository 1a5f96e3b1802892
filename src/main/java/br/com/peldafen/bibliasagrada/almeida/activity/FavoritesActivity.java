/*
 * Shows the search layout and, on every resume, fills the tvFavorite label with the favorites
 * string resolved for the current locale code; back goes to the dashboard with a slide animation.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ResourceUtils;

import android.os.Bundle;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

public class FavoritesActivity extends BaseActivity {
    private void refresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
    }

    @Override
    public void onMyBackPressed() {
        // Back launches the dashboard through ActivityLauncher, and no finish call appears here.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // search_layout must contain tvFavorite, or setText below throws a NullPointerException.
        TextView textoFavorito = findViewById(R.id.tvFavorite);
        String msg = ResourceUtils.getStringFromResourceName(this, 
            R.string.action_favorites, getLocaleCode());
        textoFavorito.setText(msg);
        
        refresh();
    }
}
