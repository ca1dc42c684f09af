/*
 * Builds the base URLs for API, user, game, main site, images and click tracking from a scheme, a
 * domain and an environment name kept in SettingsStore. A shared instance is created when the
 * class loads and computes every URL in its constructor. setEnvironment and updateScheme change
 * the settings or fields and then rebuild all URLs. The getters return cached strings, so they
 * stay stale after a settings change until one of those two methods runs.
 */
package app.net;

import app.config.AppConstants;
import settings.SettingsStore;

public class UrlConfig {

    public String clickDomain = "click-host.example";
    public String gameDomain = "game-host.example";

    public enum Environment {
        a,
        c;
    }

    public static UrlConfig getInstance() {
        return instance;
    }

    /**
     * Eager singleton: its constructor runs during class initialization and already reads
     * SettingsStore at that point.
     */
    public static UrlConfig instance = new UrlConfig();

    public String scheme = "https";// http 或 https

    public String domain = AppConstants.domain;
    public String apiUrl;
    public String userUrl;
    public String gameUrl;
    public String mainUrl;
    public String imageUrl;
    public String clickUrl;

    /**
     * Field initializers run before this body, so scheme, domain, gameDomain and clickDomain are
     * already set when initUrls concatenates them.
     */
    public UrlConfig() {
        initUrls();
    }

    /**
     * 是否为 a 环境
     */
    public boolean isAlpha() {
        String environment = SettingsStore.getInstance().getEnvironmentName();
        return Environment.a.name().equalsIgnoreCase(environment);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getGameUrl() {
        // Returns an empty string instead of null.
        return gameUrl == null ? "" : gameUrl;
    }

    /**
     * 是否为默认域名
     */
    public boolean isDefaultDomain() {
        String domain = SettingsStore.getInstance().getDomain();
        // The match ignores case, so a stored domain differing from the constant only in letter
        // case still counts as the default.
        return domain.equalsIgnoreCase(AppConstants.domain);
    }

    /**
     * 是否为 c 环境
     */
    public boolean isCanary() {
        String environment = SettingsStore.getInstance().getEnvironmentName();
        return Environment.c.name().equalsIgnoreCase(environment);
    }

    private void initUrls() {

        String environment = SettingsStore.getInstance().getEnvironmentName();

        String api = "yxh09";
        String user = "u";
        String game = "game";
        String click = "click";

        if (Environment.a.name().equalsIgnoreCase(environment)) {
            api = "aaapi";
            user = "aau";
            game = "aagame";
            click = "aaclick";
        } else if (Environment.c.name().equalsIgnoreCase(environment)) {
            api = "ccapi";
            user = "ccu";
            game = "ccgame";
            click = "ccclick";
        }

        apiUrl = scheme + "://" + api + "." + domain + "/";
        userUrl = scheme + "://" + user + "." + domain + "/";
        // Uses gameDomain rather than domain, so switching to a custom domain in updateScheme
        // changes only this URL's scheme.
        gameUrl = scheme + "://" + game + "." + gameDomain + "/";
        mainUrl = scheme + "://" + AppConstants.appCode + "." + domain + "/";
        imageUrl = scheme + "://image." + domain + "/";
        // Always uses https and clickDomain, ignoring both scheme and domain.
        clickUrl = "https://" + click + "." + clickDomain + "/";
    }

    public void setEnvironment(Environment environment) {
        // A null environment stores a name that matches neither constant, so initUrls falls back
        // to the default prefixes.
        String name = environment == null ? "" : environment.name();
        SettingsStore.getInstance().setEnvironmentName(name);
        initUrls();
    }

    /**
     * The default domain keeps https; any other stored domain switches to plain http on that
     * domain. All URLs are then rebuilt.
     */
    public void updateScheme() {
        if (isDefaultDomain()) {
            scheme = "https";
            domain = AppConstants.domain;
        } else {
            scheme = "http";
            domain = SettingsStore.getInstance().getDomain();
        }
        initUrls();
    }
}
