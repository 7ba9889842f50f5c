package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.frame_container))
        .getChildAt(0);
    List<String> texts = new ArrayList<>();
    for (int i = 1; i < page.getChildCount(); i++)
      texts.add(((TextView) page.getChildAt(i)).getText().toString());
    assertEquals(Arrays.asList("Terms Reference", "Version 2.0.1", "Privacy policy",
        "Connect with us", "support@apps.example", "Play Store", "Our apps"), texts);
    String[] expected = {"", "", "http://apps.example/PrivacyPolicy.html", "",
        "mailto:support@apps.example",
        "market://details?id=com.sylerel.medical.psyterms.paid",
        "https://play.google.com/store/apps/developer?id=Sylerel"};
    for (int i = 0; i < expected.length; i++) {
      page.getChildAt(i + 1).performClick();
      Intent started = shadowOf(activity).getNextStartedActivity();
      assertEquals(expected[i], started == null ? "" : started.getDataString());
    }
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }
}
