/*
 * ContentDatabase.unpack calls this after each chunk with the percent written so far.
 */
package unnamed;

public interface UnzipListener {
  void onProgress(int percent);
}
