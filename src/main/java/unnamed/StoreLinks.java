/*
 * Builds store URLs from one prefix choice, then appends either the app details path or the
 * developer page path.
 */
package unnamed;

import android.content.Context;

/** Store pages: web links when web is true, else market links. */
public class StoreLinks {

  private static String store(boolean web) {
    return web ? "https://play.google.com/store/apps/" : "market://";
  }

  public static String getAppUrl(boolean web) {
    return store(web) + "details?id=com.sylerel.medical.psyterms.paid";
  }

  public static String getDeveloperUrl(Context context, boolean web) {
    return store(web) + "developer?id=Sylerel";
  }
}
