package com.cytaro.widget.radialmenu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
