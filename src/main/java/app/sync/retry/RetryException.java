/*
 * Declares a checked exception type that carries no message or cause of its own.
 */
package app.sync.retry;

public final class RetryException extends Exception {
  public RetryException() {
  }
}
