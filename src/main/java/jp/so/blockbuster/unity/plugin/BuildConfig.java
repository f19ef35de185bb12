package jp.so.blockbuster.unity.plugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
