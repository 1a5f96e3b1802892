/*
 * Applies a solid colour tint to the drawables of buttons and image views with SRC_ATOP, so the
 * colour replaces the drawable's pixels while keeping its shape. Each method mutates the drawable
 * first. It uses BlendModeColorFilter on Android Q and later and the PorterDuff overload before
 * that. Any exception is swallowed, so a failed tint just leaves the view unchanged.
 */
package app.util;

import android.app.Activity;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class DrawableTinter {

    /**
     * Tints the button background with the given color resource using SRC_ATOP.
     */
    public static void paintBackgroundResource(Activity activity, Button button, int color){
        // Here color is a colour resource id, resolved through the activity, unlike the other
        // methods, which take a ready ARGB int.
        if (button != null) {
            // A button with no background makes background null; the resulting exception is caught
            // below and nothing is tinted.
            try {
                Drawable background = button.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // mutate() gives this view its own drawable state, so the filter does not
                    // spread to other views that loaded the same resource.
                    Drawable mutated = background.mutate();
                    mutated.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(activity, color), BlendMode.SRC_ATOP));
                } else {
                    background.mutate().setColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
                }
            }catch(Exception e){
                //ignore
            }
        }
    }

    public static void paintButtonWithColor(Button button, int color){
        if (button != null) {
            try {
                Drawable background = button.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable mutated = background.mutate();
                    mutated.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }catch(Exception e){
                //ignore
            }
        }
    }

    public static void paintImageViewWithColor(ImageView imageView, int color){
        if (imageView != null) {
            try {
                Drawable background = imageView.getDrawable();
                // Unlike the button methods, a missing image is checked for and simply skipped.
                if(background!=null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Drawable mutated = background.mutate();
                        mutated.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                    } else {
                        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }catch(Exception e){
                //ignore
            }
        }
    }

    public static void paintImageWithColor(Activity activity, ImageButton button, int color){
        if (button != null) {
            try {
                // Tints the image content of the button, not its background.
                Drawable background = button.getDrawable();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable mutated = background.mutate();
                    mutated.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }catch(Exception e){
                //ignore
            }
        }
    }
    public static void paintButtonWithColor(Activity activity, Button button, int color){
        if (button != null) {
            try {
                // getCompoundDrawables returns left, top, right and bottom, so index 1 is the
                // drawable shown above the text; without one, the calls below fail and the failure
                // is ignored.
                Drawable background = button.getCompoundDrawables()[1];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable mutated = background.mutate().mutate();
                    mutated.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    background.mutate().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }catch(Exception e){
                //ignore
            }
        }
    }

}
