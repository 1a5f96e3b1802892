package app.ui2;

import android.view.View;
import android.widget.ScrollView;

public class MeasuredView {
  private View view;

  // Whether the view is expanded.
  private boolean expanded;

  // View layout.
  private int marginLeft;
  private int marginTop;

  public MeasuredView (View view, boolean expanded) {
    this.view       = view;
    this.expanded   = expanded;
  }

  // Returns the measured height, or 0 when the view is gone.
  public int getContentHeight() {
    if (view.getVisibility() == View.GONE)
      return 0;
    else if (view instanceof ScrollView) {
      ScrollView scrollView = (ScrollView) view;

      // For a ScrollView, use the height of its first child plus the padding.
      return scrollView.getChildAt(0).getMeasuredHeight()
          + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
    }
    else
      return view.getMeasuredHeight();
  }

  public int getMarginTop() {
    return marginTop;
  }

  public View getView() {
    return view;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void measureView (int widthMeasureSpec, int heightMeasureSpec) {
    ViewMeasure.measureAtMost(view, widthMeasureSpec, heightMeasureSpec);
  }

  public void setMargins (int marginLeft, int marginTop) {
    this.marginLeft = marginLeft;
    this.marginTop  = marginTop;
  }
}
