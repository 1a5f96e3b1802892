/*
 * Lets the user pick the reading font size with a seek bar, showing the chosen size in a label and
 * applying it to a sample text. onResume looks up the views, reads the stored size from
 * "FONT_SIZE" and wires the seek bar. The listener previews every change at once but writes the
 * value only when the drag ends. Values under 16 snap back to 16, so any stored value lies between
 * 16 and 40.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

public class SetupFontSizeActivity extends BaseActivity {

  public TextView getCurrentFontSize() {
    return currentFontSize;
  }

  private TextView currentFontSize;

  public TextView getFontSizeExample() {
    return fontSizeExample;
  }

  private TextView fontSizeExample;

  public void onChangeFontSize(View view) {
  }

  public void setCurrentFontSize(TextView currentFontSize) {
    this.currentFontSize = currentFontSize;
  }

  public void setFontSizeExample(TextView fontSizeExample) {
    this.fontSizeExample = fontSizeExample;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_font_size);
  }

  @Override
  public void onMyBackPressed() {
    this.finish();
  }

  @Override
  protected void onResume() {
    super.onResume();

    LinearLayout view = (LinearLayout) findViewById(R.id.viewFontSize);
    int color = getSavedThemeColor();
    if (color != 0) {
      view.setBackgroundColor(color);
    }

    final PreferenceStore preferences = new PreferenceStore(this);
    if (color != 0) {
      ((LinearLayout) findViewById(R.id.viewFontSize))
          .setBackgroundColor(getSavedThemeColor());
    }
    setFontSizeExample((TextView) findViewById(R.id.fontSizeExample));
    setCurrentFontSize((TextView) findViewById(R.id.currentFontSize));

    // When nothing has been saved the size starts at 20. Because the value is a float, the label
    // prints it with a decimal, for example the size string followed by " 20.0".
    float fontSize = preferences.getFloat("FONT_SIZE", 20);
    getCurrentFontSize().setText(getString(R.string.setup_font_size_size) + " " + fontSize);
    getFontSizeExample().setTextSize(fontSize);

    SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
    // The bar runs from 0 to 40, and the stored float is truncated to an int for its position, so
    // 18.5 would show as 18.
    seekBar.setMax(40);
    seekBar.setProgress((int) fontSize);
    // Sizes below 16 are pushed back to 16
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // The size is written only when the finger lifts, so dragging previews without saving.
      // Releasing at 12 snaps the bar to 16, which updates the preview through onProgressChanged
      // but stores nothing for that drag.
      public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress >= 16) {
          getSPUtil().putFloat("FONT_SIZE", progress);
        } else {
          seekBar.setProgress(16);
        }
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      // This runs for programmatic changes as well as drags, since fromUser is not checked. The
      // label here shows the int progress, for example " 24" with no decimal.
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        if (progress >= 16) {
          getCurrentFontSize().setText(ResourceUtils.getStringFromResourceName(SetupFontSizeActivity.this,
              R.string.setup_font_size_size, getLocaleCode()) + " " + progress);
          getFontSizeExample().setTextSize(progress);
        } else {
          seekBar.setProgress(16);
        }
      }
    });

    TextView title = findViewById(R.id.fontSizeTitleTextView);
    title.setText(getString(R.string.setup_font_title_text));

    TextView textAge = findViewById(R.id.text_example);
    textAge.setText(getString(R.string.setup_font_size_example));

    // Taking the root view applies the screen mode to the whole window's view tree, not just the
    // container.
    ViewGroup container = (ViewGroup) findViewById(R.id.container_t).getRootView();
    ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSPUtil()), container);
  }

}
