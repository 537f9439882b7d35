/*
 * Checks how ConcurrentRequest falls back across a list of hosts, using two local servers started
 * through StubServers. The first host always fails with the status taken from the path, the second
 * always answers 200, and both record what they received in hits. When the request to the first
 * host fails, the next host gets a retry marked with query parameters and a transaction-id header.
 * When every host fails, the first error is raised.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draberen.stubs.StubServers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcurrentRequestTest {
    /** Requests the two hosts received, as "host uri". */
    static final List<String> hits = new CopyOnWriteArrayList<>();

    @Before
    public void servers() throws Exception {
        StubServers.start();
        // the first host fails with the status the path names; the second answers with what it got
        StubServers.handle("ib.snssdk.com", "/race", ex -> {
            // Handlers run on server threads, hence the CopyOnWriteArrayList; hits is static and
            // cleared only by the test that reads it.
            hits.add("ib " + ex.getRequestURI());
            // The status comes from the path: for "/race/503", characters 6 to 8 are "503".
            StubServers.reply(ex, Integer.parseInt(ex.getRequestURI().getPath().substring(6, 9)), "busy");
        });
        StubServers.handle("isub.snssdk.com", "/race", ex -> {
            hits.add("isub " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("transaction-id"));
            StubServers.reply(ex, 200, "from isub");
        });
    }

    private static Request2 request(String path) {
        return new Request2("GET", "http://ib.snssdk.com" + path + "?q=1", null, null, null, 0, 0, false, 0, false,
                null, null, null);
    }

    @Test
    public void failedHostMovesOnToTheNextOne() throws Exception {
        hits.clear();
        HttpResponse3 response = new ConcurrentRequest(request("/race/503"),
                Arrays.asList("ib.snssdk.com", "isub.snssdk.com"), "test").execute();
        assertEquals(200, response.getStatusCode());
        assertEquals("from isub", new String(((RequestBody2) response.getBody()).bytes(), StandardCharsets.UTF_8));
        // The first attempt carries concurrent=0; the retry on the second host carries
        // concurrent=1 and is_retry=1, and the transaction-id value after it is not compared.
        assertEquals("ib /race/503?q=1&concurrent=0", hits.get(0));
        assertTrue(hits.get(1).startsWith("isub /race/503?q=1&concurrent=1&is_retry=1 "));
    }

    @Test
    public void everyHostFailingRaisesTheFirstError() throws Exception {
        try {
            // The same failing host is listed twice, so both attempts return 500 and the raised
            // error carries that status.
            new ConcurrentRequest(request("/race/500"), Arrays.asList("ib.snssdk.com", "ib.snssdk.com"), "test").execute();
            fail();
        } catch (RequestIOException e) {
            assertEquals(500, e.getStatusCode());
        }
    }

    @Test
    public void hostThatCannotBeOpenedCountsAsFailed() throws Exception {
        // HttpURLConnection refuses PATCH when the connection is opened, on every host
        Request2 patch = new Request2("PATCH", "http://ib.snssdk.com/race/200?q=1", null, null, null, 0, 0, false, 0,
                false, null, null, null);
        try {
            new ConcurrentRequest(patch, Arrays.asList("ib.snssdk.com", "isub.snssdk.com"), "test").execute();
            fail();
        } catch (RequestIOException e) {
            // The failure to open the connection surfaces as a RequestIOException carrying the
            // connection's message.
            assertEquals("Invalid HTTP method: PATCH", e.getMessage());
        }
    }
}
