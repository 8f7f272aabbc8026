package android.support.v4.app;

/**
 * Clears the Fragment Manager's saved-state flag.
 */
public class FragmentManagerHack {
  /**
   * Must be called with the manager the support library creates, since the cast fails for any
   * other FragmentManager.
   */
  public static void disableStateSaving(final FragmentManager fm) {
    ((FragmentManagerImpl) fm).noteStateNotSaved();
  }
}
