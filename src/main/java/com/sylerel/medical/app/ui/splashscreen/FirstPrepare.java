/*
 * Launch screen that builds a progress bar above a status line in code and either shows the
 * finished state at once or starts the unpack service. The receiver is registered before the
 * service starts and unregistered in onDestroy, and the service's status broadcasts drive
 * showStatus. The database counts as ready when DbStatus says so in this process, or when an
 * existing file opens and holds items.
 */
package com.sylerel.medical.app.ui.splashscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabase;

import unnamed.ContentDatabase;
import unnamed.DbStatus;

/**
 * Launcher: unpacks the database when it is not ready yet and shows the service's progress and
 * end state.
 */
public class FirstPrepare extends AppCompatActivity {

  private ProgressBar progressBar;
  private TextView statusText;

  private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Missing extras default to progress 0 and status 1, which showStatus treats as running: the
      // bar moves but the text stays.
      showStatus(intent.getIntExtra("progress", 0), intent.getIntExtra("process_status", 1),
          intent.getStringExtra("message"));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    statusText = new TextView(this);
    layout.addView(progressBar);
    layout.addView(statusText);
    setContentView(layout);
    // Registered before startUnzip below, so the service's broadcasts reach showStatus while this
    // screen lives.
    registerReceiver(statusReceiver,
        new IntentFilter("com.sylerel.medical.app.data.unzip.action.STATUS"));
    if (DbStatus.isReady() || isUnpacked()) {
      showStatus(100, 2, "");
    } else {
      statusText.setText(R.string.unpack_progress);
      UnzipAndCopyDatabase.startUnzip(this);
    }
  }

  /** An earlier run's database, so that its favorites and history stay. */
  private boolean isUnpacked() {
    try {
      // verify opens the file read-write. A missing file or a file that is not a database throws
      // SQLiteException, which counts here as not unpacked.
      return ContentDatabase.getInstance(this).verify();
    } catch (SQLiteException e) {
      return false;
    }
  }

  private void showStatus(int progress, int processStatus, String message) {
    progressBar.setProgress(progress);
    // Status 2 means done and 3 means failure, shown with the service's message. Any other value,
    // such as 1, leaves the text as it was.
    if (processStatus == 2)
      statusText.setText(R.string.unpack_complete);
    else if (processStatus == 3)
      statusText.setText(message);
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(statusReceiver);
    super.onDestroy();
  }
}
