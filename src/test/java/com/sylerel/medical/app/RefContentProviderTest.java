/*
 * Robolectric tests for the content provider on the base authority, reached only through the
 * ContentResolver after a real unpack in setUp. Each test builds a URI from a path and reads one
 * column of the result. The tests check titles, search, single items, blocks, images, favorites,
 * history, MIME types and unknown paths against the terms in the shipped database.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefContentProviderTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = app.getContentResolver();

  @Before
  public void unpack() {
    // The singleton and ready flag are cleared first, so each test unpacks a fresh copy of the
    // shipped file, which holds no favorites.
    StartApp.newProcess();
    UnzipAndCopyDatabase.startUnzip(app);
    StartApp.deliver(shadowOf(app).getNextStartedService());
  }

  private static Uri uri(String path) {
    return Uri.parse("content://com.sylerel.medical.psyterms.paid.base/" + path);
  }

  /** The column's values, a blob column as its lengths. */
  private List<String> column(String path, String column) {
    List<String> values = new ArrayList<>();
    try (Cursor cursor = resolver.query(uri(path), null, null, null, null)) {
      // Throws when the column is missing, failing the test rather than reading at index -1.
      int index = cursor.getColumnIndexOrThrow(column);
      while (cursor.moveToNext())
        values.add(cursor.getType(index) == Cursor.FIELD_TYPE_BLOB
            ? String.valueOf(cursor.getBlob(index).length) : cursor.getString(index));
    }
    return values;
  }

  @Test
  public void titleLists() {
    // Titles come back sorted by title.
    assertEquals(Arrays.asList("Anhedonia", "Catatonia", "Delusion"), column("titles", "title"));
    // The match is a case-insensitive substring, so ATA matches only Catatonia.
    assertEquals(Arrays.asList("Catatonia"), column("search?filter=ATA", "title"));
    resolver.insert(uri("favorite/3"), null);
    resolver.insert(uri("favorite/1"), null);
    // Favorites 3 and 1 are Delusion and Anhedonia, returned in title order.
    assertEquals(Arrays.asList("Anhedonia", "Delusion"),
        column("favorites?favorites=true", "title"));
    // Only the literal value true filters to favorites; yes returns all three titles.
    assertEquals(3, column("favorites?favorites=yes", "title").size());
  }

  @Test
  public void singleItemsBlocksAndImages() {
    assertEquals(Arrays.asList("Catatonia"), column("title/2", "title"));
    assertEquals(Arrays.asList("Loss of the ability to feel pleasure."),
        column("detail/1", "detail"));
    // detail_by_url matches the url column exactly, and delusion belongs to _id 3.
    assertEquals(Arrays.asList("3"), column("detail_by_url/delusion", "_id"));
    assertEquals(Arrays.asList("Seen in depressive states."), column("block_content/1", "block"));
    assertEquals(Arrays.asList("209"), column("base_image4item/1", "image"));
    // Item 1 has both images, image before image2, while item 3 has neither, so its cursor is
    // empty.
    assertEquals(Arrays.asList("209", "127"), column("list_images4item/1", "image"));
    assertEquals(Arrays.asList(), column("list_images4item/3", "image"));
  }

  @Test
  public void favoriteAddedReadAndDeleted() {
    // The insert returns the same URI it was given.
    assertEquals(uri("favorite/2"), resolver.insert(uri("favorite/2"), null));
    assertEquals(Arrays.asList("2"), column("favorite/2", "item_id"));
    assertEquals(1, resolver.delete(uri("favorite/2"), null, null));
    assertEquals(Arrays.asList(), column("favorite/2", "item_id"));
    // A second delete finds no row and returns 0.
    assertEquals(0, resolver.delete(uri("favorite/2"), null, null));
  }

  @Test
  public void historyHoldsEachItemOnceLatestFirst() {
    assertEquals(uri("history_iem/1"), resolver.insert(uri("history_iem/1"), null));
    resolver.insert(uri("history_iem/2"), null);
    // Re-adding item 1 leaves it listed once, now ahead of item 2.
    resolver.insert(uri("history_iem/1"), null);
    assertEquals(Arrays.asList("Anhedonia", "Catatonia"), column("history", "title"));
  }

  @Test
  public void typesAndUnknownUris() {
    // The expected types depend on the path alone: the image list reports the titles directory
    // type, and a favorite reports the detail item type.
    assertEquals("vnd.android.cursor.dir/titles", resolver.getType(uri("list_images4item/1")));
    assertEquals("vnd.android.cursor.item/detail", resolver.getType(uri("favorite/1")));
    // Unknown paths give null on query and insert, but getType throws
    // UnsupportedOperationException.
    assertNull(resolver.query(uri("unknown"), null, null, null, null));
    assertNull(resolver.insert(uri("titles"), null));
    // history cannot be deleted through the provider, so the count is 0.
    assertEquals(0, resolver.delete(uri("history"), null, null));
    try {
      resolver.getType(uri("unknown"));
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }
}
