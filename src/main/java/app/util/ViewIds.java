package app.util;

import br.com.peldafen.bibliasagrada.almeida.R;

/** The view ids that the dialog and share helpers look up, under the names they use. */
public abstract class ViewIds {
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogTitleBackground = R.id.dialogTitleBackground;
    public static final int listView = R.id.listView;
    public static final int packageName = R.id.packageName;
}
