/*
 * Lets verify params supply a JSON object of data for the page.
 */
package unnamed;

import org.json.JSONObject;

/** Verify params that carry data for the page (sent as bytedcert.verifyData when it asks). */
public interface VerifyDataProvider {
    JSONObject getVerifyData();
}
