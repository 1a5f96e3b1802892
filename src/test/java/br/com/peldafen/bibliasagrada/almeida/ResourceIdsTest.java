/*
 * Guards resource ids that the code relies on by their value. A fixed table of numbers must still
 * resolve to the same type and name. Every public field in StringIds and DrawableIds must name a
 * resource of the matching type with the field's own name, and one string resource must parse as
 * an integer.
 */
package br.com.peldafen.bibliasagrada.almeida;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import app.util.DrawableIds;
import app.util.StringIds;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The ids the code writes as numbers, and every StringIds/DrawableIds constant, name resources of their type. */
    @Test
    public void pinnedIdsKeepTheirValues() throws Exception {
        Resources res = context.getResources();
        // ids[i] pairs with names[i]. getResourceName returns "package:type/entry", which is why
        // the package name and a colon are added in front of each expected name.
        int[] ids = {2130772024, 2131099736, 2131100697, 2131231291, 2131362403, 2131362085, 2131558683, 2131558671,
                2131689476, 2131820571, 2131886140, 2131887706};
        String[] names = {"anim/slide_in_left", "color/mark_09", "color/theme_color", "drawable/topics_icon", "id/versiculo",
                "id/theme_color_button_1", "layout/verses_list", "layout/activity_setup", "menu/webview_menu",
                "raw/piece_snap", "string/app_name", "string/warning"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(context.getPackageName() + ":" + names[i], res.getResourceName(ids[i]));
        }
        for (Class<?> constants : new Class<?>[] {StringIds.class, DrawableIds.class}) {
            // Only these two classes are looped over, so the ternary covers both cases.
            String type = constants == StringIds.class ? "string" : "drawable";
            for (Field field : constants.getFields()) {
                int id = field.getInt(null);
                assertEquals(type + "/" + field.getName(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            }
        }
        // No assertion is needed: a value that is not a number throws NumberFormatException and
        // fails the test.
        Integer.parseInt(res.getString(R.string.lib_days_before_next_rating));
    }
}
