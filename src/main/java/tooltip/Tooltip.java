package tooltip;

import android.app.Activity;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** A tip pointing at one view, with an optional title (MaterialTapTargetPrompt). */
public class Tooltip {

    /** Told of each state of the tip (MaterialTapTargetPrompt.STATE_*: 3 target tapped, 6 dismissed). */
    public interface OnStateChangeListener {
        void onStateChanged(Tooltip tooltip, int state);
    }

    private Tooltip() {
    }

    public static class Builder {

        private final MaterialTapTargetPrompt.Builder builder;

        public Builder(Activity activity) {
            builder = new MaterialTapTargetPrompt.Builder(activity);
        }

        public Builder anchorView(View view) {
            builder.setTarget(view);
            return this;
        }

        public Builder backgroundColor(int color) {
            builder.setBackgroundColour(color);
            return this;
        }

        public Builder title(String title) {
            builder.setPrimaryText(title);
            return this;
        }

        public Builder text(String text) {
            builder.setSecondaryText(text);
            return this;
        }

        /** The size of the circle around the anchor: its radius, in dp. */
        public Builder width(float radius) {
            builder.setFocalRadius(radius);
            return this;
        }

        public Builder listener(final OnStateChangeListener listener) {
            builder.setPromptStateChangeListener(
                    (prompt, state) -> listener.onStateChanged(new Tooltip(), state));
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
