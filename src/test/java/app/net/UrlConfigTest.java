/*
 * Tests how UrlConfig builds its base URLs from the stored environment and domain. Each test
 * empties the preferences first, because new UrlConfig instances pick up the stored environment
 * and updateScheme() reads the stored domain. The tests check the default hosts, the alpha and
 * canary prefixes, that the environment survives a new instance, and that a domain other than
 * AppConstants.domain switches the main-host URLs to http.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    @Before
    public void clearSettings() {
        // SPUtils needs Utils initialised with the application before its first use.
        Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().clear();
    }

    @Test
    public void urlsFollowTheEnvironment() {
        UrlConfig config = new UrlConfig();
        // By default the api and main URLs share one host prefix, and the user, game, click and
        // image URLs each have their own.
        assertEquals("https://yxh09.main-host.example/", config.getApiUrl());
        assertEquals("https://u.main-host.example/", config.getUserUrl());
        assertEquals("https://game.game-host.example/", config.getGameUrl());
        assertEquals("https://click.click-host.example/", config.getClickUrl());
        assertEquals("https://yxh09.main-host.example/", config.getMainUrl());
        assertEquals("https://image.main-host.example/", config.getImageUrl());
        assertFalse(config.isAlpha() || config.isCanary());

        // Environment a puts aa in front of the api, user, game and click prefixes, and the api
        // host becomes aaapi rather than keeping the default api prefix.
        config.setEnvironment(UrlConfig.Environment.a);
        assertTrue(config.isAlpha());
        assertEquals("https://aaapi.main-host.example/", config.getApiUrl());
        assertEquals("https://aau.main-host.example/", config.getUserUrl());
        assertEquals("https://aagame.game-host.example/", config.getGameUrl());
        assertEquals("https://aaclick.click-host.example/", config.getClickUrl());

        config.setEnvironment(UrlConfig.Environment.c);
        assertTrue(config.isCanary());
        // Choosing c clears alpha, so only one environment holds at a time.
        assertFalse(config.isAlpha());
        assertEquals("https://ccapi.main-host.example/", config.getApiUrl());
        assertEquals("https://ccu.main-host.example/", config.getUserUrl());
        assertEquals("https://ccgame.game-host.example/", config.getGameUrl());
        assertEquals("https://ccclick.click-host.example/", config.getClickUrl());
    }

    @Test
    public void environmentSurvivesRestart() {
        new UrlConfig().setEnvironment(UrlConfig.Environment.c);
        assertEquals("https://ccapi.main-host.example/", new UrlConfig().getApiUrl());

        // null is stored as an empty name, which gives the default hosts again.
        new UrlConfig().setEnvironment(null);
        assertEquals("", SettingsStore.getInstance().getEnvironmentName());
        assertEquals("https://yxh09.main-host.example/", new UrlConfig().getApiUrl());
    }

    @Test
    public void storedDomainSwitchesToHttp() {
        SPUtils.getInstance().put(SettingsStore.KEY_DOMAIN, "my-host.test");
        UrlConfig config = new UrlConfig();
        config.updateScheme();
        // A second call changes nothing, because the scheme is set from the domain rather than
        // toggled.
        config.updateScheme();
        assertFalse(config.isDefaultDomain());
        assertEquals("http://yxh09.my-host.test/", config.getApiUrl());
        assertEquals("http://image.my-host.test/", config.getImageUrl());
        // The click URL keeps its own host and https, unlike the api and image URLs.
        assertEquals("https://click.click-host.example/", config.getClickUrl());

        // Storing the default domain back restores https on the next updateScheme().
        SPUtils.getInstance().put(SettingsStore.KEY_DOMAIN, AppConstants.domain);
        config.updateScheme();
        assertTrue(config.isDefaultDomain());
        assertEquals("https://yxh09.main-host.example/", config.getApiUrl());
    }
}
