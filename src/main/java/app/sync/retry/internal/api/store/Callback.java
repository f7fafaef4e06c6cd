/*
 * Receives the final outcome of a RetryRunner run: the last error, or the value.
 */
package app.sync.retry.internal.api.store;

public interface Callback<T> {
  void onError(Throwable e);

  void onSuccess(T value);
}
