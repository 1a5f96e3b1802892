/*
 * Binds ReadingPlan items to rows, each showing a named background drawable and a title and
 * description resolved from resource names in the current language. The action view, where the
 * layout has one, is tagged with the plan id. Preferences come from a PreferenceStore built on
 * first use, and the theme colour is read once in the constructor and again on each getView call.
 */
package app.adapters;

import app.util.LocaleUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;

import java.util.ArrayList;
import java.util.List;

public class ReadingPlanAdapter extends ArrayAdapter {

    /**
     * Used for resource lookups, for the store built in getPrefs and for resolving the theme
     * colour.
     */
    private Context context;

    private PreferenceStore preferences = null;

    private PreferenceStore getPrefs() {
        if (preferences == null) {
            preferences = new PreferenceStore(context);
        }
        return preferences;
    }

    public String getLocaleCode() {
        return getPrefs().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCodeForContext(context));
    }

    /**
     * Treats a stored 0 as unset and then picks the white or accent resource.
     */
    public int getThemeColor(Context context) {
        int result = getPrefs().getInt("THEME_COLOR", 0);

        if (result == 0) {
            result = LocaleUtils.useWhiteThemeColorForContext(context) ? ContextCompat.getColor(context, R.color.white) :
                    ContextCompat.getColor(context, R.color.accent);
        }

        return result;
    }

    private int themeColor;

    private List items = new ArrayList();

    public ReadingPlanAdapter(Context activity, @LayoutRes int layout, int resource, List objects) {
        super(activity, layout, resource, objects);
        this.context = activity;
        // Must follow the assignment above, because getThemeColor calls getPrefs, which builds the
        // store from context.
        this.themeColor = getThemeColor(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;

        if (view == null) {
            // Inflating with a null parent means the layout params of the item's root are not
            // applied.
            view = vi.inflate(R.layout.my_plan_item, null);
        }

        ReadingPlan readingPlan = (ReadingPlan) getItem(position);

        int themeColor = getThemeColor(context);

        LinearLayout toolbar = (LinearLayout) view.findViewById(R.id.main_layout);

        Drawable drawable = null;
        // Any failure in the lookup leaves drawable null, so setBackground(null) clears the
        // background, including one left on a recycled row.
        try {
            drawable = ResourceUtils.getDrawableByName(context, readingPlan.backgroundImage);
        } catch (Exception e) {
            // No image
        }

        toolbar.setBackground(drawable);

        TextView title = view.findViewById(R.id.plan_title);
        title.setTextColor(Color.WHITE);
        title.setTypeface(null, Typeface.BOLD);
        // The plan's title and subtitle are resource names, resolved to strings for the current
        // language code.
        title.setText(ResourceUtils.getStringFromResourceName(context, readingPlan.getTitle(),
                LocaleUtils.getCurrentLanguageCode(context)));

        TextView description = view.findViewById(R.id.plan_description);
        description.setText(ResourceUtils.getStringFromResourceName(context, readingPlan.getSubtitle(),
                LocaleUtils.getCurrentLanguageCode(context)));
        description.setTextColor(Color.WHITE);

        TextView planAction = view.findViewById(R.id.plan_action);
        // Not every layout has this view; when it does, its tag is the plan id.
        if (planAction != null) {
            planAction.setTag(readingPlan.getId());
        }

        return view;
    }
}
