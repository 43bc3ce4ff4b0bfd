package com.renrelio.priyankahotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrelio.priyankahotvideos.Utils.AppConstant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's LandingActivity against the stand-in video API from stubs/, started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private static Process server;
    private static int port;
    /** The requests the stand-in has answered, in order. */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/VideoServer.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        port = Integer.parseInt(out.readLine().replace("listening on ", ""));
        Thread reader = new Thread(() -> out.lines().forEach(requests::add));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        AppConstant.baseUrl = "http://localhost:" + port + "/";
        requests.clear();
    }

    private static ActivityController<LandingActivity> start() {
        return Robolectric.buildActivity(LandingActivity.class).setup();
    }

    private static Fragment fragment(ActivityController<LandingActivity> controller, int position) {
        return controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static View page(ActivityController<LandingActivity> controller, int position) {
        return fragment(controller, position).getView();
    }

    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void awaitRows(View page, int count) throws InterruptedException {
        await(() -> rowCount(page) == count);
        assertEquals(count, rowCount(page));
    }

    private static int rowCount(View page) {
        RecyclerView.Adapter<?> adapter = list(page).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Runs the main looper for a while, for answers that change no row count. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String title(View page, int position) {
        RecyclerView rv = list(page);
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.video_title)).getText().toString();
    }

    private static void scrollToEnd(View page) {
        RecyclerView rv = list(page);
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
    }

    private static void pullToRefresh(View page) throws Exception {
        SwipeRefreshLayout swl = (SwipeRefreshLayout) page.findViewById(R.id.swiper_ask);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swl)).onRefresh();
    }

    /** Points the app at a port where nothing listens, so its requests fail. */
    private static void serverDown() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConstant.baseUrl = "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startsWithThreeTabsAndLatestNewestFirst() throws Exception {
        ActivityController<LandingActivity> c = start();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertEquals("New", pager.getAdapter().getPageTitle(2));
        View latest = page(c, 0);
        awaitRows(latest, 10);
        assertEquals("Year in review", title(latest, 0));
        assertEquals("City walk at dusk", title(latest, 9));
        assertEquals(View.VISIBLE, latest.findViewById(R.id.swiper_ask).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void popularShowsMostViewedFirst() throws Exception {
        View popular = page(start(), 1);
        awaitRows(popular, 10);
        assertEquals("Dance rehearsal highlights", title(popular, 0));
        assertEquals("Festival night", title(popular, 1));
    }

    @Test
    public void newShowsOnlyVideosAfterLastTime() throws Exception {
        View all = page(start(), 2);
        awaitRows(all, 10);
        assertTrue(requests.contains("GET /videos?order=date&publishedAfter=0"));
        // 2026-10-22T00:00:00Z: four videos are newer.
        RuntimeEnvironment.getApplication().getSharedPreferences("videoshp", Context.MODE_PRIVATE)
                .edit().putString("LastTime", "1792627200000").commit();
        View newer = page(start(), 2);
        awaitRows(newer, 4);
        assertEquals("Year in review", title(newer, 0));
        assertEquals("Charity event recap", title(newer, 3));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        View latest = page(start(), 0);
        awaitRows(latest, 10);
        scrollToEnd(latest);
        assertEquals(View.VISIBLE, latest.findViewById(R.id.list_loader).getVisibility());
        awaitRows(latest, 20);
        assertEquals("City walk at dusk", title(latest, 9));
        assertEquals("Travel diary: the hills", title(latest, 17));
        assertEquals(View.GONE, latest.findViewById(R.id.list_loader).getVisibility());
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgain() throws Exception {
        View popular = page(start(), 1);
        awaitRows(popular, 10);
        scrollToEnd(popular);
        awaitRows(popular, 20);
        pullToRefresh(popular);
        awaitRows(popular, 10);
        assertEquals("Dance rehearsal highlights", title(popular, 0));
        SwipeRefreshLayout swl = (SwipeRefreshLayout) popular.findViewById(R.id.swiper_ask);
        assertFalse(swl.isRefreshing());
        serverDown();
        pullToRefresh(popular);
        await(() -> !swl.isRefreshing());
        assertFalse(swl.isRefreshing());
        assertEquals(10, rowCount(popular));
    }

    @Test
    public void aPageWhoseViewIsRecreatedShowsTheListItHolds() throws Exception {
        ActivityController<LandingActivity> c = start();
        FragmentManager fm = c.get().getSupportFragmentManager();
        for (int i = 0; i < 3; i++) {
            awaitRows(page(c, i), 10);
            // As the pager's adapter does with a page that leaves its limit and comes back.
            fm.beginTransaction().detach(fragment(c, i)).commitNow();
            fm.beginTransaction().attach(fragment(c, i)).commitNow();
            View again = page(c, i);
            assertEquals(10, rowCount(again));
            assertEquals(View.GONE, again.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, again.findViewById(R.id.swiper_ask).getVisibility());
        }
    }

    @Test
    public void offlineAtStartShowsNoNetAndSendsNothing() throws Exception {
        goOffline();
        View latest = page(start(), 0);
        settle();
        assertEquals(View.VISIBLE, latest.findViewById(R.id.no_net_tv).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.progress_bar).getVisibility());
        assertNull(list(latest).getAdapter());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void popularAsksToWaitWhileARequestRuns() throws Exception {
        View popular = page(start(), 1);
        awaitRows(popular, 10);
        scrollToEnd(popular);
        scrollToEnd(popular);
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popular.findViewById(R.id.list_loader).getVisibility());
        awaitRows(popular, 20);
    }

    @Test
    public void refreshOfflineStopsTheSpinner() throws Exception {
        View latest = page(start(), 0);
        awaitRows(latest, 10);
        goOffline();
        pullToRefresh(latest);
        assertFalse(((SwipeRefreshLayout) latest.findViewById(R.id.swiper_ask)).isRefreshing());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedVisitLimitsTheNextNewTabToLaterVideos() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("videoshp", Context.MODE_PRIVATE);
        ActivityController<LandingActivity> c = start();
        c.recreate();
        assertNull(prefs.getString("LastTime", null));
        long before = System.currentTimeMillis();
        c.get().finish();
        c.pause().stop().destroy();
        String lastTime = prefs.getString("LastTime", null);
        assertTrue(Long.parseLong(lastTime) >= before);
        awaitRows(page(start(), 2), 0);
        assertTrue(requests.contains("GET /videos?order=date&publishedAfter=" + lastTime));
    }

    @Test
    public void aListThatArrivesAfterItsPageIsGoneIsDropped() throws Exception {
        ActivityController<LandingActivity> c = start();
        awaitRows(page(c, 0), 10);
        // As when the user pulls to refresh and leaves before the answer.
        pullToRefresh(page(c, 0));
        c.get().getSupportFragmentManager().beginTransaction().remove(fragment(c, 0)).commitNow();
        settle();
        assertEquals(4, requests.size());
    }

    @Test
    public void aFailedPageAndTheLastPageLeaveTheLoaderGone() throws Exception {
        View latest = page(start(), 0);
        View loader = latest.findViewById(R.id.list_loader);
        awaitRows(latest, 10);
        String up = AppConstant.baseUrl;
        serverDown();
        scrollToEnd(latest);
        assertEquals(View.VISIBLE, loader.getVisibility());
        await(() -> loader.getVisibility() == View.GONE);
        assertEquals(View.GONE, loader.getVisibility());
        AppConstant.baseUrl = up;
        scrollToEnd(latest);
        awaitRows(latest, 20);
        scrollToEnd(latest);
        awaitRows(latest, 25);
        scrollToEnd(latest);
        settle();
        assertEquals(View.GONE, loader.getVisibility());
        assertFalse(requests.contains("GET /videos?order=date&pageToken=null"));
        assertEquals(25, rowCount(latest));
    }
}
