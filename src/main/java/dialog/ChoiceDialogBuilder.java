/*
 * Builds its content view by hand in the constructor: a vertical layout with the message text, the
 * check box and a right-aligned row of two hidden buttons, which becomes the dialog's whole view.
 * Callers fill it through the setters and getPositiveButton/getNegativeButton, then call show,
 * which creates the AlertDialog from the builder. isShowing and dismiss act on that created dialog
 * and do nothing useful before show.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * A dialog with a message and up to two buttons whose click handlers the caller sets (a button
 * shows once it is asked for, and the dialog stays open until the handler dismisses it). The kind
 * DONT_ASK_AGAIN adds a "don't show again" check box under the message.
 */
public class ChoiceDialogBuilder {

    /**
     * Only this kind value makes the check box visible; any other kind hides it with GONE, so it
     * takes no space.
     */
    private static final int DONT_ASK_AGAIN = 5;

    private final AlertDialog.Builder builder;
    private final TextView messageView;
    private final CheckBox checkBox;
    private final Button negativeButton;
    private final Button positiveButton;
    /**
     * Null until show runs, and set anew by each show call.
     */
    private AlertDialog dialog;

    public ChoiceDialogBuilder(Activity activity, int kind, boolean cancelable) {
        // 20 dp in pixels: at density 2.0 the padding is 40 px at the sides, 20 px on top and none
        // at the bottom, where the button row sits.
        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);

        messageView = new TextView(activity);
        content.addView(messageView);

        checkBox = new CheckBox(activity);
        checkBox.setText(R.string.dont_show_eula_again);
        checkBox.setVisibility(kind == DONT_ASK_AGAIN ? View.VISIBLE : View.GONE);
        content.addView(checkBox);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(activity, null, android.R.attr.buttonBarButtonStyle);
        positiveButton = new Button(activity, null, android.R.attr.buttonBarButtonStyle);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        content.addView(buttons);

        // The builder's settings are read when show calls create, so setIcon, setTitle and
        // setCancelable take effect only if called before show.
        builder = new AlertDialog.Builder(activity).setView(content).setCancelable(cancelable);
    }

    public void setIcon(int iconResId) {
        builder.setIcon(iconResId);
    }

    public void setIcon(Drawable icon) {
        builder.setIcon(icon);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setCustomTitle(View titleView) {
        builder.setCustomTitle(titleView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Calling it again only relabels the same button; the caller adds its click listener to the
     * returned view.
     */
    public Button getPositiveButton(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        return positiveButton;
    }

    public Button getNegativeButton(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        return negativeButton;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
