/*
 * Robolectric tests for the in-app browser and for the one-page WebViewPage host, run through
 * AppDriver. Most tests reach CustomBrowserActivity the way the app does: they launch the main
 * screen, open the market tab and send that page's openHref bridge action, then check loading,
 * back handling, the More menu and links handed to the system. The last test starts WebViewPage
 * straight from an intent with a url extra. It moves to a PageActivity through a bridge call and
 * checks the reply the page gets on return. Each test sets the app field itself, and clearStatics
 * resets a static flag afterwards.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.zww.WebViewPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser for outside links (CustomBrowserActivity) and the one-page host WebViewPage. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The browser's title view is expected to show this same string, so it serves both as the
     * address loaded and as the expected title.
     */
    static final String URL = "http://news.example.com/a";

    /**
     * Set anew in each test, either by browser() or directly.
     */
    private AppDriver app;

    @After
    public void clearStatics() {
        // A dialogBridge call can leave this static flag set; resetting it keeps it from carrying
        // into the next test.
        Constant.IS_DIALOG_BRIDGE = false;
    }

    @Test
    public void opensTheUrlWithItsTitleAndHidesTheProgressWhenLoaded() {
        CustomBrowserActivity act = browser(URL);
        // The WebView shadow records the last loadUrl, which shows the activity loaded the url it
        // was given; the hidden progress bar shows the page counted as finished.
        assertEquals(URL, shadowOf(web(act)).getLastLoadedUrl());
        assertEquals(URL, ((TextView) act.findViewById(R.id.title_browserAct)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.progressBar_browserAct).getVisibility());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        CustomBrowserActivity act = browser(URL);
        WebView web = web(act);
        // Calling the client's shouldOverrideUrlLoading directly stands for a link tap; the
        // browser loads the link in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "/next");
        assertEquals(URL + "/next", shadowOf(web).getLastLoadedUrl());
        // History is pushed by hand so that canGoBack holds when back is pressed.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/next");
        // With history present, back goes back once, reveals the close button and leaves the
        // activity open.
        act.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, act.findViewById(R.id.close_browserAct).getVisibility());
        assertFalse(act.isFinishing());
        // The single goBack left one entry, so the title-bar back button finds nothing to go back
        // to and finishes; the count still being 1 shows it did not go back again.
        act.findViewById(R.id.back_browserAct).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(act.isFinishing());
    }

    @Test
    public void moreMenuOpensTheSystemBrowserCopiesTheLinkAndRefreshes() {
        CustomBrowserActivity act = browser(URL);
        act.findViewById(R.id.more_browserAct).performClick();
        // The menu dialog's view is looked up once and reused for the later item clicks.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        menu.findViewById(R.id.systemBrowser_popBrowser).performClick();
        Intent system = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(URL, system.getDataString());
        // Choosing an item dismisses the menu.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        act.findViewById(R.id.more_browserAct).performClick();
        menu.findViewById(R.id.copy_popBrowser).performClick();
        // The link lands on the clipboard, and a toast confirms it.
        assertEquals(URL, AppDriver.clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.more_browserAct).performClick();
        menu.findViewById(R.id.refresh_popBrowser).performClick();
        assertEquals(1, shadowOf(web(act)).getReloadInvocations());
    }

    @Test
    public void aDownloadAndAChatLinkAreHandedToTheSystem() {
        CustomBrowserActivity act = browser(URL);
        // The arguments are url, user agent, content disposition, MIME type and length; the app
        // hands the url to the system as a VIEW intent instead of downloading it itself.
        shadowOf(web(act)).getDownloadListener().onDownloadStart("http://news.example.com/file.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://news.example.com/file.apk", download.getDataString());
        // A link with a non-http scheme is also handed to the system, with the link unchanged as
        // the intent's data.
        String chat = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        shadowOf(web(act)).getWebViewClient().shouldOverrideUrlLoading(web(act), chat);
        assertEquals(chat, shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void webViewPageShowsOnePageAndHostsItsNavigation() {
        app = new AppDriver();
        app.launchMain();
        // The url extra names the single page WebViewPage shows.
        WebViewPage single = app.start(new Intent(RuntimeEnvironment.getApplication(), WebViewPage.class).putExtra("url", PagesTest.MINE));
        PageWebFragment page = AppDriver.shown(single);
        assertEquals(PagesTest.MINE, page.pageUrl);
        // The page's texts include its title and a back label, so WebViewPage draws a title bar
        // for its one fragment.
        assertTrue(AppDriver.texts(page.getView()).contains("我的"));
        assertTrue(AppDriver.texts(page.getView()).contains("返回"));

        // The reply to this dialogBridge call is held back and arrives only after returning from
        // the next page.
        app.bridge(page.getView(), "dialogBridge", "{\"picked\":\"\"}");
        app.bridge(page.getView(), "navigateTo", PagesTest.q(PagesTest.SITE + "/belrimex/market/index"));
        assertTrue(app.current() instanceof PageActivity);
        // navigateTo starts PageActivity for a result under XZ_REQUEST_CODE.
        assertEquals(Constant.XZ_REQUEST_CODE, shadowOf(single).peekNextStartedActivityForResult().requestCode);
        // Counting the scripts first means only those evaluated after returning are read below.
        int before = AppDriver.scripts(page.getView()).size();
        app.back();
        assertEquals(single, app.current());
        List<String> told = AppDriver.messages(AppDriver.scripts(page.getView(), before));
        // On return the page is told the dialogBridge result, carrying the data it passed in and
        // success true.
        assertTrue(told.toString(), told.toString().contains("\"action\":\"dialogBridge\",\"data\":{\"picked\":\"\"},\"success\":true"));
        // navigateBack on this single page finishes WebViewPage itself.
        app.bridge(page.getView(), "navigateBack", "{}");
        assertTrue(single.isFinishing());
    }

    /** The browser as a page opens it for an outside link (openHref). */
    private CustomBrowserActivity browser(String url) {
        app = new AppDriver();
        PageWebFragment market = app.tab(app.launchMain(), "市场");
        // The url is quoted into the JSON string the bridge expects.
        app.bridge(market.getView(), "openHref", PagesTest.q(url));
        // The cast fails the test if openHref opened anything but the browser.
        return (CustomBrowserActivity) app.current();
    }

    private static WebView web(Activity act) {
        // Finds the activity's WebView by searching its whole window.
        return AppDriver.webView(act.getWindow().getDecorView());
    }
}
