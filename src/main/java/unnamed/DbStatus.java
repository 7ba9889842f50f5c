/*
 * A process-wide flag, volatile so that a write on one thread is seen by reads on any other.
 */
package unnamed;

/** Set once the database is unpacked and verified in this process. */
public class DbStatus {

  private static volatile boolean ready;

  public static void setReady() {
    ready = true;
  }

  public static boolean isReady() {
    return ready;
  }
}
