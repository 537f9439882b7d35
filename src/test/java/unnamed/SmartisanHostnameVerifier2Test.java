/*
 * Checks that matchHost lets a leading wildcard cover a subdomain, but not a longer host that
 * merely begins with the same domain text.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmartisanHostnameVerifier2Test {

    @Test
    public void wildcardTakesSubdomainsButNotAnotherDomainStartingTheSame() {
        assertTrue(SmartisanHostnameVerifier2.matchHost("api.draberen.com", "*.draberen.com"));
        assertFalse(SmartisanHostnameVerifier2.matchHost("draberen.com.cn", "*.draberen.com"));
    }
}
