package uni.app.UNI5B05088;

public final class BuildConfig {
  public static final String APPLICATION_ID = "uni.app.UNI5B05088";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "35423035303838";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "132";
}
