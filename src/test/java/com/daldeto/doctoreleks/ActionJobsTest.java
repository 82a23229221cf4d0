/*
 * Drives the real app screens under Robolectric through an AppHost that runs against the
 * PortalServer test portal. Each test signs in, opens a patient's list with
 * ChildListDataActivity.start and taps rows by their text. It then checks what left the app
 * (intents collected in mHost.elsewhere, toasts and dialogs), what the portal logged and what was
 * drawn. Throwaway HttpServer instances on loopback serve the files the app fetches from outside
 * the portal, and a ProxySelector diverts requests to the Directions service. tearDown shuts the
 * host down after every test, so each test has to assign mHost first.
 */
package com.daldeto.doctoreleks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.MapActivity;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.fragment.DownloadTask;
import com.daldeto.doctoreleks.fragment.FragmentForGMap;
import com.daldeto.doctoreleks.fragment.WebViewFragment;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions a list row runs outside the lists: calls, mail and links (J10), the map (J11),
 * documents (J12) and images (J13), against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionJobsTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void callsMailLinks() throws Exception {
        mHost = AppHost.withPortal();
        mHost.signIn("doctor", "secret1");
        openList("spzIBWPatientOverview", "P-1001");
        // no app on the device takes these: each shows its error toast
        assertEquals(mHost.app.getString(R.string.incorrect_phone_number), toastAfterTap("Call patient"));
        assertEquals(mHost.app.getString(R.string.url_error_message), toastAfterTap("Send e-mail"));
        assertEquals(mHost.app.getString(R.string.skype_error_message), toastAfterTap("Video consultation"));
        // Failed starts record nothing in elsewhere, so indexes 0 to 2 below belong to the three
        // taps that follow.
        assertTrue(mHost.elsewhere.isEmpty());

        // Each install registers an outside activity whose filter matches the scheme, so the next
        // taps resolve and are recorded instead of showing a toast.
        install(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), Intent.ACTION_DIAL, "tel", null);
        install(new ComponentName("com.android.mail", "com.android.mail.Compose"), Intent.ACTION_SENDTO, "mailto", null);
        install(new ComponentName("com.skype.raider", "com.skype.raider.Main"), Intent.ACTION_VIEW, "skype", null);
        mHost.tapRow(R.id.listDataListView, "Call patient");
        mHost.tapRow(R.id.listDataListView, "Send e-mail");
        mHost.tapRow(R.id.listDataListView, "Video consultation");
        // The starts are recorded in tap order: dial, mail, then the video call, which alone is
        // also addressed to its app's package.
        assertEquals(3, mHost.elsewhere.size());
        assertStarted(mHost.elsewhere.get(0), Intent.ACTION_DIAL, "tel:+49305551001");
        assertStarted(mHost.elsewhere.get(1), Intent.ACTION_SENDTO, "mailto:maria.lopez@mail.example");
        assertStarted(mHost.elsewhere.get(2), Intent.ACTION_VIEW, "skype:maria.lopez.demo?call");
        assertEquals("com.skype.raider", mHost.elsewhere.get(2).getComponent().getPackageName());

        // url: embedded by default, with the token put in, the caption and the share button
        mHost.back();
        openList("spzIBWPatientOverview", "P-1002");
        mHost.tapRow(R.id.listDataListView, "Rehab plan");
        WebViewActivity web = mHost.top(WebViewActivity.class);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // This is the access token obtained by signIn, and the embedded page URL must carry it.
        String token = WebServerMethods.getTokenHolder().accessToken;
        // the page the fragment loads; the share helper is put in only once the page has loaded
        WebViewFragment fragment = (WebViewFragment) web.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
        String page = fragment.getArguments().getString("site_url");
        // portalPage maps the portal's API base to a page beside it, and the screen appends
        // ?access= followed by the token.
        assertEquals(portalPage("rehab-plan.html?access=" + token), page);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Rehab plan", ((Toolbar) web.findViewById(R.id.toolbar)).getSubtitle());
        // the page (with its script) loads once: it is shown
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        mHost.settle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:function sendImageUrl(){"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.shareImgBtn).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // the page shares an image: the chooser gets it as a file
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/xray.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path is relative to the test's working directory.
                byte[] body = Files.readAllBytes(Paths.get("stubs/host/files/clinic-cross.png"));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        images.start();
        // The image comes from this local server rather than the portal, so the share path that
        // downloads and stores it is exercised.
        fragment.shareImage("http://127.0.0.1:" + images.getAddress().getPort() + "/xray.png");
        images.stop(0);
        mHost.settle();
        // Index 3 holds the share chooser, because the three earlier starts come first. Its
        // wrapped intent carries the image as EXTRA_STREAM.
        Intent shared = mHost.elsewhere.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // a link elsewhere that no app on the device opens: its toast, no crash
        ShadowToast.reset();
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves, and the client has to catch it to show its toast. Checking is switched off
        // again at once, so later starts are recorded as before.
        shadowOf(mHost.app).checkActivities(true);
        // True means the app handled the link itself, so the WebView does not navigate to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://maps.example/riverside"));
        shadowOf(mHost.app).checkActivities(false);
        assertEquals(mHost.app.getString(R.string.url_error_message), ShadowToast.getTextOfLatestToast());

        // embedded=false: the browser chooser; the row's unnamed extra value (a bare host) is ignored
        mHost.back();
        mHost.tapRow(R.id.listDataListView, "Rehab plan in the browser");
        // Index 4 is the fifth outside start of this test.
        Intent chooser = mHost.elsewhere.get(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Unlike the embedded case, the viewed URL carries no access token.
        assertStarted(view, Intent.ACTION_VIEW, portalPage("rehab-plan.html"));

        // the web screen is turned, then the page asks for a file: the picked photo reaches it
        ActivityController<WebViewActivity> turned = Robolectric.buildActivity(WebViewActivity.class, web.getIntent()).setup();
        turned.recreate();
        WebView turnedView = (WebView) turned.get().findViewById(R.id.webView);
        final List<Uri> picked = new ArrayList<>();
        // The file chooser is opened on the recreated screen's WebView, and the callback collects
        // whatever Uris the page is handed.
        shadowOf(turnedView).getWebChromeClient().onShowFileChooser(turnedView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.addAll(Arrays.asList(value));
            }
        }, null);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The result is delivered under request code 1, and the photo must reach the callback
        // registered after the recreation.
        shadowOf(turned.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(Arrays.asList(photo), picked);
        // This controller was built here rather than by the host, so its lifecycle is ended here.
        turned.pause().stop().destroy();
    }

    @Test
    public void map() throws Exception {
        mHost = AppHost.withPortal();
        mHost.signIn("doctor", "secret1");
        // The same fix is set for both the GPS and network providers, so whichever one the screen
        // reads yields this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        ShadowLocationManager locations = shadowOf((LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LatLng me = new LatLng(52.5200, 13.4050);

        // "lat;lng" and "lat,lng" both give the target marker
        openList("spzIBWPatientOverview", "P-1002");
        mHost.tapRow(R.id.listDataListView, "Rehab centre on map");
        // Before the location permission is granted, the map holds only the target marker.
        assertEquals(Arrays.asList(new LatLng(52.4986, 13.4030)), positions(shownMap()));
        // The two back steps leave the map and the P-1002 list, so the next list opens from the
        // screen beneath.
        mHost.back();
        mHost.back();
        openList("spzIBWPatientOverview", "P-1001");
        mHost.tapRow(R.id.listDataListView, "Home address on map");
        MapActivity screen = mHost.top(MapActivity.class);
        GoogleMap map = shownMap();
        LatLng target = new LatLng(52.5163, 13.3777);
        assertEquals(Arrays.asList(target), positions(map));

        // the user grants the location permission it asks for: the user's marker joins
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(mHost.app).grantPermissions(asked.requestedPermissions);
        // Robolectric records the permission request without answering it, so the result is
        // delivered by hand with both entries granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        mHost.settle();
        // The user's marker is added after the target, so the order is target, then user.
        assertEquals(Arrays.asList(target, me), positions(map));
        assertEquals("You are here!", map.getMarkers().get(1).getTitle());

        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/directions", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // This is a minimal Directions answer: one route with an encoded overview polyline
                // and status OK.
                byte[] body = "{\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}],\"status\":\"OK\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        local.start();
        // The selector is installed JVM-wide. Requests to maps.googleapis.com are recorded and
        // routed through this server as their proxy.
        DirectionsRecorder directions = new DirectionsRecorder(local.getAddress());
        ProxySelector.setDefault(directions);
        try {
            // navigate frames both markers and asks Google Directions for the route
            mHost.click(R.id.btn_navigate);
            // Navigating adds both markers again, so the recorded marker list holds target and
            // user twice, in that order.
            assertEquals(Arrays.asList(target, me, target, me), positions(map));
            CameraUpdate framed = last(map.getCameraUpdates(), 1);
            assertEquals(CameraUpdate.Kind.NEW_LAT_LNG_BOUNDS, framed.getKind());
            assertEquals(new LatLngBounds.Builder().include(target).include(me).build(), framed.getBounds());
            // The origin is the target and the destination is the user. The user's coordinates
            // appear as 52.52 and 13.405, not 52.5200 and 13.4050.
            assertEquals(Arrays.asList(URI.create("https://maps.googleapis.com/maps/api/directions/json?origin=52.5163,13.3777&destination=52.52,13.405&sensor=false")), directions.asked);

            // target recentres
            mHost.click(R.id.btn_target);
            // The target button issues two camera updates: a move to the target, then a zoom to
            // 16.
            assertEquals(target, last(map.getCameraUpdates(), 2).getLatLng());
            assertEquals(16f, last(map.getCameraUpdates(), 1).getZoom(), 0f);

            // the route of a Directions answer is decoded and drawn
            new DownloadTask(map).execute("http://127.0.0.1:" + local.getAddress().getPort() + "/directions");
            mHost.settle();
            // The expected points are the decoded route of the served body, drawn as the last
            // polyline.
            assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                    last(map.getPolylines(), 1).getPoints());
        } finally {
            // Restores the previous selector and stops the server even when an assertion fails,
            // since the default ProxySelector is shared by the whole JVM.
            ProxySelector.setDefault(directions.system);
            local.stop(0);
        }

        // leaving the map ends the location updates
        mHost.back();
        // Leaving the map must unregister every location listener the map screen requested.
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void documents() throws Exception {
        mHost = AppHost.withPortal();
        mHost.signIn("doctor", "secret1");
        // Installs a PDF viewer for file Uris of type application/pdf, so the opened document
        // resolves.
        install(new ComponentName("com.example.pdf", "com.example.pdf.View"), Intent.ACTION_VIEW, "file", "application/pdf");
        byte[] served = Files.readAllBytes(Paths.get("stubs/host/files/lab-report.pdf"));

        // downloaded, stored and opened in the viewer
        openList("spzIBWPatientDocuments", "P-1001");
        // The log is cleared before each tap, so bodiesAsked sees only that tap's requests.
        PortalServer.shared().clearLog();
        mHost.tapRow(R.id.listDataListView, "Blood panel");
        // A single request with includeBody 1 shows that the first open downloads the body.
        assertEquals(Arrays.asList("1"), bodiesAsked("DOC-1001"));
        Intent opened = last(mHost.elsewhere, 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The file behind the opened Uri holds exactly the served bytes.
        assertArrayEquals(served, Files.readAllBytes(new File(opened.getData().getPath()).toPath()));

        // the same stamp: only the stamp is asked for, no body comes again
        PortalServer.shared().clearLog();
        mHost.tapRow(R.id.listDataListView, "Blood panel");
        // A single request without includeBody (null) shows that the stored copy's stamp still
        // matches. The same file is opened again without a download.
        assertEquals(Arrays.asList((String) null), bodiesAsked("DOC-1001"));
        assertEquals(2, mHost.elsewhere.size());
        assertEquals(opened.getData(), last(mHost.elsewhere, 1).getData());

        // a new stamp: downloaded again
        PortalServer.shared().touchFile("DOC-1001");
        PortalServer.shared().clearLog();
        mHost.tapRow(R.id.listDataListView, "Blood panel");
        // The stamp check comes first, then a body request because the stamp changed.
        assertEquals(Arrays.asList(null, "1"), bodiesAsked("DOC-1001"));
        assertEquals(3, mHost.elsewhere.size());

        // a document the portal does not have: the error dialog
        mHost.back();
        openList("spzIBWPatientOverview", "P-1002");
        mHost.tapRow(R.id.listDataListView, "Missing letter");
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(mHost.app.getString(R.string.download_document_error_message), error.getContentView().getText().toString());
        // The failed download starts nothing, so elsewhere stays at three.
        assertEquals(3, mHost.elsewhere.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a file that is not there gives no bitmap
    public void images() throws Exception {
        mHost = AppHost.withPortal();
        MainActivity main = mHost.signIn("doctor", "secret1");
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        // This is the icon of the first menu row.
        assertShowsServedImage((ImageView) menu.getChildAt(0).findViewById(R.id.menuIcon));
        ListView today = (ListView) main.findViewById(R.id.listDataListView);
        assertShowsServedImage((ImageView) row(today, "09:30 Maria Lopez").findViewById(R.id.img_thumb));

        openList("spzIBWPatientDocuments", "P-1001");
        ListView documents = (ListView) mHost.top().findViewById(R.id.listDataListView);
        // This is the last visible row of the document list.
        assertShowsServedImage((ImageView) documents.getChildAt(documents.getChildCount() - 1).findViewById(R.id.image_view));

        // each fetched once with its body and stored, though the lists were drawn again since
        List<String> fetched = new ArrayList<>();
        for (PortalServer.Served served : PortalServer.shared().requests()) {
            if ("getImage".equals(served.method)) {
                fetched.add(served.params.get("imagename") + " " + served.params.get("includeBody"));
            }
        }
        // There is one getImage per name, each with includeBody 1, in the order first shown; later
        // redraws used the stored files.
        assertEquals(Arrays.asList("menu_today.png 1", "patient_p1001.png 1", "patient_p1002.png 1", "xray_p1001.png 1"), fetched);
        for (String name : new String[]{"menu_today.png", "patient_p1001.png", "xray_p1001.png"}) {
            // The files are stored under the app's external files directory named resourses.
            assertTrue(name, new File(mHost.app.getExternalFilesDir("resourses"), name).isFile());
        }
    }

    /** The served image (a 16 x 16 PNG) is shown. */
    private static void assertShowsServedImage(ImageView image) {
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(16, shown.getWidth());
        assertEquals(16, shown.getHeight());
    }

    /**
     * Only rows currently laid out are searched, because a ListView's children are its visible
     * rows. No match fails the test.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth-first for a TextView whose text equals the given string; contentEquals
     * compares any CharSequence, styled or not.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The includeBody param of each getDocumentPdf request for the document, in order. */
    private static List<String> bodiesAsked(String documentId) {
        List<String> asked = new ArrayList<>();
        for (PortalServer.Served served : PortalServer.shared().requests()) {
            if ("getDocumentPdf".equals(served.method) && documentId.equals(served.params.get("documentID"))) {
                // A request without the param adds null, which is how the stamp-only check shows
                // up.
                asked.add(served.params.get("includeBody"));
            }
        }
        return asked;
    }

    private GoogleMap shownMap() {
        // Finds the map fragment by tag on the map screen, then the SupportMapFragment among its
        // child fragments.
        Fragment map = mHost.top(MapActivity.class).getSupportFragmentManager().findFragmentByTag(FragmentForGMap.TAG);
        return ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getStandInMap();
    }

    private static List<LatLng> positions(GoogleMap map) {
        List<LatLng> positions = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            positions.add(marker.getPosition());
        }
        return positions;
    }

    /**
     * fromEnd 1 is the last element. For example, with five camera updates, fromEnd 2 reads index
     * 3. A list shorter than fromEnd throws.
     */
    private static <T> T last(List<T> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /**
     * Google Directions cannot be reached here: requests for it are recorded and sent to a local
     * server that cannot tunnel them, so they fail on every machine alike.
     */
    private static class DirectionsRecorder extends ProxySelector {
        /**
         * Captured at construction, before setDefault replaces it, so it is both the selector to
         * delegate to and the one to restore.
         */
        final ProxySelector system = ProxySelector.getDefault();
        /**
         * Copy-on-write because select runs on whichever thread opens the connection, while the
         * test thread reads the list.
         */
        final List<URI> asked = new CopyOnWriteArrayList<>();
        private final InetSocketAddress mDeadEnd;

        DirectionsRecorder(InetSocketAddress deadEnd) {
            mDeadEnd = deadEnd;
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (!"maps.googleapis.com".equals(uri.getHost())) {
                return system.select(uri);
            }
            asked.add(uri);
            // Returned as the only proxy, so no direct route is tried.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, mDeadEnd));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /**
     * Robolectric's WebView has no renderer behind it, so it has no handler; the device's WebView
     * posts on the main thread.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }

    /** Opens a patient's list from the screen on top, as a row with that action does. */
    private void openList(String action, String patientId) {
        // patientId is the only request parameter. settle lets the list load before the caller
        // taps.
        ChildListDataActivity.start(mHost.top(), action, new RequestParameter[]{new RequestParameter("patientId", patientId)});
        mHost.settle();
    }

    private static String portalPage(String path) {
        // Replaces "/api" in the portal's base URL with the page path. A base ending in /api with
        // rehab-plan.html gives the same base ending in /rehab-plan.html. Every occurrence of
        // "/api" is replaced.
        return PortalServer.shared().baseUrl().replace("/api", "/" + path);
    }

    private String toastAfterTap(String row) {
        // Cleared first so the latest toast comes from this tap; a tap that shows no toast returns
        // null.
        ShadowToast.reset();
        mHost.tapRow(R.id.listDataListView, row);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Puts another app on the device whose activity takes the action for the scheme (and type). */
    private void install(ComponentName activity, String action, String scheme, String type) throws Exception {
        ShadowPackageManager packageManager = shadowOf(mHost.app.getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would not
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) {
            filter.addDataType(type);
        }
        // Without a type, the filter matches only intents that carry no MIME type.
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    private static void assertStarted(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
