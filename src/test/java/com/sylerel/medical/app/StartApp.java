/*
 * Test helpers plus a runnable check that launches FirstPrepare, drives the unpack service to the
 * end, and prints the screen and the database file's size. newProcess resets the two static fields
 * the app keeps. deliver runs a service by building and starting it, then drains its worker looper
 * before the main looper. screen reads the bar and the text from the layout that FirstPrepare
 * builds in code.
 */
package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabase;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.ContentDatabase;
import unnamed.DbStatus;

/** Starts the app in Robolectric, its host, runs the service that it starts, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  /** A new process: the app's static state starts empty. */
  public static void newProcess() {
    // The field names must match ContentDatabase.instance and DbStatus.ready; ReflectionHelpers
    // reaches them even though they are private.
    ReflectionHelpers.setStaticField(ContentDatabase.class, "instance", null);
    ReflectionHelpers.setStaticField(DbStatus.class, "ready", false);
  }

  /** Delivers a started service intent to the real service and lets its worker run. */
  public static void deliver(Intent intent) {
    deliver(UnzipAndCopyDatabase.class, intent);
  }

  public static void deliver(Class<? extends UnzipAndCopyDatabase> service, Intent intent) {
    Looper worker = ReflectionHelpers.getField(Robolectric.buildService(
        service, intent).create().startCommand(0, 1).get(), "mServiceLooper");
    shadowOf(worker).idle();
    // The main looper is idled after the worker, so broadcasts sent by the work reach receivers
    // such as FirstPrepare's.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** What FirstPrepare shows: its progress bar and its text. */
  public static String screen(FirstPrepare activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Child 0 of content is FirstPrepare's LinearLayout; its children are the bar, then the text.
    ViewGroup screen = (ViewGroup) content.getChildAt(0);
    return "progress " + ((ProgressBar) screen.getChildAt(0)).getProgress() + "%, text: "
        + ((TextView) screen.getChildAt(1)).getText();
  }

  @Test
  public void start() {
    FirstPrepare activity = Robolectric.buildActivity(FirstPrepare.class).setup().get();
    Intent started = shadowOf(activity).getNextStartedService();
    // When the database is already present, no service starts and the screen already shows the
    // finished state.
    if (started != null)
      deliver(started);
    System.out.println("FirstPrepare: " + screen(activity));
    File database = activity.getDatabasePath("terms.db");
    // A length of 0 also means that no file exists at the path.
    System.out.println("database: " + database + " (" + database.length() + " bytes)");
  }
}
