package app.sync.retry;

import java.util.concurrent.Callable;

import app.sync.retry.internal.Task;

/** A job that obtains a resource from a task and starts it. */
public abstract class BaseJob {
  public abstract void execute(RetryResult resource);

  public abstract RetryResult createResult(Task task);

  public abstract void release();

  /** One start attempt of the resource, as run (and re-run) by the retrying starter. */
  protected Callable<Void> asSource(RetryResult resource) {
    // Each call is one attempt; a thrown exception lets the runner retry it.
    return () -> {
      resource.start();
      return null;
    };
  }
}
