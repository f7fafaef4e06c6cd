/*
 * Runs a Callable on one shared background thread, and each time it throws, asks the backoff for a
 * delay and schedules the next try with the attempt number raised by one. A negative delay ends
 * the chain with onError carrying that failure's exception. A returned value goes to onSuccess,
 * and both callbacks run on this thread.
 */
package app.sync.retry.internal.api.store;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.sync.retry.internal.Attempt;
import app.sync.retry.internal.api.policy.Backoff;

/** Runs an operation on a background thread, retrying it by the backoff, and reports the outcome. */
public final class RetryRunner {
  /**
   * A daemon thread, so pending retries do not keep the process alive.
   */
  private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "retry");
    thread.setDaemon(true);
    return thread;
  });

  private RetryRunner() {
  }

  public static <T> void start(Callable<T> source, Callback<T> callback, Backoff backoff) {
    EXECUTOR.execute(() -> run(source, callback, backoff, new Attempt(1)));
  }

  private static <T> void run(Callable<T> source, Callback<T> callback, Backoff backoff, Attempt attempt) {
    T value;
    try {
      value = source.call();
    } catch (Exception e) {
      long delay = backoff.delayAfter(attempt);
      if (delay < 0) {
        callback.onError(e);
      } else {
        // With Backoff.create, failures of attempts 1 to 4 wait 500, 1000, 2000 and 4000 ms, and
        // attempt 5's failure gets -1.
        EXECUTOR.schedule(() -> run(source, callback, backoff, new Attempt(attempt.number + 1)), delay, TimeUnit.MILLISECONDS);
      }
      return;
    }
    callback.onSuccess(value);
  }
}
