/*
 * Robolectric tests for first start: FirstPrepare starting the unpack service, the service's
 * status broadcasts and notification, and the failure path. Each test first clears the static
 * singleton and the ready flag. StartApp.deliver then runs the started service and its worker to
 * completion, and the broadcasts are read back from the application's shadow in send order.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabase;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import unnamed.ContentDatabase;
import unnamed.DbStatus;

@RunWith(RobolectricTestRunner.class)
public class PrepareTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Without this, an instance or ready flag left over from an earlier test would let
    // FirstPrepare skip the unpack.
    StartApp.newProcess();
  }

  private Intent lastStatus() {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // The newest broadcast carries the end state.
    return sent.get(sent.size() - 1);
  }

  @Test
  public void firstStartUnpacksOnceAndShowsComplete() {
    FirstPrepare first = Robolectric.buildActivity(FirstPrepare.class).setup().get();
    StartApp.deliver(shadowOf(first).getNextStartedService());
    assertEquals("progress 100%, text: The database is ready", StartApp.screen(first));
    // A new process but the same file, so the second activity passes through verify and starts no
    // service.
    StartApp.newProcess();
    FirstPrepare again = Robolectric.buildActivity(FirstPrepare.class).setup().get();
    assertNull(shadowOf(again).getNextStartedService());
    assertEquals("progress 100%, text: The database is ready", StartApp.screen(again));
  }

  @Test
  public void unpackReportsProgressThenComplete() {
    UnzipAndCopyDatabase.startUnzip(app);
    StartApp.deliver(shadowOf(app).getNextStartedService());
    // The first broadcast reports status 1 (running) before the final status 2.
    assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("process_status", 0));
    assertEquals(2, lastStatus().getIntExtra("process_status", 0));
    assertTrue(DbStatus.isReady());
    assertTrue(ContentDatabase.getInstance(app).verify());
    Notification notification =
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    assertEquals(app.getString(R.string.unpack_complete),
        notification.extras.getString(Notification.EXTRA_TEXT));
  }

  /** Empties the items as the last bytes land: the unpack ends well, the check fails. */
  public static class EmptiedUnzip extends UnzipAndCopyDatabase {
    @Override
    public void onProgress(int percent) {
      super.onProgress(percent);
      // At 100 percent every byte is already written, so the unpack itself succeeds before the
      // rows go.
      if (percent == 100)
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
            getDatabasePath("terms.db").getPath(), null, 0)) {
          db.execSQL("DELETE FROM items");
        }
    }
  }

  @Test
  public void unwritableOrEmptyDatabaseReportsFailure() {
    // With a directory sitting at the database path, writing the file fails, so the first round
    // fails during the unpack.
    app.getDatabasePath("terms.db").mkdirs();
    for (Class<? extends UnzipAndCopyDatabase> service :
        Arrays.asList(UnzipAndCopyDatabase.class, EmptiedUnzip.class)) {
      UnzipAndCopyDatabase.startUnzip(app);
      // The given class is built, so EmptiedUnzip receives the intent that startUnzip aimed at the
      // base class.
      StartApp.deliver(service, shadowOf(app).getNextStartedService());
      assertEquals(3, lastStatus().getIntExtra("process_status", 0));
      // Only the ending is checked, so any detail placed before the err_unpack_db text is allowed.
      assertTrue(lastStatus().getStringExtra("message").endsWith(app.getString(R.string.err_unpack_db)));
      assertFalse(DbStatus.isReady());
      // Removes the now-empty directory, so the EmptiedUnzip round can write the file and fails
      // only at verify.
      app.getDatabasePath("terms.db").delete();
    }
  }
}
