/*
 * Plain holder for one menu tile's title, hint and icon resource IDs, which MenuAdapter reads
 * directly.
 */
package com.android.secureguard.ui.home;

public class MenuItem2 {
  int titleRes;
  int hintRes;
  int iconRes;

  public MenuItem2(int titleRes, int hintRes, int iconRes) {
    this.titleRes = titleRes;
    this.hintRes = hintRes;
    this.iconRes = iconRes;
  }
}
