/*
 * Serves the app's reference content to other components through an Android ContentProvider. A
 * static UriMatcher maps paths under one authority to integer codes. query, insert and delete
 * switch on those codes and call the matching ContentDatabase method, mostly passing the last path
 * segment parsed as an int id. The database instance is fetched in onCreate and opened at the
 * start of each of those three calls. getType labels each code as a list or a single item, and
 * update changes nothing.
 */
package com.sylerel.medical.app.data.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.ContentDatabase;

public class RefContentProvider extends ContentProvider {

  /**
   * Built once when the class loads and shared by every instance; match returns NO_MATCH (-1) for
   * any unregistered path, which sends the call to the default branch.
   */
  private static final UriMatcher uriMatcher = buildUriMatcher();

  ContentDatabase database;

  /**
   * The codes must agree with the case labels in getType, query, insert and delete; "*" matches
   * one segment of any text, so "detail/abc" matches code 2 and only fails later, in
   * Integer.parseInt inside query.
   */
  private static UriMatcher buildUriMatcher() {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "titles",  1);
    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "detail/*",  2);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "title/*",  10);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "detail_by_url/*",  6);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "search",  3);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "favorites",  4);
    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "favorite/*",  5);

    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "history",  7);
    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "history_iem/*",  8);


    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "block_content/*",  9);
    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "base_image4item/*",  11);
    matcher.addURI("com.sylerel.medical.psyterms.paid.base",
        "list_images4item/*",  12);
    return matcher;
  }

  @Override
  public boolean onCreate() {
    // query, insert and delete all use this field without a null check, so it must be set here.
    database = ContentDatabase.getInstance(getContext());
    return true;
  }

  @Override
  public String getType(Uri uri) {
    // Codes 1, 3, 4, 7 and 12 report a list type and the rest an item type; an unregistered URI
    // throws instead of returning null.
    int uriCode = uriMatcher.match(uri);
    switch(uriCode) {
      case 1:
      case 3:
      case 4:
      case 7:
      case 12:
        return "vnd.android.cursor.dir/titles";
      case 5:
      case 2:
      case 6:
      case 8:
      case 9:
      case 10:
      case 11:
        return "vnd.android.cursor.item/detail";
      default:
        throw new UnsupportedOperationException("Unknown uri: "+uri);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    Cursor responseCursor;
    // Runs for every request, even one whose URI then matches no case.
    database.open();
    switch(uriMatcher.match(uri)) {
      case 1:
      case 3:
      case 4:
        // Titles, search and favorites paths share one query, and the favorites flag comes only
        // from the query parameter: "favorites" without "?favorites=true" gives the unfiltered
        // list, and only the exact text "true" sets it.
        String filter = uri.getQueryParameter("filter");
        boolean favorites = "true".equals(uri.getQueryParameter("favorites"));
        responseCursor = database.queryTitles(filter, favorites);
        break;
      case 10:
        // For example "title/42" calls queryTitle(42); a non-numeric segment throws
        // NumberFormatException out of query.
        responseCursor = database.queryTitle(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 2:
        responseCursor = database.queryDetail(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 11:
        responseCursor = database.queryBaseImage(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 12:
        responseCursor = database.queryImages(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 9:
        responseCursor = database.queryBlockContent(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 5:
        // The only branch that passes the caller's projection on; selection, selectionArgs and
        // sortOrder are ignored by every branch.
        responseCursor = database.queryFavorite(Integer.parseInt(uri.getLastPathSegment()),
            projection);
        break;
      case 6:
        String url = uri.getLastPathSegment();
        responseCursor = database.queryDetailByUrl(url);
        break;
      case 7:
        responseCursor = database.queryHistory();
        break;

      default:
        // Covers unmatched URIs and registered codes with no case here, such as 8, which return
        // null rather than throw.
        responseCursor = null;
        break;
    }
    return responseCursor;
  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    database.open();
    switch (uriMatcher.match(uri)) {
      case 5:
        // Only favorite/<id> deletes anything; the count comes from deleteFavorite, and every
        // other URI reports 0.
        return database.deleteFavorite(Integer.parseInt(uri.getLastPathSegment()));
      default:
        return 0;
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    Uri responseUri;
    database.open();
    switch (uriMatcher.match(uri)) {
      case 5:
        // contentValues is not used; the id comes only from the path, favorite/<id> for favorites
        // and history_iem/<id> for history.
        responseUri = database.addFavorite(Integer.parseInt(uri.getLastPathSegment()));
        break;
      case 8:
        responseUri = database.addHistoryItem(Integer.parseInt(uri.getLastPathSegment()));
        break;
      default:
        responseUri = null;
        break;
    }
    return responseUri;
  }
}
