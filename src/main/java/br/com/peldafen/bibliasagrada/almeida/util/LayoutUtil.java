package br.com.peldafen.bibliasagrada.almeida.util;

import android.view.View;

import java.util.List;

public abstract class LayoutUtil {

    // Returns half of the view's width in pixels, or 0f if the view is null.
    public static float getHalfWidth(View v) {
        if (v != null) {
            return Math.abs((v.getRight() - v.getLeft()) / 2f);
        } else {
            return 0f;
        }
    }

    // Returns half of the view's height in pixels, or 0f if the view is null.
    public static float getHalfHeight(View v) {
        if (v != null) {
            return Math.abs((v.getBottom() - v.getTop()) / 2f);
        } else {
            return 0f;
        }
    }

    public static void moveItem(List list, int fromIndex, int toIndex) {
        Object item = list.remove(fromIndex);
        list.add(toIndex, item);
    }
}
