package app.ui.fragment;

/** Holder of the result handler type used by app.sync.retry.TimeoutCondition. */
public final class StarSignFragment {
  private StarSignFragment() {
  }

  public interface Handler {
    void accept(Object value);
  }
}
