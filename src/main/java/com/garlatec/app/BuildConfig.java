package com.garlatec.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
