/*
 * Unpacks the content database on the IntentService worker thread and reports its progress.
 * startUnzip sends an intent with a private action, and onHandleIntent runs runUnzip only for that
 * action. runUnzip passes this service to ContentDatabase.unpack as the listener, so each
 * onProgress percent becomes a status broadcast and a progress notification. The database is then
 * verified; when there is neither an exception message nor a failed check, DbStatus is marked
 * ready. A final broadcast then goes out with progress 100 and status 2 if the message is empty,
 * else 3.
 */
package com.sylerel.medical.app.data.unzip;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import unnamed.ContentDatabase;
import unnamed.UnzipListener;
import unnamed.DbStatus;
import unnamed.ErrorReporter;

public class UnzipAndCopyDatabase extends IntentService implements UnzipListener {

  /**
   * onHandleIntent checks for this action and ignores intents carrying any other.
   */
  private static final String ACTION_START_UNZIP = "com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP";
  /**
   * Both stay null until the first in-progress status; updateNotification reads a null manager as
   * "nothing shown yet".
   */
  private NotificationManager notificationManager = null;
  private NotificationCompat.Builder notificationBuilder = null;

  public UnzipAndCopyDatabase() {
    super("UnzipAndCopyDatabase");
  }

  /**
   * Returns at once; the work runs later on the service's worker thread, one queued intent at a
   * time.
   */
  public static void startUnzip(Context ctx) {
    Intent intent = new Intent(ctx, UnzipAndCopyDatabase.class);
    intent.setAction(ACTION_START_UNZIP);
    ctx.startService(intent);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_START_UNZIP.equals(action)) {
        runUnzip();
      }
    }
  }

  private void runUnzip() {
    // Stays empty on success; any exception text from unpack is kept and put in front of the final
    // message.
    String message = "";
    ContentDatabase database = ContentDatabase.getInstance(getBaseContext());
    try {
      // Catching every Exception means a failed unpack still reaches close, the check and the
      // final broadcast.
      database.unpack(this);
    } catch (Exception e) {
      ErrorReporter.report(e, "Database Corruption");
      message = e.getLocalizedMessage();
    }
    // Closed here before isDatabaseReady fetches and closes its own instance.
    database.close();
    // Example: unpack succeeds but verify returns false, so the message is just the error string,
    // the status is 3 and DbStatus is not set; a null localized message also makes the text
    // "null", which counts as failure.
    String local_message = message + (isDatabaseReady()?"":getResources().getString(R.string.err_unpack_db));
    if(local_message.isEmpty())
      DbStatus.setReady();
    sendStatus(100, local_message.isEmpty()? 2: 3, local_message);
  }

  private boolean isDatabaseReady() {
    // Starts false so a SQLiteException from verify counts as not ready; other exception types are
    // not caught here.
    boolean reply = false;
    try {
      ContentDatabase database = ContentDatabase.getInstance(getBaseContext());
      reply = database.verify();
      database.close();
    } catch (SQLiteException e) {
      ErrorReporter.report(e, "Database Corruption");
    }
    return reply;
  }

  /**
   * Updates the notification first, then broadcasts the same progress, status code and message
   * under the extra keys "progress", "process_status" and "message".
   */
  private void sendStatus(int progress, int processStatus, String message){
    updateNotification(progress, processStatus);
    Intent localIntent = new Intent("com.sylerel.medical.app.data.unzip.action.STATUS");
    localIntent.putExtra("progress", progress);
    localIntent.putExtra("process_status", processStatus);
    localIntent.putExtra("message", message);
    sendBroadcast(localIntent);
  }

  void updateNotification(int progress, int processStatus){
    // Statuses 0 and 1 show progress, 2 and 3 are final; a final status before any progress
    // returns without creating anything.
    if(notificationManager == null){
      if(processStatus == 2 || processStatus == 3)
        return; // No notification was shown yet, so a final status needs none.
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      createNotificationChannel();
    }
    if(notificationBuilder == null){
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher);
      // The channel id must be the one registered in createNotificationChannel.
      notificationBuilder = new NotificationCompat.Builder(this, "com.sylerel.medical.psyterms.paid.update");
      notificationBuilder.setContentTitle(getString(R.string.unpack_db))
          .setContentText(getString(R.string.unpack_progress))
          .setSmallIcon(R.drawable.unpack_white_24px)
          .setLargeIcon(bitmap)
      ;
      Intent notificationIntent = new Intent(this, FirstPrepare.class);
      // The stack builder object will contain an artificial back stack for the
      // started Activity.
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
      // Adds the back stack for the Intent (but not the Intent itself)
      stackBuilder.addParentStack(FirstPrepare.class);

      // Adds the Intent that starts the Activity to the top of the stack
      stackBuilder.addNextIntent(notificationIntent);
      // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead
      // of making a new one.
      PendingIntent notificationPendingIntent =
          stackBuilder.getPendingIntent(
              0,
              PendingIntent.FLAG_UPDATE_CURRENT
          );
      notificationBuilder.setContentIntent(notificationPendingIntent);
    }
    notificationBuilder.setProgress(100, progress, false);
    // Every post uses notification id 1, so each update replaces the last one instead of stacking.
    if(1 == processStatus || processStatus == 0) {
      notificationManager.notify(1, notificationBuilder.build());
    } else {
      // Statuses 2 and 3 both get the "complete" text, and setProgress(0, 0, false) removes the
      // bar.
      notificationBuilder.setContentText(getString(R.string.unpack_complete))
          .setProgress(0, 0, false);
      notificationManager.notify(1, notificationBuilder.build());
    }
  }

  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getString(R.string.channel_name);
      String description = getString(R.string.channel_description);
      // IMPORTANCE_MIN posts without sound and keeps the notice minimized in the shade.
      final int importance = NotificationManager.IMPORTANCE_MIN;
      NotificationChannel channel = new NotificationChannel("com.sylerel.medical.psyterms.paid.update", name, importance);
      channel.setDescription(description);
      notificationManager.createNotificationChannel(channel);      // Register the channel with the system
    }
  }

  @Override
  public void onProgress(int percent) {
    // Each percent from unpack goes out as status 1 with an empty message, so the first call
    // creates the notification.
    sendStatus(percent, 1, "");
  }
}
