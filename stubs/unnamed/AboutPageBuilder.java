/* Stand-in for an outside about-page library that no registry serves: a list of items. */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutPageBuilder {

  private final Context context;
  private final LinearLayout items;
  private String description;
  private int image;

  public AboutPageBuilder(Context context) {
    this.context = context;
    items = new LinearLayout(context);
    items.setOrientation(LinearLayout.VERTICAL);
  }

  public AboutPageBuilder setRtl(boolean rtl) {
    items.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    return this;
  }

  public AboutPageBuilder setDescription(String description) {
    this.description = description;
    return this;
  }

  public AboutPageBuilder setImage(int image) {
    this.image = image;
    return this;
  }

  public AboutPageBuilder addItem(final AboutItem item) {
    TextView view = new TextView(context);
    view.setText(item.title);
    view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
    if (item.intent != null)
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          context.startActivity(item.intent);
        }
      });
    items.addView(view);
    return this;
  }

  public AboutPageBuilder addGroup(String name) {
    TextView view = new TextView(context);
    view.setText(name);
    items.addView(view);
    return this;
  }

  public AboutPageBuilder addEmail(String email) {
    return addItem(new AboutItem().setTitle(email)
        .setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
  }

  public AboutPageBuilder addPlayStore(String id) {
    return addItem(new AboutItem().setTitle("Play Store")
        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))));
  }

  public View create() {
    ImageView imageView = new ImageView(context);
    imageView.setImageResource(image);
    TextView descriptionView = new TextView(context);
    descriptionView.setText(description);
    items.addView(imageView, 0);
    items.addView(descriptionView, 1);
    return items;
  }
}
