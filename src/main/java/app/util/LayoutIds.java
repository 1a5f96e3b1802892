package app.util;

import br.com.peldafen.bibliasagrada.almeida.R;

/** Layouts of the share dialog and of the coloured dialog titles. */
public abstract class LayoutIds {
    public static final int custom_dialog_title = R.layout.custom_dialog_title;
    public static final int item_share_row = R.layout.item_share_row;
    public static final int listview = R.layout.listview;
}
