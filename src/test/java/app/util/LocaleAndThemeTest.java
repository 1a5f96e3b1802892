/*
 * Exercises three preference-driven helpers against the app's real resources. These are the
 * language checks that follow the stored user language, the adapter's theme colour with its light
 * and dark defaults and its user override, and the reading-mode colours applied down a view tree.
 * Each test writes a preference and then calls the helper that reads it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapters.BaseTranslationAdapter;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleAndThemeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(context);

    @Test
    public void languageChecksFollowTheUserLanguagePreference() {
        prefs.putString("userlanguage", "es");
        assertTrue(LocaleUtils.isSpanish(context));
        assertFalse(LocaleUtils.isPortuguese(context));
        // For "es" the Spanish check is true and the Portuguese one false; after switching to "pt"
        // the locale check turns true.
        prefs.putString("userlanguage", "pt");
        assertTrue(LocaleUtils.isPortugueseLocale(context));
    }

    @Test
    public void themeColourFallsBackToTheLightOrDarkDefault() {
        // Layout ids of 0 and an empty list are enough here, because only getThemeColor is called
        // on this adapter.
        BaseTranslationAdapter adapter = new BaseTranslationAdapter(context, 0, 0, new ArrayList<>());
        // With nothing stored, the light default is returned, and turning dark mode on gives the
        // dark default. A stored THEME_COLOR then wins over both, even while dark mode stays on.
        assertEquals(ContextCompat.getColor(context, R.color.color_blue_book), adapter.getThemeColor(context));
        prefs.putBoolean("DARK_MODE", true);
        assertEquals(ContextCompat.getColor(context, R.color.color_dark_aqua), adapter.getThemeColor(context));
        prefs.putInt("THEME_COLOR", Color.RED);
        assertEquals(Color.RED, adapter.getThemeColor(context));
    }

    @Test
    public void readingModeColoursTheLayoutAndEveryTextInIt() {
        LinearLayout layout = new LinearLayout(context);
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        frame.addView(text);
        // The text view sits inside a frame, one level below the layout, so the colouring must
        // recurse into nested groups and not stop at direct children.
        layout.addView(frame);

        prefs.putInt("SCREEN_MODE", ThemeColors.NIGHT);
        // NIGHT, read back through getScreenMode, gives a dark grey background and white text.
        // SEPIA, passed directly, gives the #CCA17F background and black text.
        ThemeColors.applyModeToViews(ThemeColors.getScreenMode(prefs), layout);
        assertEquals(Color.DKGRAY, ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        ThemeColors.applyModeToViews(ThemeColors.SEPIA, layout);
        assertEquals(Color.parseColor("#CCA17F"), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }
}
