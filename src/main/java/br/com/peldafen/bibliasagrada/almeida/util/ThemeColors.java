package br.com.peldafen.bibliasagrada.almeida.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.PreferenceStore;

/**
 * Colours of the reading modes kept in the preference SCREEN_MODE: 0 night (dark grey, white
 * text), 1 day (white, black text, the default), 2 sepia (#CCA17F, black text).
 */
public class ThemeColors {

    public static final int NIGHT = 0;
    public static final int DAY = 1;
    public static final int SEPIA = 2;

    private static final int SEPIA_COLOR = Color.parseColor("#CCA17F");

    public static int getScreenMode(PreferenceStore prefs) {
        return prefs.getInt("SCREEN_MODE", DAY);
    }

    private static int backgroundColor(int mode) {
        switch (mode) {
            case NIGHT:
                return Color.DKGRAY;
            case SEPIA:
                return SEPIA_COLOR;
            default:
                return Color.WHITE;
        }
    }

    private static int textColor(int mode) {
        return mode == NIGHT ? Color.WHITE : Color.BLACK;
    }

    public static void applyViewBackground(int mode, View view) {
        if (view != null) {
            view.setBackgroundColor(backgroundColor(mode));
        }
    }

    public static void applyLayoutBackground(int mode, LinearLayout layout) {
        applyViewBackground(mode, layout);
    }

    public static void applyListBackground(int mode, ListView listView) {
        applyViewBackground(mode, listView);
    }

    public static void applyTextColor(int mode, TextView textView) {
        if (textView != null) {
            textView.setTextColor(textColor(mode));
        }
    }

    /** The given colour by day and in sepia; white at night, where it would not be read. */
    public static void applyCustomTextColor(int mode, TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(mode == NIGHT ? Color.WHITE : color);
        }
    }

    /** The mode's background on the group and its text colour on every text inside it. */
    public static void applyModeToViews(int mode, ViewGroup group) {
        if (group == null) {
            return;
        }
        applyViewBackground(mode, group);
        applyTextColors(mode, group);
    }

    private static void applyTextColors(int mode, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                applyTextColor(mode, (TextView) child);
            } else if (child instanceof ViewGroup) {
                applyTextColors(mode, (ViewGroup) child);
            }
        }
    }
}
