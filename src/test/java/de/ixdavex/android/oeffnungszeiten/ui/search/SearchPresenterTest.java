/*
 * Tests SearchPresenter without an activity. A dynamic-proxy view records each call as
 * "method:firstArgument" in told and returns the application for getContext. The tests drive the
 * presenter through onLocationChanged, onQueryChanged and loadMore. They wait until the server has
 * the expected number of this class's queries and the view has received data or a snackbar. Each
 * wait clears told, so the next wait needs a new delivery.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LAT;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LON;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SearchPresenter's rules: when it asks the server, and for which page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest {

    /**
     * Initialised with 7 in setUp; the radius filter in queries expects that radius, along with 8
     * and 51.
     */
    private final SearchPresenter presenter = new SearchPresenter();
    /** What the presenter told its view, one "method:argument" each. */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        server().failures.set(0);
        // a session first, so that each query below is asked once
        OZApp.getApiService().getFilialenWithIds("1").toBlocking().first();
        // Any call returns the proxy itself, and void methods ignore it; only getContext gets a
        // real value.
        SearchPresenterView view = (SearchPresenterView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SearchPresenterView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getContext")) return RuntimeEnvironment.getApplication();
                    told.add(method.getName() + ":" + (args == null ? "" : args[0]));
                    return proxy;
                });
        // Init comes before attaching, so the attached view is told the presenter's starting
        // state.
        presenter.init(7, false);
        presenter.onViewAttached(view);
        // attaching tells the view its (empty) data: no answer to a query of the tests
        told.clear();
    }

    /** The queries of this presenter: its radii (7, 8 and 51 km) are used by no other test. */
    private List<String> queries() {
        return server().requests.stream().filter(r -> r.contains("typ=query") && r.matches(".*umkreis=(7|8|51)&.*")).collect(Collectors.toList());
    }

    /**
     * Needs the exact query count and a data or snackbar call on the view, then clears told so the
     * next wait needs fresh calls.
     */
    private void awaitQueries(int count) {
        await(() -> queries().size() == count && told.stream().anyMatch(t -> t.startsWith("setData") || t.startsWith("addData") || t.startsWith("showSnack")));
        told.clear();
    }

    @Test
    public void withoutLocationItSaysSoAndAsksNothing() {
        int before = queries().size();
        presenter.loadData(true);
        assertEquals("showMessage:" + RuntimeEnvironment.getApplication().getString(R.string.location_could_not_be_retrieved), told.get(told.size() - 1));
        assertEquals(before, queries().size());
    }

    @Test
    public void reloadsOnlyWhenCoordinatesQueryRadiusOrOnlyOpenChange() {
        int n = queries().size();
        presenter.onLocationChanged("", KOELN_LAT, KOELN_LON, true);
        awaitQueries(++n);
        presenter.onLocationChanged("", KOELN_LAT, KOELN_LON, true);
        presenter.onQueryChanged("", false, 7);
        await(() -> true);
        assertEquals(n, queries().size());

        presenter.onQueryChanged("Bäcker", false, 7);
        awaitQueries(++n);
        presenter.onQueryChanged("Bäcker", false, 8);
        awaitQueries(++n);
        presenter.onQueryChanged("Bäcker", true, 8);
        awaitQueries(++n);
        assertTrue(queries().get(n - 1).contains("nuroffen=true") && queries().get(n - 1).contains("umkreis=8"));
    }

    /**
     * Runs what a new request left on the main thread (an empty first delivery), then waits until
     * the server has count queries and the answer waits there, unrun.
     */
    private void awaitPosted(int count) throws InterruptedException {
        // Runs the empty first delivery left on the main thread. The loop then waits while queries
        // are missing or the looper is idle, so it ends once the answer is posted but not yet run,
        // after at most 15 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 15000;
        while (queries().size() < count || shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    @Test
    public void aPageForAnEarlierSearchIsDropped() throws Exception {
        int n = queries().size();
        presenter.onQueryChanged("", false, 51);
        presenter.onLocationChanged("", KOELN_LAT, KOELN_LON, true);
        awaitQueries(++n);
        presenter.loadMore();
        awaitPosted(++n);
        presenter.onQueryChanged("Bäcker", false, 51);
        int asked = ++n;
        await(() -> queries().size() == asked && told.stream().anyMatch(t -> t.startsWith("setData")));
        assertTrue(told.stream().noneMatch(t -> t.startsWith("addData")));
    }

    @Test
    public void aFailedPageStepsBackSoRetryAsksForTheSamePage() {
        int n = queries().size();
        presenter.onQueryChanged("", false, 51);
        presenter.onLocationChanged("", KOELN_LAT, KOELN_LON, true);
        awaitQueries(++n);
        server().failOn = "umkreis=51";
        server().failures.set(1);
        presenter.loadMore();
        awaitQueries(++n);
        presenter.loadMore();
        awaitQueries(++n);
        assertTrue(queries().get(n - 2).contains("offset=50"));
        assertTrue(queries().get(n - 1).contains("offset=50"));
    }
}
