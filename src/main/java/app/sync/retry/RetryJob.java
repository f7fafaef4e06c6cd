/*
 * Runs a job by handing the result, converted through asSource, to RetryRunner with a fresh
 * Backoff; createResult simply returns whatever the task's run produces.
 */
package app.sync.retry;

import app.sync.retry.internal.Task;
import app.sync.retry.internal.api.policy.Backoff;
import app.sync.retry.internal.api.store.RetryRunner;

public final class RetryJob extends BaseJob {
  @Override
  public void execute(RetryResult resource) {
    RetryRunner.start(asSource(resource), new app.sync.retry.internal.api.store.Callback<Void>() {
      // Only a failed run closes the resource; on success it is left open.
      @Override public void onError(Throwable e) { resource.close(); }
      @Override public void onSuccess(Void v) { }
    }, Backoff.create());
  }

  @Override
  public RetryResult createResult(Task task) {
    return task.run();
  }

  @Override
  public void release() {
  }
}
