package jp.norletor.pigsty.Habit_Browser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
