/*
 * Checks the VPN page opened from the server page's VPN row. A login that passes the system's VPN
 * consent saves the address, user and password as JSON in the vpn shared preferences and shows the
 * server page as connected, while a missing address is refused without saving. openVpnPage keeps
 * the server page's ActivityController in a field and stops that page, so a test can restart and
 * resume it after the VPN page finishes and then read its status. setUp clears app state and
 * starts a ReportServer; tearDown resets the VPN service shadow, stops the server and restores the
 * default uncaught exception handler.
 */
package com.fr.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.utils.IFContextManager;
import com.fr.android.vpn.IFVPNPage;
import com.fr.android.vpn.IFVpnUtils;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VPN: from the server page's VPN row, a login through the Sangfor SDK (its stand-in
 * answers as a gateway) saves the VPN info and the server page shows it connected.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private ReportServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set by openVpnPage. It is held so a test can bring the same server page back to the
     * foreground after the VPN page closes.
     */
    private ActivityController<IFServerPage> serverPage;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        SettingsScreens.reset();
        SettingsScreens.forget();
        // the feedback and update addresses point at the stand-in
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        ShadowVpnService.reset();
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** A first start opens the server page; its VPN row opens the VPN page. */
    private IFVPNPage openVpnPage() {
        SettingsScreens.launch();
        // After setUp's clearing, launching starts the server page. That page is then built from
        // the started intent and set up by hand.
        serverPage = Robolectric.buildActivity(IFServerPage.class, SettingsScreens.started(IFServerPage.class)).setup();
        serverPage.get().findViewById(SettingsScreens.id("fr_vpn_layout")).performClick();
        IFVPNPage page = SettingsScreens.open(IFVPNPage.class);
        // Pausing and stopping the server page puts it in the background behind the VPN page. A
        // later restart runs its lifecycle again, which refreshes the VPN status.
        serverPage.pause().stop();
        return page;
    }

    private static EditText input(IFVPNPage page, String hintName) {
        // Finds the input by its hint text, looked up from the named string resource.
        return (EditText) SettingsScreens.withTextHint(SettingsScreens.content(page), SettingsScreens.string(hintName));
    }

    /**
     * Keeps the last consent intent seen, because getNextStartedActivityForResult removes each
     * entry it returns, and waitFor may call consent several times.
     */
    private Intent consentIntent;

    private Intent consent(IFVPNPage page) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started != null) {
            consentIntent = started.intent;
        }
        return consentIntent;
    }

    private static String savedInfo() {
        // Returns an empty string when nothing has been saved, which emptyAddressIsRefused checks.
        return SettingsScreens.app().getSharedPreferences("vpn", Context.MODE_PRIVATE).getString("info", "");
    }

    @Test
    public void loginSavesVpnInfoAndServerPageShowsConnected() throws Exception {
        final IFVPNPage page = openVpnPage();
        input(page, "fr_vpn_address").setText("127.0.0.1:4433");
        input(page, "fr_vpn_user").setText("vpnuser");
        input(page, "fr_vpn_password").setText("secret");
        SettingsScreens.withText(SettingsScreens.content(page), SettingsScreens.string("fr_vpn_connect")).performClick();

        // the SDK asks the system's VPN consent; the user allows it
        TestSupport.waitFor(() -> consent(page) != null);
        // A null prepare result makes VpnService.prepare report that no further consent is needed.
        // It is set before RESULT_OK is delivered for the consent intent.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(page).receiveResult(consentIntent, Activity.RESULT_OK, null);

        final String succeeded = SettingsScreens.string("fr_login_succeeded");
        // Once the success message appears, the saved info is parsed as JSON, and its url, user
        // and password keys must match what was typed.
        TestSupport.waitFor(() -> SettingsScreens.shownMessage().contains(succeeded));
        JSONObject info = new JSONObject(savedInfo());
        assertEquals("127.0.0.1:4433", info.getString("url"));
        assertEquals("vpnuser", info.getString("user"));
        assertEquals("secret", info.getString("password"));

        // the banner goes and the page returns to the server list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the two-second advance, the VPN page has finished and both VPN use and VPN
        // auto-login are on.
        assertTrue(page.isFinishing());
        assertTrue(IFContextManager.isUseVPN());
        assertTrue(IFVpnUtils.isVpnAutoLogin(page));
        // Calling restart, start and resume brings the stopped server page back to the foreground,
        // so its VPN status text is read freshly. trim ignores spacing around the label.
        serverPage.restart().start().resume();
        TextView status = (TextView) serverPage.get().findViewById(SettingsScreens.id("fr_vpn_status"));
        assertEquals(SettingsScreens.string("fr_connected"), status.getText().toString().trim());
    }

    @Test
    public void emptyAddressIsRefused() throws Exception {
        IFVPNPage page = openVpnPage();
        input(page, "fr_vpn_user").setText("vpnuser");
        input(page, "fr_vpn_password").setText("secret");
        // With no address, the connect click fails at once: the illegal URL message is shown,
        // nothing is saved and the page stays open. The check runs during the click, so no waiting
        // is needed.
        SettingsScreens.withText(SettingsScreens.content(page), SettingsScreens.string("fr_vpn_connect")).performClick();
        assertTrue(SettingsScreens.shownMessage().toString(),
                SettingsScreens.shownMessage().contains(SettingsScreens.string("fr_Illegal_server_url")));
        assertEquals("", savedInfo());
        assertFalse(page.isFinishing());
    }
}
