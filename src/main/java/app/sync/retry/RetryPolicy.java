package app.sync.retry;

import app.sync.retry.internal.Attempt;

public final class RetryPolicy {
  /**
   * No instances can be made; this class only groups the nested interfaces.
   */
  private RetryPolicy() {
  }

  public interface Strategy {
    /** Decides, for one attempt, whether waiting is over. */
    interface Condition {
      boolean check(Attempt attempt);
    }

    /** The work of one attempt; null means no result yet. */
    interface Operation {
      Object execute(Attempt attempt);
    }
  }
}
