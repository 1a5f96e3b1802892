/*
 * Picks and runs the indicator transition named by the config's animation type, building it
 * through a shared AnimationFactory from current config values such as colours, radius, duration
 * and the coordinates of the from and to positions. Both public entry points set the mode before
 * anything is built: playAnimation clears interactive mode, and playInteractive stores a progress
 * value. Both then call dispatchAnimation, which routes to exactly one start method. Each start
 * method configures a cached animation, then either hands it the stored progress or runs it, and
 * records it so stopAnimation can reach it. All value updates go to the listener given at
 * construction.
 */
package app.indicator;

import com.smarteist.autoimageslider.IndicatorView.draw.data.Orientation;

import indicatordata.IndicatorConfig;
import indicatorutils.CoordinateUtils;

public class IndicatorAnimator {

    /**
     * Read afresh on every dispatch, so config changes made between calls apply to the next play.
     */
    private IndicatorConfig config;
    private AnimationFactory factory;
    private AnimationFactory.UpdateListener listener;
    /**
     * The last animation built by a start method, and null until the first one runs. The factory
     * caches one instance per type, so repeated plays of one type store the same object again.
     */
    private com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 currentAnimation;

    /**
     * Written by playAnimation and playInteractive right before dispatch. Every start method reads
     * it to choose between passing progress to d and calling e.
     */
    private boolean interactive;
    private float progress;

    /**
     * The factory receives the same listener, so the animations it builds and the NONE case below
     * report to one receiver.
     */
    public IndicatorAnimator(IndicatorConfig config, AnimationFactory.UpdateListener listener) {
        this.factory = new AnimationFactory(listener);
        this.listener = listener;
        this.config = config;
    }

    /**
     * There is no default branch, so a type without a case does nothing. A null type makes the
     * enum switch throw NullPointerException.
     */
    private void dispatchAnimation() {
        switch (config.getAnimationType()) {
            case NONE: {
                // NONE sends a single null update and builds nothing. It leaves currentAnimation
                // as it was, so a later stopAnimation still reaches the previously built
                // animation.
                listener.onValueUpdated(null);
                break;
            }
            case COLOR: {
                startColorAnimation();
                break;
            }
            case SCALE: {
                startScaleAnimation();
                break;
            }
            case WORM: {
                startWormAnimation();
                break;
            }
            case FILL: {
                startFillAnimation();
                break;
            }
            case SLIDE: {
                startSlideAnimation();
                break;
            }
            case THIN_WORM: {
                startThinWormAnimation();
                break;
            }
            case DROP: {
                startDropAnimation();
                break;
            }
            case SWAP: {
                startSwapAnimation();
                break;
            }
            case SCALE_DOWN: {
                startScaleDownAnimation();
                break;
            }
        }
    }

    private void startColorAnimation() {
        int unselectedColor = config.getUnselectedColor();
        int selectedColor = config.getSelectedColor();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .color()
                .l(selectedColor, unselectedColor)
                .b(duration);

        // Interactive mode jumps to the given progress instead of playing the animation
        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        // Stored after the mode branch, so currentAnimation changes only once the new animation
        // has been configured and handed its progress or run.
        this.currentAnimation = animation;
    }

    private void startDropAnimation() {
        // While interacting, move from the selected to the selecting position; otherwise from the last selected one
        int selectedPosition = config.isInteractiveAnimation() ? config.getSelectedPosition() : config.getLastSelectedPosition();
        int selectingPosition = config.isInteractiveAnimation() ? config.getSelectingPosition() : config.getSelectedPosition();

        // Both indices are turned into coordinates through CoordinateUtils, so the animation
        // receives coordinates rather than indices.
        int fromX = CoordinateUtils.getCoordinate(config, selectedPosition);
        int toX = CoordinateUtils.getCoordinate(config, selectingPosition);

        // Horizontal padding applies only to HORIZONTAL orientation; every other orientation value
        // uses the vertical padding.
        int padding = config.getHorizontalPadding();
        if (config.getOrientation() != Orientation.HORIZONTAL) {
            padding = config.getVerticalPadding();
        }

        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        // The two heights are padding plus three radii and padding plus one radius, followed by
        // the radius itself. For example, padding 10 and radius 6 give 28, 16 and 6.
        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .drop()
                .i(duration)
                .m(fromX, toX, padding + (radius * 3), padding + radius, radius);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startFillAnimation() {
        int unselectedColor = config.getUnselectedColor();
        int selectedColor = config.getSelectedColor();
        int radius = config.getRadius();
        // Fill is the only type here that reads the stroke from the config.
        int stroke = config.getStroke();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .fill()
                .q(selectedColor, unselectedColor, radius, stroke)
                .b(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startScaleAnimation() {
        int unselectedColor = config.getUnselectedColor();
        int selectedColor = config.getSelectedColor();
        int radius = config.getRadius();
        // Scale and scale-down take the same four values through p and differ only in the factory
        // method that supplies the instance.
        float scaleFactor = config.getScaleFactor();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .scale()
                .p(selectedColor, unselectedColor, radius, scaleFactor)
                .b(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startScaleDownAnimation() {
        int unselectedColor = config.getUnselectedColor();
        int selectedColor = config.getSelectedColor();
        int radius = config.getRadius();
        float scaleFactor = config.getScaleFactor();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .scaleDown()
                .p(selectedColor, unselectedColor, radius, scaleFactor)
                .b(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startSlideAnimation() {
        // Position choice matches the drop animation and keys on config.isInteractiveAnimation(),
        // not on the interactive field. So a playInteractive call with that flag off still
        // animates from the last selected to the selected position while applying the given
        // progress.
        int selectedPosition = config.isInteractiveAnimation() ? config.getSelectedPosition() : config.getLastSelectedPosition();
        int selectingPosition = config.isInteractiveAnimation() ? config.getSelectingPosition() : config.getSelectedPosition();

        int fromX = CoordinateUtils.getCoordinate(config, selectedPosition);
        int toX = CoordinateUtils.getCoordinate(config, selectingPosition);
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .slide()
                .l(fromX, toX)
                .b(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startSwapAnimation() {
        int selectedPosition = config.isInteractiveAnimation() ? config.getSelectedPosition() : config.getLastSelectedPosition();
        int selectingPosition = config.isInteractiveAnimation() ? config.getSelectingPosition() : config.getSelectedPosition();

        int fromX = CoordinateUtils.getCoordinate(config, selectedPosition);
        int toX = CoordinateUtils.getCoordinate(config, selectingPosition);
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .swap()
                .l(fromX, toX)
                .b(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    private void startThinWormAnimation() {
        int selectedPosition = config.isInteractiveAnimation() ? config.getSelectedPosition() : config.getLastSelectedPosition();
        int selectingPosition = config.isInteractiveAnimation() ? config.getSelectingPosition() : config.getSelectedPosition();

        int fromX = CoordinateUtils.getCoordinate(config, selectedPosition);
        int toX = CoordinateUtils.getCoordinate(config, selectingPosition);

        // True only when the target index is larger. For example, moving from 2 to 4 gives true,
        // while 4 to 2 and equal positions both give false.
        boolean isRightSide = selectingPosition > selectedPosition;

        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .thinWorm()
                .n(fromX, toX, radius, isRightSide)
                .j(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    /**
     * Same inputs and the same n and j calls as the thin worm version; only the factory method
     * differs.
     */
    private void startWormAnimation() {
        int selectedPosition = config.isInteractiveAnimation() ? config.getSelectedPosition() : config.getLastSelectedPosition();
        int selectingPosition = config.isInteractiveAnimation() ? config.getSelectingPosition() : config.getSelectedPosition();

        int fromX = CoordinateUtils.getCoordinate(config, selectedPosition);
        int toX = CoordinateUtils.getCoordinate(config, selectingPosition);

        boolean isRightSide = selectingPosition > selectedPosition;

        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        com.smarteist.autoimageslider.IndicatorView.animation.type.a_2 animation = factory
                .worm()
                .n(fromX, toX, radius, isRightSide)
                .j(duration);

        if (interactive) {
            animation.d(progress);
        } else {
            animation.e();
        }

        this.currentAnimation = animation;
    }

    public void playAnimation() {
        this.interactive = false;
        // Resetting progress to 0 keeps no stale interactive value. The animation is then rebuilt
        // from the current config.
        this.progress = 0f;
        dispatchAnimation();
    }

    public void stopAnimation() {
        // Does nothing until a start method has stored an animation.
        if (currentAnimation != null) {
            currentAnimation.c();
        }
    }

    public void playInteractive(float progress) {
        this.interactive = true;
        // The progress is stored as given, with no clamping here. Each call re-reads the config
        // and reconfigures the cached animation before handing it this value.
        this.progress = progress;
        dispatchAnimation();
    }
}
