/*
 * Hands out one animation object per indicator animation type, creating each on first request and
 * returning that same instance on every later call. Every instance is constructed with the single
 * UpdateListener passed in, so all of them report their values to the same receiver. Callers
 * reconfigure the returned instance each time rather than getting a fresh one. State left by an
 * earlier use of the same type therefore carries over unless the caller's setup calls overwrite
 * it.
 */
package app.indicator;

import com.smarteist.autoimageslider.IndicatorView.animation.type.ColorAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.DropAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.FillAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.ScaleAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.ScaleDownAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.SlideAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.SwapAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.ThinWormAnimation;
import com.smarteist.autoimageslider.IndicatorView.animation.type.WormAnimation;

import animationdata.AnimationValue;

public class AnimationFactory {

    /**
     * Each field stays null until its accessor is first called, and none is cleared afterwards.
     */
    private FillAnimation fillAnimation;
    private ScaleDownAnimation scaleDownAnimation;
    private ScaleAnimation scaleAnimation;
    private WormAnimation wormAnimation;
    private SwapAnimation swapAnimation;
    private ColorAnimation colorAnimation;
    private ThinWormAnimation thinWormAnimation;
    private DropAnimation dropAnimation;
    private SlideAnimation slideAnimation;
    private UpdateListener listener;

    /**
     * Receives every computed AnimationValue. The NONE path in IndicatorAnimator also calls it
     * directly with null, so implementations receive null as well.
     */
    public interface UpdateListener {
        void onValueUpdated(AnimationValue value);
    }

    public AnimationFactory(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Every accessor here follows the same pattern: construct on the first call, then return the
     * cached object.
     */
    public ColorAnimation color() {
        if (colorAnimation == null) {
            colorAnimation = new ColorAnimation(listener);
        }
        return colorAnimation;
    }

    public DropAnimation drop() {
        if (dropAnimation == null) {
            dropAnimation = new DropAnimation(listener);
        }
        return dropAnimation;
    }

    public FillAnimation fill() {
        if (fillAnimation == null) {
            fillAnimation = new FillAnimation(listener);
        }
        return fillAnimation;
    }

    public ScaleAnimation scale() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(listener);
        }
        return scaleAnimation;
    }

    public ScaleDownAnimation scaleDown() {
        if (scaleDownAnimation == null) {
            scaleDownAnimation = new ScaleDownAnimation(listener);
        }
        return scaleDownAnimation;
    }

    public SlideAnimation slide() {
        if (slideAnimation == null) {
            slideAnimation = new SlideAnimation(listener);
        }
        return slideAnimation;
    }

    public SwapAnimation swap() {
        if (swapAnimation == null) {
            swapAnimation = new SwapAnimation(listener);
        }
        return swapAnimation;
    }

    public ThinWormAnimation thinWorm() {
        if (thinWormAnimation == null) {
            thinWormAnimation = new ThinWormAnimation(listener);
        }
        return thinWormAnimation;
    }

    public WormAnimation worm() {
        if (wormAnimation == null) {
            wormAnimation = new WormAnimation(listener);
        }
        return wormAnimation;
    }
}
