/*
 * A stateless static helper that any activity can call on itself to apply the app's single theme.
 */
package com.sylerel.medical.app.data.models;

import android.app.Activity;

import com.sylerel.medical.app.R;

public class StaticData {

  /** Sets the app's theme before the layout is inflated; the one theme serves either flag. */
  public static void changeToTheme(Activity activity, boolean flag) {
    activity.setTheme(R.style.AppTheme);
  }
}
