/*
 * Builds a Context themed for a view from its XML attributes. createThemedContext reads
 * materialThemeOverlay through the given default style attribute and resource, and wraps the
 * context in a ContextThemeWrapper with that style. It then layers the view's own theme attribute
 * on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeHelper {

  private static final int[] THEME_ATTRS = new int[] {
      android.R.attr.theme,
      R.attr.theme
  };

  private static final int[] STYLE_ATTRS = new int[] {
      R.attr.materialThemeOverlay
  };

  private static int getThemeResId(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int themeRes = ta.getResourceId(0, 0);
    int overlayRes = ta.getResourceId(1, 0);
    ta.recycle();
    // Prefers android:theme and uses the app theme attribute only when the first is unset; 0 and X
    // gives X.
    return themeRes != 0 ? themeRes : overlayRes;
  }

  private static int getStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray ta = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
    int styleRes = ta.getResourceId(0, 0);
    ta.recycle();
    return styleRes;
  }

  public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    int styleRes = getStyleResId(context, attrs, defStyleAttr, defStyleRes);
    // Skips re-wrapping a ContextThemeWrapper that already carries this style, so repeated calls on the same
    // context do not stack wrappers.
    boolean currentStyle = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == styleRes;
    // A styleRes of 0 means no overlay was found, so the original context is returned unchanged.
    if (styleRes != 0 && !currentStyle) {
      Context newContext = new ContextThemeWrapper(context, styleRes);
      int themeRes = getThemeResId(context, attrs);
      if (themeRes != 0) {
        // Passing true as force lets the view's theme override values already set by the overlay
        // style.
        newContext.getTheme().applyStyle(themeRes, true);
      }
      return newContext;
    }
    return context;
  }

}
