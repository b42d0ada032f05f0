/*
 * Checks the session round trip. With all sessions cleared on the shared server, a single
 * shop-list request must produce exactly four server requests: the refused list, init, auth, then
 * the list again with the new session id.
 */
package de.ixdavex.android.oeffnungszeiten.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopDirectoryServer;

/**
 * The session job: a request without a session gets 401, OZApp's authenticator gets a challenge,
 * authenticates and repeats the request, and the result arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void authenticatesAndRepeatsTheRequest() throws Exception {
        ShopDirectoryServer server = ShopDirectoryServer.shared();
        // With no sessions on the server, the first list request has no valid session and so takes
        // the 401 path.
        server.clearSessions();
        // The shared server keeps requests from earlier tests, so only the entries logged after
        // this index are checked.
        int before = server.requests.size();

        List<FilialeDAO> shops = OZApp.getApiService().getFilialenWithIds("1|2").toBlocking().first();

        assertEquals(2, shops.size());
        assertEquals("Bäckerei Korn", shops.get(0).sname);
        List<String> seen = server.requests.subList(before, server.requests.size());
        assertEquals(4, seen.size());
        assertTrue(seen.get(0).contains("typ=list"));
        assertTrue(seen.get(1).contains("typ=init"));
        assertTrue(seen.get(2).contains("typ=auth"));
        // The regex takes the sid value from the auth request (everything after "sid=" up to the
        // next "&"), and the repeated list request must carry that same value.
        assertTrue(seen.get(3).contains("typ=list") && seen.get(3).contains("sid=" + seen.get(2).replaceAll(".*sid=([^&]*).*", "$1")));
    }
}
