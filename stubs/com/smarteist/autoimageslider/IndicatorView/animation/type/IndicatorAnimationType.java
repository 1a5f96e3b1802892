// Small replacement for the Smarteist image slider (IndicatorAnimationType): how the page indicator moves.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
