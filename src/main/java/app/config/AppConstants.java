/*
 * Compile-time constants for host names, package identifiers, version and build values, shared
 * across the app; UrlConfig reads domain and appCode from here to build its base URLs.
 */
package app.config;

/**
 * 应用配置常量
 */
public final class AppConstants {

    // 主域名
    public static final String domain = "main-host.example";
    
    public static final boolean enabled = true;
    
    // 包名信息
    public static final String packageName = "com.fxwff.yxh09";
    /**
     * Holds the same value as packageName.
     */
    public static final String mainPackageName = "com.fxwff.yxh09";
    public static final String appAlias = "yueyou";
    public static final String appCode = "yxh09";
    public static final String versionName = "6.2.4190";
    /**
     * Matches the last component of versionName (4190), so a version bump has to change both
     * fields.
     */
    public static final int versionCode = 4190;
    public static final String buildToken = "5wvv8";
    /**
     * Holds the same value as appCode.
     */
    public static final String channelCode = "yxh09";
    public static final String flavorName = "shadow";
    public static final String testPackageName = "com.example.foza.test3";
    public static final String backupDomain = "backup-host.example";
    
    // 调试模式
    public static final boolean debugMode = false;
    
    // 其他配置
    public static final String extPackageName = "com.fxwff.yxh09.ext";
    public static final String signingDigest = "0C7EF1C64A8197E04A8FEC3586069256";
}
