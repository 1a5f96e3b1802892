package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Helper to copy text to Clipboard
 */
public class ClipboardHelper {

  /**
   * Copy {@code text} to Clipboard
   *
   * @param message to display as toast after copy it to Clipboard
   */
  @SuppressLint({"ServiceCast", "NewApi"})
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void onClickCopy(Activity context, String text, String message) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text", text);
    clipboard.setPrimaryClip(clip);

    ToastUtils.showShortTop(context, message);
  }
}
