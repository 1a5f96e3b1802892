package app.util;

import br.com.peldafen.bibliasagrada.almeida.R;

/** Ids of the views of the share and dialog-title layouts (see LayoutIds). */
public abstract class ViewIds {
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogTitleBackground = R.id.dialogTitleBackground;
    public static final int listView = R.id.listView;
    public static final int packageName = R.id.packageName;
    public static final int share_app_name = R.id.share_app_name;
    public static final int share_icon = R.id.share_icon;
}
