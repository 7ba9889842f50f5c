/*
 * Shows the app's about screen. onCreate applies the theme before anything is inflated, sets up
 * the toolbar with an up arrow and builds an AboutPage holding version, privacy, email, store and
 * developer entries into the frame container. attachBaseContext wraps the context with
 * LocaleWrapper, and the up arrow closes the screen.
 */
package com.sylerel.medical.app.ui.aboutscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.StaticData;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;
import unnamed.LocaleWrapper;
import unnamed.StoreLinks;

public class AboutActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate and setContentView, so whatever it changes is in place before the
    // layout inflates.
    StaticData.changeToTheme(this, false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aboutscreen_activity);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
    // before.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.About);
    FrameLayout frame = findViewById(R.id.frame_container);
    Element freeVersionItem = new Element();
    freeVersionItem.setTitle(getString(R.string.ads_free_version));
    freeVersionItem.setIconDrawable(R.drawable.about_icon_google_play);
    Uri uri = Uri.parse(StoreLinks.getAppUrl(true));
    freeVersionItem.setIntent(new Intent(Intent.ACTION_VIEW, uri));

    Element ourAppsItem = new Element();
    ourAppsItem.setTitle(getString(R.string.our_apps));
    ourAppsItem.setIconDrawable(R.drawable.about_icon_google_play);
    uri = Uri.parse(StoreLinks.getDeveloperUrl(this, true));
    ourAppsItem.setIntent(new Intent(Intent.ACTION_VIEW, uri));

    Element privacyPolicyItem = new Element();
    privacyPolicyItem.setTitle(getString(R.string.privacy_policy));
    uri = Uri.parse("http://apps.example/PrivacyPolicy.html");
    privacyPolicyItem.setIntent(new Intent(Intent.ACTION_VIEW, uri));

    // Entries show in the order added: version and privacy policy first, then a contact group with
    // the support email, the store page and the developer's other apps; isRTL(false) keeps a
    // left-to-right layout whatever the locale.
    frame.addView(new AboutPage(this)
        .isRTL(false)
        .setDescription(getString(R.string.app_name))
        .setImage(R.drawable.icon_launcher)
        .addItem(new Element().setTitle(String.format(getString(R.string.version), "2.0.1")))
        .addItem(privacyPolicyItem)
        .addGroup(getString(R.string.connect_with_us))
        .addEmail(getString(R.string.emailSupport))
        .addPlayStore("com.sylerel.medical.psyterms.paid")
        .addItem(ourAppsItem)
        .create());
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping here, before the activity resolves any resources, makes the getString calls in
    // onCreate return strings for the wrapped locale.
    super.attachBaseContext(LocaleWrapper.wrap(newBase));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the toolbar up arrow enabled in onCreate; supportFinishAfterTransition
    // runs any exit transition before finishing.
    if (item.getItemId() == android.R.id.home) {
      supportFinishAfterTransition();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
