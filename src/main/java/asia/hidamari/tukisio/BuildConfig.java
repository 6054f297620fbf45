package asia.hidamari.tukisio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
