/*
 * Reports the manufacturer as HUAWEI on a Robolectric device that has no id service. It expects
 * OaidManager to report no support and to give null both for the id map and for the plain id.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    @Test
    public void huaweiDeviceWithoutIdServiceHasNoOaid() {
        ShadowBuild.setManufacturer("HUAWEI");
        OaidManager oaid = OaidManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(oaid.isSupported());
        assertNull(oaid.getOaidMap(200));
        assertNull(oaid.getOaid());
    }
}
