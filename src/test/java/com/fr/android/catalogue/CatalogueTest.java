/*
 * Drives the real screens end to end against a local ReportServer. Each test resets static login
 * state, starts a fresh server, logs in as "demo" and gets the main page the login opens. It then
 * taps grids and lists, types searches or pulls to refresh. It checks the names shown, the intent
 * started or what the server state recorded. Views are found by class under the window's decor
 * view, and the expected names come from the server's catalogue and the favourites it holds for
 * "demo".
 */
package com.fr.android.catalogue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fr.android.TestSupport;
import com.fr.android.app.activity.IFCollectionTitleUI4Phone;
import com.fr.android.app.contents.IFFragmentUI4Collections;
import com.fr.android.app.contents.IFFragmentUI4SecondIndex;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.contents.IFSearchToolBar;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFTagConstants;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFWebViewActivity;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.ptrlibrary.IFPullToRefreshScrollView;
import com.fr.android.utils.IFLocalHistory;
import com.fr.stub.reportserver.ReportServer;
import com.fr.stub.reportserver.Reply;
import com.fr.stub.reportserver.ServerState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The main page and the catalogue, from the main page the login opens, against the
 * stand-in report server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private ReportServer server;
    private IFMainPage main;

    @Before
    public void setUp() throws Exception {
        // Must come before login: the login state, offline flag and local history are static and
        // would otherwise carry the previous test's session into this one.
        CatalogueScreens.reset();
        // A fresh server per test keeps catalogue changes and handlers added by one test, as in
        // the refresh and home page tests, away from the others.
        server = ReportServer.start();
        main = CatalogueScreens.logInToMainPage(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The decor view is the window's root, so searches cover every fragment shown in the main
     * page.
     */
    private View screen() {
        return main.getWindow().getDecorView();
    }

    /**
     * The first VISIBLE GridView in the window is the root index grid; hidden views are skipped by
     * the helper.
     */
    private GridView rootGrid() {
        return CatalogueScreens.find(screen(), GridView.class);
    }

    /** Taps a root folder of the index grid; the second index shows it. */
    private IFFragmentUI4SecondIndex openFolder(String name) {
        // If the folder is not shown, tap throws an AssertionError listing the names the grid does
        // show.
        CatalogueScreens.tap(rootGrid(), name);
        IFFragmentUI4SecondIndex second = CatalogueScreens.find(screen(), IFFragmentUI4SecondIndex.class);
        assertNotNull(name + " did not open", second);
        return second;
    }

    private IFFragmentUI4Collections showFavourites() {
        // Checking the tab switches the page; idle runs the queued main-looper work so the
        // favourites fragment is in the view tree before it is searched.
        RadioButton tab = main.findViewById(IFResourceUtil.getId(main, "radioButton_collections"));
        tab.setChecked(true);
        CatalogueScreens.idle();
        return CatalogueScreens.find(screen(), IFFragmentUI4Collections.class);
    }

    /** The list of a screen that shows entries (not the hidden search list). */
    private static ListView shownList(View view) {
        // find returns only VISIBLE views, which is what passes over the hidden search list.
        return CatalogueScreens.find(view, ListView.class);
    }

    /**
     * Collects names from every visible list, so grouped sub lists and search results are all
     * counted while hidden lists add nothing.
     */
    private static List<String> shownNames(View view) {
        List<String> names = new ArrayList<String>();
        for (ListView list : CatalogueScreens.findAll(view, ListView.class)) {
            names.addAll(CatalogueScreens.names(list));
        }
        return names;
    }

    @Test
    public void folderOpensToItsChildren() {
        assertEquals(Arrays.asList("Sales", "Production", "Help"), CatalogueScreens.names(rootGrid()));

        IFFragmentUI4SecondIndex sales = openFolder("Sales");
        // The folder's own entries and those of its sub folders, in the order the lists show them.
        assertEquals(Arrays.asList("Sales by region", "Order entry", "Sales dashboard", "Sales analysis",
                "Deliveries"),
                shownNames(sales));

        CatalogueScreens.tap(shownList(sales), "Sales by region");
        // started skips intents of other classes; the node travels as a Parcelable extra, so its
        // id proves the tapped entry, 11, was passed on.
        Intent report = CatalogueScreens.started(IFReportActivity.class);
        assertNotNull("the entry did not open its report", report);
        assertEquals("11", ((IFEntryNode) report.getParcelableExtra("node")).getId());
    }

    @Test
    public void favouriteAddedFromReportAndRemoved() throws Exception {
        IFFragmentUI4SecondIndex production = openFolder("Production");
        CatalogueScreens.tap(shownList(production), "Product detail");
        // The intent is built into a real activity so the report page makes its toolbar; the
        // collect icon appears only after loading, hence the wait for its tag.
        final IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class,
                CatalogueScreens.started(IFReportActivity.class)).setup().get();
        TestSupport.waitFor(() -> report.getWindow().getDecorView().findViewWithTag(IFTagConstants.COLLECT_IMAGE_VIEW) != null);
        report.getWindow().getDecorView().findViewWithTag(IFTagConstants.COLLECT_IMAGE_VIEW).performClick();
        // Checked on the server's recorded favourites by entry id, not only on screen.
        TestSupport.waitFor(() -> favouriteEntries().contains("22"));
        report.finish();

        final IFFragmentUI4Collections favourites = showFavourites();
        TestSupport.waitFor(() -> shownNames(favourites).contains("Product detail"));

        IFCollectionTitleUI4Phone title = CatalogueScreens.find(favourites, IFCollectionTitleUI4Phone.class);
        // Edit mode is entered before the tap so the tapped row is the one clickDelete removes;
        // other favourites such as "Sales by region" must stay.
        title.clickEdit();
        CatalogueScreens.tap(shownList(favourites), "Product detail");
        title.clickDelete();
        TestSupport.waitFor(() -> !favouriteEntries().contains("22"));
        TestSupport.waitFor(() -> !shownNames(favourites).contains("Product detail"));
        assertTrue(shownNames(favourites).contains("Sales by region"));
    }

    /**
     * Entry ids of the favourites the server holds for "demo".
     */
    private List<String> favouriteEntries() {
        List<String> ids = new ArrayList<String>();
        for (JSONObject favourite : server.state().favourites("demo")) {
            ids.add(favourite.optString("entryId"));
        }
        return ids;
    }

    @Test
    public void searchFindsByPinyinInitialsAndByName() {
        IFFragmentUI4SecondIndex production = openFolder("Production");
        IFSearchToolBar searchBar = CatalogueScreens.find(production, IFSearchToolBar.class);
        // The first child of the bar is clicked to show the search field; find skips views that
        // are not VISIBLE.
        searchBar.getChildAt(0).performClick();
        EditText search = CatalogueScreens.find(searchBar, EditText.class);

        // Typing the entry's pinyin initials finds it, while the next search matches on part of
        // the name.
        search.setText("sczhkb");
        // Runs the queued work the text change started before the lists are read.
        CatalogueScreens.idle();
        assertEquals(Arrays.asList("生产综合看板"), shownNames(production));

        search.setText("Product");
        CatalogueScreens.idle();
        assertEquals(Arrays.asList("Product detail"), shownNames(production));

        search.setText("xyz");
        CatalogueScreens.idle();
        // No match leaves every list empty instead of showing all entries.
        assertTrue(shownNames(production).isEmpty());
    }

    @Test
    public void pullToRefreshPicksUpNewEntry() throws Exception {
        // Added after login, so only a refresh can bring the new root entry in.
        server.state().catalogue().put(new JSONObject()
                .put("id", "4").put("text", "Inventory").put("kind", "report").put("path", "demo/product.cpt"));
        IFFragmentUI4Collections favourites = showFavourites();

        // Pulling the favourites view reloads the whole catalogue: the wait is on the root data in
        // local history growing from 3 to 4.
        CatalogueScreens.pullDown(CatalogueScreens.find(favourites, IFPullToRefreshScrollView.class));

        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 4);
        RadioButton index = main.findViewById(IFResourceUtil.getId(main, "radioButton_index"));
        // Back on the index tab the grid shows the refreshed root data, the new entry last.
        index.setChecked(true);
        CatalogueScreens.idle();
        assertEquals(Arrays.asList("Sales", "Production", "Help", "Inventory"), CatalogueScreens.names(rootGrid()));
    }

    @Test
    public void webEntryOpensItsPageInTheWebView() {
        // "Help" is a web entry; its tap starts the web view, which loads the server root followed
        // by the page path.
        CatalogueScreens.tap(rootGrid(), "Help");
        Intent web = CatalogueScreens.started(IFWebViewActivity.class);
        assertNotNull("the web entry did not open the web view", web);
        IFWebViewActivity page = Robolectric.buildActivity(IFWebViewActivity.class, web).setup().get();
        assertEquals(server.root() + "/WebReport/pages/help.html",
                shadowOf(page.myWebView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeQuittingAndConfirmQuits() {
        // The app shows its dialogs only over the activity in front, so without this the back
        // press shows no dialog.
        CatalogueScreens.inFront(main);
        main.onBackPressed();
        CatalogueScreens.idle();
        Dialog dialog = getLatestDialog();
        assertTrue("Back did not ask", dialog != null && dialog.isShowing());
        assertNotNull(CatalogueScreens.text(dialog.getWindow().getDecorView(), main.getString(
                IFResourceUtil.getStringId(main, "fr_exit_app"))));
        // Back alone only asks; the page finishes only after confirm.
        assertFalse(main.isFinishing());

        CatalogueScreens.text(dialog.getWindow().getDecorView(), main.getString(
                IFResourceUtil.getStringId(main, "fr_confirm_sure"))).performClick();
        CatalogueScreens.idle();
        assertFalse(dialog.isShowing());
        assertTrue("confirm did not quit", main.isFinishing());
    }

    @Test
    public void configuredHomePageOpensAfterLogin() throws Exception {
        // the stand-in's login answer names no home page: this server's login names one
        final String home = server.root() + "/WebReport/pages/help.html";
        // Replaces the login answer with one naming a home page and setting the login cookie; it
        // must be registered before logging in again.
        server.on("fs_mobile_main", "login", req -> Reply.json(new JSONObject()
                .put("version", server.state().version()).put("fail", false).put("homepage", home))
                .withCookie(ServerState.LOGIN_COOKIE, server.state().login("demo")));
        // Clears the login done in setUp so this second login runs in full.
        CatalogueScreens.reset();
        CatalogueScreens.logInToMainPage(server.url());

        Intent page = CatalogueScreens.started(IFWebViewActivity.class);
        assertNotNull("the home page did not open", page);
        assertEquals(home, page.getStringExtra("url"));
        // The home page intent carries the URL and asks the web view to check the version.
        assertTrue(page.getBooleanExtra("toCheckVertion", false));
    }

    @Test
    public void favouritesSearchFindsFavouritesByName() {
        IFFragmentUI4Collections favourites = showFavourites();
        IFSearchToolBar searchBar = CatalogueScreens.find(favourites, IFSearchToolBar.class);
        searchBar.getChildAt(0).performClick();
        EditText search = CatalogueScreens.find(searchBar, EditText.class);

        // only favourites are searched: "Sales analysis" is in the catalogue, not a favourite
        search.setText("Sales");
        CatalogueScreens.idle();
        assertEquals(Arrays.asList("Sales by region", "Sales dashboard"), shownNames(favourites));

        // Part of a name narrows the favourites to the one entry containing it.
        search.setText("dash");
        CatalogueScreens.idle();
        assertEquals(Arrays.asList("Sales dashboard"), shownNames(favourites));
    }
}
