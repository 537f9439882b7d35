/*
 * Checks that HttpUtils.patchJson sends its JSON body with the PUT method and hands the server's
 * reply body to onSuccess. A stub handler on the API host records the method and body of each
 * request under /v2/users/, and a latch lets the test wait for the callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draberen.stubs.StubServers;
import com.draberen.stubs.SyncServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Test
    public void patchJsonSendsItsBodyAsAPut() throws Exception {
        SyncServer.start();
        // Thread-safe lists are used because the stub handler and the callbacks can run on threads
        // other than the test thread while the test later reads the lists.
        List<String> got = new CopyOnWriteArrayList<>();
        StubServers.handle("api-account.example", "/v2/users/", ex -> {
            // The body is read in full before the reply is sent, so what is recorded is exactly
            // what the client wrote.
            got.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            StubServers.reply(ex, 200, "{\"errno\":0,\"data\":\"token-1\"}");
        });
        List<String> seen = new CopyOnWriteArrayList<>();
        // Either callback counts the latch down, so an error also ends the wait and then shows up
        // as an "error <code>" entry.
        CountDownLatch done = new CountDownLatch(1);
        HttpUtils.patchJson(RuntimeEnvironment.getApplication(), "https://api-account.example/v2/users/4902/token/",
                new JSONObject().put("for", "UPDATE_EMAIL").put("cellphone_code", "1234"), new RequestCallback3() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onError(int code, String info) {
                        seen.add("error " + code);
                        done.countDown();
                    }

                    @Override
                    public void onSuccess(String result, HashMap<String, String> headers) {
                        seen.add(result);
                        done.countDown();
                    }
                }, "ticket-4902", null);
        // If neither callback arrives within 20 seconds, this assertion fails instead of letting
        // the test hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(List.of("{\"errno\":0,\"data\":\"token-1\"}"), seen);
        // The expected text lists the keys in the order they were put, so it relies on JSONObject
        // keeping insertion order, as Android's org.json does.
        assertEquals(List.of("PUT {\"for\":\"UPDATE_EMAIL\",\"cellphone_code\":\"1234\"}"), got);
    }
}
