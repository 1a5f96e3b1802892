/*
 * Shows a tap-target prompt built on MaterialTapTargetPrompt.Builder. Setters forward to the
 * library builder and return this. The radius is scaled by the activity's screen density. The
 * click listener is called only when the focal target is pressed.
 */
package showcase;

import android.app.Activity;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** Shows a new or moved part of a screen with a tap-target prompt (MaterialTapTargetPrompt). */
public class ShowcaseHelper {

    /** Told when the user taps the showcased view. */
    public interface OnTargetClickListener {
        void onTargetClick(ShowcaseHelper showcase, int state);
    }

    private ShowcaseHelper() {
    }

    public static class Builder {

        private final MaterialTapTargetPrompt.Builder builder;
        /**
         * Read once from the activity. For example, targetRadius(30) at density 3.0 sets 90 px.
         */
        private final float density;

        public Builder(Activity activity) {
            builder = new MaterialTapTargetPrompt.Builder(activity);
            density = activity.getResources().getDisplayMetrics().density;
        }

        public Builder target(View view) {
            builder.setTarget(view);
            return this;
        }

        public Builder outerCircleColor(int color) {
            builder.setBackgroundColour(color);
            return this;
        }

        public Builder title(String title) {
            builder.setPrimaryText(title);
            return this;
        }

        /** The radius of the circle around the target, in dp. */
        public Builder targetRadius(float radius) {
            builder.setFocalRadius(radius * density);
            return this;
        }

        /**
         * Returns void, so it ends a chain. It must be called before show() to take effect.
         */
        public void onTargetClick(final OnTargetClickListener listener) {
            builder.setPromptStateChangeListener((prompt, state) -> {
                // Every other prompt state is ignored, so a dismissal without tapping the target
                // never reaches the listener.
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                    // A new, empty ShowcaseHelper is passed each time, so the state argument is
                    // the only useful value.
                    listener.onTargetClick(new ShowcaseHelper(), state);
                }
            });
        }

        public void show() {
            builder.show();
        }
    }
}
