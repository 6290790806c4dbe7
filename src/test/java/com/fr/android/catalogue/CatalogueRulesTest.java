/*
 * Checks, without any screen, the rules the catalogue and offline pages build on. The node tests
 * call root() to turn the server-style TREE JSON into IFEntryNode objects. They then check node
 * types, grouping for the second index, flattening for search, identity by id, Parcel round trips
 * and red dots from pushed updates. The cache tests write and read IFCacheManager's temp-storage,
 * widget and chart tables. tearDown resets the static push updates and local history, so
 * favourites or updates set by one test never reach the next.
 */
package com.fr.android.catalogue;

import android.os.Parcel;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.offline.data.IFTempStorageDataHelper;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.app.push.IFPushManager;
import com.fr.android.base.IFEntryNode;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.utils.IFLocalHistory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the catalogue and the offline pages rest on: catalogue nodes (types, tree, identity,
 * surviving a Parcel) and the offline cache tables.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /** A root folder with a report, a link and a sub folder holding a form, as the server sends them. */
    private static final String TREE = "[{\"id\":\"1\",\"text\":\"Sales\",\"type\":0,\"nodeicon\":\"folder\",\"ChildNodes\":["
            + "{\"id\":\"11\",\"text\":\"Sales by region\",\"type\":2,\"nodeicon\":\"cpt\",\"url\":\"demo/sales.cpt\"},"
            + "{\"id\":\"12\",\"text\":\"Help\",\"type\":3,\"nodeicon\":\"url\",\"url\":\"http://127.0.0.1/help.html\"},"
            + "{\"id\":\"15\",\"text\":\"Regions\",\"type\":0,\"nodeicon\":\"folder\",\"ChildNodes\":["
            + "{\"id\":\"151\",\"text\":\"North\",\"type\":2,\"nodeicon\":\"frm\",\"url\":\"demo/north.frm\"}]}]}]";

    @After
    public void tearDown() {
        // IFPushManager and IFLocalHistory are used through static calls, so their updates and
        // favourites outlive a single test unless they are cleared here.
        IFPushManager.setUpdates(null);
        IFLocalHistory.clear();
    }

    /**
     * Parses TREE afresh on each call, so a test can change the returned node, for example its
     * favourite id, without affecting other tests; index 0 is the only top-level node, the "Sales"
     * folder.
     */
    private static IFEntryNode root() throws Exception {
        return IFLoginInfo.getNodeChildrenList(new JSONArray(TREE)).get(0);
    }

    /**
     * Takes Object because the group maps hand their "secondData" back as Object; an element that
     * is not an IFEntryNode fails the cast and so fails the test.
     */
    @SuppressWarnings("unchecked")
    private static List<String> texts(Object nodes) {
        List<String> texts = new ArrayList<String>();
        for (IFEntryNode node : (List<IFEntryNode>) nodes) {
            texts.add(node.getText());
        }
        return texts;
    }

    @Test
    public void treeGroupsFoldersAndSearchesLeaves() throws Exception {
        IFEntryNode root = root();
        // Server type 0 with a folder icon becomes DIR, type 2 with icon cpt becomes CPT and type
        // 3 becomes URL; getType returns the int form, hence toInt.
        assertEquals(IFNodeType.DIR.toInt(), root.getType());
        assertEquals(IFNodeType.CPT.toInt(), root.getChildNodes().get(0).getType());
        assertEquals(IFNodeType.URL.toInt(), root.getChildNodes().get(1).getType());
        // a "cpt"-typed node whose icon is not cpt is a form
        assertEquals(IFNodeType.FRM.toInt(), root.getChildNodes().get(2).getChildNodes().get(0).getType());

        // the second index: the folder's own entries, then one group per sub folder
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        // Appends to the given list rather than returning one. For TREE it yields two groups:
        // "Sales" with only its two leaves, because the "Regions" folder gets a group of its own,
        // and then "Regions" with "North".
        root.addAllChildsToList(groups);
        assertEquals(2, groups.size());
        assertEquals("Sales", groups.get(0).get("secondTitle"));
        assertEquals(Arrays.asList("Sales by region", "Help"), texts(groups.get(0).get("secondData")));
        assertEquals("Regions", groups.get(1).get("secondTitle"));
        assertEquals(Arrays.asList("North"), texts(groups.get(1).get("secondData")));

        // the pad search base: every entry under the root, no folders
        assertEquals(Arrays.asList("Sales by region", "Help", "North"), texts(root.getAllChildNodes(root)));
        // Called on a leaf, getAllChildNodes gives back that leaf itself, so a search base built
        // from one entry still holds it.
        IFEntryNode leaf = root.getChildNodes().get(0);
        assertEquals(Arrays.asList("Sales by region"), texts(leaf.getAllChildNodes(leaf)));
    }

    @Test
    public void nodeKeepsItsTreeThroughParcelAndIsKnownByItsId() throws Exception {
        IFEntryNode root = root();
        // Set before writing so the round trip checks that this field, not only the ones read from
        // JSON, goes through the Parcel.
        root.setFavoriteid(7);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(root, 0);
        // Rewinds to the start; without this the read would begin after the written data.
        parcel.setDataPosition(0);
        IFEntryNode copy = parcel.readParcelable(IFEntryNode.class.getClassLoader());
        parcel.recycle();

        assertEquals("Sales", copy.getText());
        assertEquals(7, copy.getFavoriteid());
        // Index 2 is "Regions" and its child 0 is "North", so children survive two levels down.
        assertEquals("North", copy.getChildNodes().get(2).getChildNodes().get(0).getText());
        assertEquals(root.getChildNodes().get(1).getUrl(), copy.getChildNodes().get(1).getUrl());

        // a favourite built apart from the tree is the same entry
        IFEntryNode favourite = new IFEntryNode();
        // Only the id is set, yet the list reports containing the parcelled copy of node 11, so
        // favourites match by id; adding the tree's own node 11 afterwards keeps the size at 1.
        favourite.setId("11");
        IFLocalHistory.addFavourite(favourite);
        assertTrue(IFLocalHistory.getFavourite().contains(copy.getChildNodes().get(0)));
        IFLocalHistory.addFavourite(root.getChildNodes().get(0));
        assertEquals(1, IFLocalHistory.getFavourite().size());
    }

    @Test
    public void folderShowsRedDotForUpdatedEntryInside() throws Exception {
        IFEntryNode root = root();
        // With no updates set, no node needs a dot.
        assertFalse(IFPushHelper.needRedDot(root));
        // Marks entry 151 ("North", two levels below root) as updated: the root folder then needs
        // a dot because the entry lies anywhere inside it, leaf 11 does not, and null gives false
        // rather than throwing.
        IFPushManager.setUpdates(new ArrayList<String>(Arrays.asList("151")));
        assertTrue(IFPushHelper.needRedDot(root));
        assertFalse(IFPushHelper.needRedDot(root.getChildNodes().get(0)));
        assertFalse(IFPushHelper.needRedDot(null));
    }

    @Test
    public void tempStorageRowsRoundTripAndMergePerEntry() throws Exception {
        // Temp-storage rows are read back by server URL and user, and these lookups pass the
        // current URL and "demo", so both must be set before inserting.
        IFBaseFSConfig.setCurrentUrl("http://127.0.0.1/WebReport/ReportServer");
        IFBaseFSConfig.setCurrentUser("demo");
        android.content.Context context = CatalogueScreens.app();

        IFCacheManager manager = new IFCacheManager(context);
        // Two rows for orders and one for notes; the error JSON string below is attached only to
        // the Tuesday row of orders.
        manager.insertTempStorageData(context, "Monday", "demo/orders.cpt", "demo/orders.cpt");
        manager.insertTempStorageData(context, "Tuesday", "demo/orders.cpt", "demo/orders.cpt");
        manager.insertTempStorageData(context, "Notes", "demo/notes.cpt", "demo/notes.cpt");
        manager.updateTempStorageError(context, "demo/orders.cpt", "Tuesday", "[{\"local\":false},{\"message\":\"x\"}]");
        assertEquals(Arrays.asList("Monday", "Tuesday"),
                manager.getTempStorageNames(context, IFBaseFSConfig.getCurrentUrl(), "demo", "demo/orders.cpt"));
        // another user's rows are not this user's
        assertTrue(manager.getTempStorageInfo(context, IFBaseFSConfig.getCurrentUrl(), "alice").isEmpty());
        // Closed before the helper calls, which take only the context.
        manager.closeDB();

        // the page sees one entry per report, its rows merged
        JSONArray data = IFTempStorageDataHelper.getData(context);
        // Three rows become two entries, one per reportlet. Orders comes first and keeps Monday
        // and Tuesday; its second item carries the stored error string, which is parsed again to
        // reach message "x".
        assertEquals(2, data.length());
        JSONObject orders = data.optJSONObject(0);
        assertEquals("demo/orders.cpt", orders.optString("reportlet"));
        assertEquals(2, orders.optJSONArray("data").length());
        assertEquals("x", new JSONArray(orders.optJSONArray("data").optJSONObject(1).optString("errorinfo"))
                .optJSONObject(1).optString("message"));

        // deleting one row by entry and title, then all of the user's
        List<String> one = new ArrayList<String>();
        // The helper takes JSON strings naming an entryid and the titles to drop; here only Monday
        // of orders, leaving one row in the first entry.
        one.add(new JSONObject().put("entryid", "demo/orders.cpt")
                .put("data", new JSONArray().put(new JSONObject().put("title", "Monday"))).toString());
        IFTempStorageDataHelper.removeTempStorageData(context, one);
        assertEquals(1, IFTempStorageDataHelper.getData(context).optJSONObject(0).optJSONArray("data").length());
        // Removes every row for the current user, so no entries remain.
        IFTempStorageDataHelper.cleanTempStorageData(context);
        assertEquals(0, IFTempStorageDataHelper.getData(context).length());
    }

    @Test
    public void cachedWidgetAndChartContentRoundTrip() throws Exception {
        android.content.Context context = CatalogueScreens.app();
        IFCacheManager manager = new IFCacheManager(context);
        // Widget rows are keyed by all four ints. Reading before insert gives null, the update
        // replaces the stored string, and changing only the last key to 1 finds nothing.
        assertNull(manager.getWidgetData(context, 3, 1, 2, 0));
        manager.insertWidgetData(context, 3, 1, 2, 0, "[\"open\"]");
        manager.updateWidgetData(context, 3, 1, 2, 0, "[\"open\",\"closed\"]");
        assertEquals("[\"open\",\"closed\"]", manager.getWidgetData(context, 3, 1, 2, 0));
        assertNull(manager.getWidgetData(context, 3, 1, 2, 1));

        // An empty cache still yields a JSON object, just without "content"; caching twice under
        // the same key keeps the later object under "content".
        assertFalse(manager.getEntryinfoChart(3, "chart0", 0).has("content"));
        manager.cacheEntryInfoChart(3, "chart0", 0, new JSONObject().put("title", "old"));
        manager.cacheEntryInfoChart(3, "chart0", 0, new JSONObject().put("title", "new"));
        assertEquals("new", manager.getEntryinfoChart(3, "chart0", 0).optJSONObject("content").optString("title"));

        // Form report pages are keyed by entry, widget name and page number; page 1 was never
        // cached, so it reads as null.
        manager.cacheFormReportWidget(3, "report0", 2, new JSONObject().put("reportTotalPage", 2));
        assertEquals(2, manager.getFormWidgetReportPage(3, "report0", 2).optInt("reportTotalPage"));
        assertNull(manager.getFormWidgetReportPage(3, "report0", 1));
        manager.closeDB();
    }
}
