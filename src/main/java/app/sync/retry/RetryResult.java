package app.sync.retry;

/**
 * A resource a task hands back: {@link #start()} makes one attempt to bring it up, {@link #close()} gives it up.
 */
public interface RetryResult {
  /**
   * May throw; a thrown exception counts as one failed attempt.
   */
  void start() throws Exception;

  void close();
}
