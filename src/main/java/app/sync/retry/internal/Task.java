/*
 * One unit of work that returns a RetryResult for a job to start and close.
 */
package app.sync.retry.internal;

import app.sync.retry.RetryResult;

public interface Task {
  RetryResult run();
}
