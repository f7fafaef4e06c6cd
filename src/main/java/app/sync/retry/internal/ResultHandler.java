package app.sync.retry.internal;

/** Receives the result of a retried operation (app.sync.retry.TimeoutCondition). */
public interface ResultHandler {
  /**
   * The result is untyped, so receivers must cast it themselves.
   */
  void accept(Object value);
}
