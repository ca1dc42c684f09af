package settings;

import app.config.AppConstants;
import com.blankj.utilcode.util.SPUtils;

/**
 * 应用设置, 保存在应用的 SharedPreferences 中
 */
public class SettingsStore {

    public static final String KEY_ENVIRONMENT = "environment";
    public static final String KEY_DOMAIN = "domain";

    public static SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * An empty name selects the default prefixes.
     */
    public String getEnvironmentName() {
        return SPUtils.getInstance().getString(KEY_ENVIRONMENT, "");
    }

    public void setEnvironmentName(String name) {
        SPUtils.getInstance().put(KEY_ENVIRONMENT, name);
    }

    /**
     * Never null: without a stored domain it is AppConstants.domain.
     */
    public String getDomain() {
        return SPUtils.getInstance().getString(KEY_DOMAIN, AppConstants.domain);
    }
}
