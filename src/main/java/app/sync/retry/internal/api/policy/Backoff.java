package app.sync.retry.internal.api.policy;

import app.sync.retry.internal.Attempt;

/** Exponential backoff: the wait after a failed attempt doubles from the initial delay up to a cap. */
public final class Backoff {
  private final long initialDelayMs;
  private final long maxDelayMs;
  private final int maxAttempts;

  private Backoff(long initialDelayMs, long maxDelayMs, int maxAttempts) {
    this.initialDelayMs = initialDelayMs;
    this.maxDelayMs = maxDelayMs;
    this.maxAttempts = maxAttempts;
  }

  public static Backoff create() {
    return new Backoff(500, 8000, 5);
  }

  /** Milliseconds to wait before retrying after the given failed attempt, or -1 when no attempt is left. */
  public long delayAfter(Attempt attempt) {
    if (attempt.number >= maxAttempts) return -1;
    // With create(), attempts 1 to 4 wait 500, 1000, 2000 and 4000 ms; after attempt 5 this gives
    // -1.
    return Math.min(maxDelayMs, initialDelayMs << (attempt.number - 1));
  }
}
