package cn.mivetro.mysport;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
