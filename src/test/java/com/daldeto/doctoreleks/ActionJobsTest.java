package com.daldeto.doctoreleks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.fragment.WebViewFragment;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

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
        openPatientOverview("P-1001");
        // no app on the device takes these: each shows its error toast
        assertEquals(mHost.app.getString(R.string.incorrect_phone_number), toastAfterTap("Call patient"));
        assertEquals(mHost.app.getString(R.string.url_error_message), toastAfterTap("Send e-mail"));
        assertEquals(mHost.app.getString(R.string.skype_error_message), toastAfterTap("Video consultation"));
        assertTrue(mHost.elsewhere.isEmpty());

        install(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), Intent.ACTION_DIAL, "tel");
        install(new ComponentName("com.android.mail", "com.android.mail.Compose"), Intent.ACTION_SENDTO, "mailto");
        install(new ComponentName("com.skype.raider", "com.skype.raider.Main"), Intent.ACTION_VIEW, "skype");
        mHost.tapRow(R.id.listDataListView, "Call patient");
        mHost.tapRow(R.id.listDataListView, "Send e-mail");
        mHost.tapRow(R.id.listDataListView, "Video consultation");
        assertEquals(3, mHost.elsewhere.size());
        assertStarted(mHost.elsewhere.get(0), Intent.ACTION_DIAL, "tel:+49305551001");
        assertStarted(mHost.elsewhere.get(1), Intent.ACTION_SENDTO, "mailto:maria.lopez@mail.example");
        assertStarted(mHost.elsewhere.get(2), Intent.ACTION_VIEW, "skype:maria.lopez.demo?call");
        assertEquals("com.skype.raider", mHost.elsewhere.get(2).getComponent().getPackageName());

        // url: embedded by default, with the token put in, the caption and the share button
        mHost.back();
        openPatientOverview("P-1002");
        mHost.tapRow(R.id.listDataListView, "Rehab plan");
        WebViewActivity web = mHost.top(WebViewActivity.class);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        String token = WebServerMethods.getsTokenHolder().accessToken;
        // the page the fragment loads (the javascript: URL it loads after it is what the shadow keeps)
        String page = web.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG).getArguments().getString("site_url");
        assertEquals(portalPage("rehab-plan.html?access=" + token), page);
        assertEquals("Rehab plan", ((Toolbar) web.findViewById(R.id.toolbar)).getSubtitle());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        mHost.settle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.shareImgBtn).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // embedded=false: the browser chooser
        mHost.back();
        mHost.tapRow(R.id.listDataListView, "Rehab plan in the browser");
        Intent chooser = mHost.elsewhere.get(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertStarted(view, Intent.ACTION_VIEW, portalPage("rehab-plan.html"));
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

    private void openPatientOverview(String patientId) {
        ChildListDataActivity.start(mHost.top(), "spzIBWPatientOverview", new RequestParameter[]{new RequestParameter("patientId", patientId)});
        mHost.settle();
    }

    private static String portalPage(String path) {
        return PortalServer.shared().baseUrl().replace("/api", "/" + path);
    }

    private String toastAfterTap(String row) {
        ShadowToast.reset();
        mHost.tapRow(R.id.listDataListView, row);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Puts another app on the device whose activity takes the action for the scheme. */
    private void install(ComponentName activity, String action, String scheme) {
        ShadowPackageManager packageManager = shadowOf(mHost.app.getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    private static void assertStarted(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
