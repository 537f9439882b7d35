/*
 * Makes a GET with a ticket that has already been signed out on the stub sync server. It expects
 * the client to report exactly one 401 with its body through onError and nothing through onEnd.
 * Both callbacks write into one list, so a single entry rules out the other path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.draberen.stubs.SyncServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {
    @Test
    public void anErrorStatusReachesOnErrorWithItsBody() throws Exception {
        SyncServer.start();
        String ticket = SyncServer.addUser("4901", "13700004901", "secret-pass");
        SyncServer.signOut(ticket);
        List<String> seen = new ArrayList<>();
        HttpRequestClient.get("https://api-account.example/v2/w/", new HttpCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onError(int code, String body) {
                seen.add(code + " " + body);
            }

            @Override
            public void onEnd(String body, HashMap<String, String> headers) {
                seen.add("end " + body);
            }
        }, ticket, null, true);
        // The check runs as soon as get returns, with no waiting, so the test passes only if the
        // callbacks ran before get returned.
        assertEquals(List.of("401 {\"code\":401}"), seen);
    }
}
