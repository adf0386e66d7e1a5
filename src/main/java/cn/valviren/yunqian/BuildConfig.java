package cn.valviren.yunqian;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.valviren.yunqian";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10002;
  public static final String VERSION_NAME = "1.0.2";
  public static final String API_BASE_URL = "http://127.0.0.1:8081";
}
