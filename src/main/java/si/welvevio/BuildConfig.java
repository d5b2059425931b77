package si.welvevio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.welvevio.allhours_pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "allHoursGms";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "3.42.2";
  // Field from product flavor: client
  public static final String FLAVOR_client = "allHours";
  // Field from product flavor: services
  public static final String FLAVOR_services = "gms";
}
