package com.oblevel.sdk.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finding views by the text they show. */
final class TestViews {

  static View withText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static boolean hasText(View view, String text) {
    return withText(view, text) != null;
  }
}
