/* Stand-in for an outside about-page library's item: a title, an icon and a tap's intent. */
package unnamed;

import android.content.Intent;

public class AboutItem {

  String title;
  int icon;
  Intent intent;

  public AboutItem setTitle(String title) {
    this.title = title;
    return this;
  }

  public AboutItem setIcon(int icon) {
    this.icon = icon;
    return this;
  }

  public AboutItem setIntent(Intent intent) {
    this.intent = intent;
    return this;
  }
}
