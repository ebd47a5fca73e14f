/*
 * Declares a keyed source that registers callbacks and returns a g_2 of String.
 */
package app.values;

import a9.g_2;

public interface ValueSource {

  String getKey();

  void addCallback(Callback callback);

  g_2<String> observeValues();

  interface Callback {

  }
}
