/*
 * Robolectric test that starts AboutActivity and checks its toolbar and description text. It then
 * clicks every item under about_providers and records each label together with the data of the
 * activity the click starts. Finally, pressing home must finish the activity.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylerel.medical.app.ui.aboutscreen.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

  @Test
  public void showsItemsThatStartTheirIntentsAndUpCloses() {
    AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertEquals("About", ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
    assertEquals("Terms Reference", ((TextView) activity.findViewById(R.id.description)).getText());
    ViewGroup items = activity.findViewById(R.id.about_providers);
    List<String> seen = new ArrayList<>();
    for (int i = 0; i < items.getChildCount(); i++) {
      View item = items.getChildAt(i);
      // An item that is a group uses its last child as its label; any other item is its own label.
      View label = item instanceof ViewGroup
          ? ((ViewGroup) item).getChildAt(((ViewGroup) item).getChildCount() - 1) : item;
      // Views without text are skipped and never clicked.
      if (!(label instanceof TextView))
        continue;
      item.performClick();
      Intent started = shadowOf(activity).getNextStartedActivity();
      // getNextStartedActivity consumes the intent, so each click is checked against its own
      // start. For example, Version starts nothing and adds only its label.
      seen.add(((TextView) label).getText() + (started == null ? "" : " " + started.getDataString()));
    }
    // The store entries match StoreLinks: the market form for rating and the web form for the
    // developer page.
    assertEquals(Arrays.asList("Version 2.0.1", "Privacy policy http://apps.example/PrivacyPolicy.html",
        "Connect with us", "Contact us mailto:",
        "Rate us on the Play Store market://details?id=com.sylerel.medical.psyterms.paid",
        "Our apps https://play.google.com/store/apps/developer?id=Sylerel"), seen);
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }
}
