/*
 * Decides per check whether an attempt is finished: it runs the operation and hands a non-null
 * result to the handler, or hands over the fallback once too much time has passed since startTime.
 */
package app.sync.retry;

import android.os.SystemClock;

import app.sync.retry.internal.Attempt;
import app.sync.retry.internal.ResultHandler;

/** Hands the operation's result to the handler, or the fallback once the timeout has elapsed. */
public class TimeoutCondition implements RetryPolicy.Strategy.Condition {
  public final RetryPolicy.Strategy.Operation operation;
  public final ResultHandler handler;
  /**
   * Read on the SystemClock.elapsedRealtime scale; a value of zero or less turns the timeout off.
   */
  public final long startTime;
  public final long timeoutMs;
  public final Object fallback;

  public TimeoutCondition(RetryPolicy.Strategy strategy, RetryPolicy.Strategy.Operation operation, ResultHandler handler,
      long startTime, long timeoutMs, Object fallback) {
    this.operation = operation;
    this.handler = handler;
    this.startTime = startTime;
    this.timeoutMs = timeoutMs;
    this.fallback = fallback;
  }

  @Override
  public boolean check(Attempt attempt) {
    Object result = operation.execute(attempt);
    if (result != null) {
      handler.accept(result);
      return true;
    } else if (startTime > 0 && SystemClock.elapsedRealtime() - startTime > timeoutMs) {
      // E.g. startTime 1000 and timeoutMs 500: at 1600 the elapsed 600 exceeds 500, so the
      // fallback goes out; at exactly 1500 it does not yet.
      handler.accept(fallback);
      return true;
    }
    return false;
  }
}
