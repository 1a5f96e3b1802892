/*
 * Wraps MaterialTapTargetPrompt.Builder behind a chainable builder. Each setter passes its value
 * to the library builder and returns this, and show() displays the prompt. The state listener
 * receives a new, empty HintPrompt on every state change, so only the state value carries
 * information.
 */
package prompts;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** A tap-target hint around one view (MaterialTapTargetPrompt). */
public class HintPrompt {

    /** Told of each state of the prompt (MaterialTapTargetPrompt.STATE_*). */
    public interface StateListener {
        void onStateChanged(HintPrompt prompt, int state);
    }

    /**
     * Only the builder's state listener creates instances.
     */
    private HintPrompt() {
    }

    public static class Builder {

        private final MaterialTapTargetPrompt.Builder builder;

        public Builder(Activity activity) {
            builder = new MaterialTapTargetPrompt.Builder(activity);
        }

        public Builder setTarget(View target) {
            builder.setTarget(target);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            builder.setBackgroundColour(color);
            return this;
        }

        public Builder setPrimaryText(String text) {
            builder.setPrimaryText(text);
            return this;
        }

        public Builder setSecondaryText(String text) {
            builder.setSecondaryText(text);
            return this;
        }

        /** The radius of the circle around the target, in dp. */
        public Builder setCircleRadius(int radius) {
            // Converts dp to pixels with the system display metrics. For example, 40 dp at density
            // 2.0 gives 80 px.
            builder.setFocalRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                    Resources.getSystem().getDisplayMetrics()));
            return this;
        }

        public Builder setStateListener(final StateListener listener) {
            builder.setPromptStateChangeListener(
                    (prompt, state) -> listener.onStateChanged(new HintPrompt(), state));
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
