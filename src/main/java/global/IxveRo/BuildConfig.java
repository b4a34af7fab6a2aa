package global.IxveRo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
