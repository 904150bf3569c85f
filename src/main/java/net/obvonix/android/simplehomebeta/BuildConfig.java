package net.obvonix.android.simplehomebeta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
