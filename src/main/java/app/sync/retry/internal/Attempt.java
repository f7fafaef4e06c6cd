package app.sync.retry.internal;

/** One try of a retried operation; number counts from 1. */
public final class Attempt {
  /**
   * With Backoff.create(), attempt 1 waits 500 ms and attempt 2 waits 1000 ms.
   */
  public final int number;

  public Attempt(int number) {
    this.number = number;
  }
}
