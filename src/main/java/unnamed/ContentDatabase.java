/*
 * A lazily created, process-wide singleton around one read-write SQLiteDatabase on terms.db in the
 * app's database directory. unpack streams the zipped asset into that path and reports the percent
 * done through UnzipListener; verify then opens the file and checks that items has rows. The
 * query, favorite and history methods use the db field directly, so open or verify must run first.
 * The URIs returned by the inserts are built on BASE.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The terms database, shipped zipped in assets and unpacked into the app's database path. */
public class ContentDatabase {

  private static final String NAME = "terms.db";
  private static final Uri BASE = Uri.parse("content://com.sylerel.medical.psyterms.paid.base");
  /**
   * StartApp.newProcess sets this to null so that a fresh instance is built.
   */
  private static ContentDatabase instance;

  private final Context context;
  private SQLiteDatabase db;

  private ContentDatabase(Context context) {
    // The application context is kept, so the singleton does not hold the activity that first
    // asked for it.
    this.context = context.getApplicationContext();
  }

  public static synchronized ContentDatabase getInstance(Context context) {
    if (instance == null)
      instance = new ContentDatabase(context);
    return instance;
  }

  public synchronized void open() {
    // Reopens after close, so a verify that follows unpack reads the newly written file.
    if (db == null || !db.isOpen())
      db = SQLiteDatabase.openDatabase(context.getDatabasePath(NAME).getPath(), null,
          SQLiteDatabase.OPEN_READWRITE);
  }

  public synchronized void close() {
    if (db != null)
      db.close();
  }

  /** Copies the database out of the zip in assets, reporting the percent done. */
  public void unpack(UnzipListener listener) throws IOException {
    // Any open handle is closed before the file under it is overwritten.
    close();
    // The databases directory may not exist on the first run, and FileOutputStream needs it.
    context.getDatabasePath(NAME).getParentFile().mkdirs();
    try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(NAME + ".zip"));
         OutputStream out = new FileOutputStream(context.getDatabasePath(NAME))) {
      // Only the first entry is read; its bytes become terms.db.
      ZipEntry entry = zip.getNextEntry();
      byte[] buffer = new byte[8192];
      long done = 0;
      for (int n; (n = zip.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
        done += n;
        // Percent is done*100/size, computed in long. For example, 4096 of 8192 bytes gives 50,
        // and the last chunk gives 100.
        listener.onProgress((int) (done * 100 / entry.getSize()));
      }
    }
  }

  /** True when the unpacked database holds items; a file that is no database throws. */
  public boolean verify() {
    open();
    // An empty items table returns false; a file without an items table throws.
    return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM items", null) > 0;
  }

  public Cursor queryTitles(String filter, boolean favorites) {
    // The filter is wrapped in % for a substring match, and a null filter matches all titles.
    // SQLite's LIKE ignores ASCII case, so ATA matches Catatonia.
    return db.rawQuery("SELECT _id, title FROM items WHERE title LIKE ?"
        + (favorites ? " AND _id IN (SELECT item_id FROM favorites)" : "") + " ORDER BY title",
        new String[]{"%" + (filter == null ? "" : filter) + "%"});
  }

  public Cursor queryTitle(int id) {
    return item("_id, title", "_id", String.valueOf(id));
  }

  public Cursor queryDetail(int id) {
    return item("_id, title, url, detail", "_id", String.valueOf(id));
  }

  public Cursor queryDetailByUrl(String url) {
    return item("_id, title, url, detail", "url", url);
  }

  public Cursor queryBlockContent(int id) {
    return item("_id, block", "_id", String.valueOf(id));
  }

  public Cursor queryBaseImage(int id) {
    return item("_id, image", "_id", String.valueOf(id));
  }

  public Cursor queryImages(int id) {
    // ?1 binds the one id in both halves. image rows come before image2 rows and NULLs are
    // skipped, so an item yields zero, one or two rows.
    return db.rawQuery("SELECT image FROM items WHERE _id = ?1 AND image IS NOT NULL UNION ALL"
        + " SELECT image2 FROM items WHERE _id = ?1 AND image2 IS NOT NULL",
        new String[]{String.valueOf(id)});
  }

  private Cursor item(String columns, String key, String value) {
    // Only value is bound; columns and key are spliced into the SQL text.
    return db.rawQuery("SELECT " + columns + " FROM items WHERE " + key + " = ?",
        new String[]{value});
  }

  public Cursor queryFavorite(int id, String[] projection) {
    return db.query("favorites", projection, "item_id = ?", new String[]{String.valueOf(id)},
        null, null, null);
  }

  public Uri addFavorite(int id) {
    // With CONFLICT_IGNORE, a constraint conflict leaves the existing row in place. The URI is
    // returned either way.
    return insert("favorites", "favorite/", id, SQLiteDatabase.CONFLICT_IGNORE);
  }

  public int deleteFavorite(int id) {
    // Returns the number of rows removed, which is 0 when the item was not a favorite.
    return db.delete("favorites", "item_id = ?", new String[]{String.valueOf(id)});
  }

  public Cursor queryHistory() {
    // Ordered by history._id descending, so the most recently inserted row comes first.
    return db.rawQuery("SELECT items._id, title FROM history JOIN items ON items._id = item_id"
        + " ORDER BY history._id DESC", null);
  }

  /** A viewed item moves to the newest row, so each item stands once. */
  public Uri addHistoryItem(int id) {
    return insert("history", "history_iem/", id, SQLiteDatabase.CONFLICT_REPLACE);
  }

  private Uri insert(String table, String path, int id, int conflict) {
    ContentValues values = new ContentValues();
    values.put("item_id", id);
    db.insertWithOnConflict(table, null, values, conflict);
    // The URI is BASE plus path plus id; for example, favorite/ and 2 give BASE/favorite/2. It
    // does not depend on whether the insert changed a row.
    return Uri.withAppendedPath(BASE, path + id);
  }
}
