/*
 * Builds a context whose resources follow the device's default locale.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {

  /** The context whose resources use the app's locale, the device's default. */
  public static Context wrap(Context context) {
    // Copied, so only the locale differs and the resources' own configuration stays unchanged.
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(Locale.getDefault());
    return context.createConfigurationContext(configuration);
  }
}
