// Small replacement for the Smarteist image slider (DrawController): holds the page indicator's click listener type.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

public final class DrawController {

    private DrawController() {}

    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
