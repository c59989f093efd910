/*
 * Parses a full settings JSON with VersionSetting.parseFrom. It checks that the API and image
 * prefixes are written into TheLinkApiConfig's static fields, and that the update flag and
 * agreement revisions can be read back. It also checks that absent lists come back empty rather
 * than null, and that null input gives null. Because the domains are static fields, the parse
 * changes global state as well as building the object.
 */
package hk.com.cyroren.link.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.cyroren.link.TheLinkApiConfig;

/**
 * Robolectric supplies the Android org.json classes that the parse works on.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionSettingTest {

    @Test
    public void settingsSetTheDomainsAndTheAgreementVersionsTheSplashCompares() throws Exception {
        JSONObject data = new JSONObject("{\"version\":{\"updateNeeded\":true,\"androidAppUrl\":\"u\"},"
                + "\"setting\":{\"apiUrlPrefix\":\"https://api.test/m\",\"imageUrlPrefix\":\"https://img.test/\"},"
                + "\"appAgreement\":{\"content\":\"<p>A</p>\",\"revision\":3},"
                + "\"regAgreement\":{\"content\":\"R\",\"revision\":5},"
                + "\"privacyPolicyAgreement\":{\"content\":\"P\",\"revision\":1},"
                + "\"beaconAvailableCarparks\":[\"Car park 1\"]}");

        VersionSetting setting = VersionSetting.parseFrom(data);

        // The domains are read from the static config, not from the returned object.
        assertEquals("https://api.test/m", TheLinkApiConfig.API_DOMAIN);
        assertEquals("https://img.test/", TheLinkApiConfig.IMAGE_DOMAIN);
        assertTrue(setting.isUpdateNeeded());
        assertEquals(3, setting.getAppAgreementVersion());
        assertEquals(5, setting.getRegAgreementVersion());
        // The one entry is "Car park 1".
        assertEquals(1, setting.getBeaconAvailableCarparkList().size());
        // optional lists stay empty, never null
        assertTrue(setting.getAreaList().isEmpty());
        assertFalse(setting.getShopTypeList() == null);
        assertNull(VersionSetting.parseFrom(null));
    }
}
