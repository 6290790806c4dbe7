/*
 * Checks that IFBroadCastManager delivers an intent sent under a registered action to its
 * receiver, keeps other actions from it, and stops delivering after unregister. Delivery is
 * awaited by polling, and the main looper is drained before the last count so that a late delivery
 * would still be seen.
 */
package com.fr.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fr.android.TestSupport;
import com.fr.android.stable.IFBroadConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app broadcast bus: a receiver registered through IFBroadCastManager gets what is sent,
 * and nothing once it is unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class IFBroadCastManagerTest {

    @Test
    public void receiverGetsBroadcastUntilUnregistered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> received = new ArrayList<String>();
        IFBroadcastReceiver receiver = new IFBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Recording the action and the extra together lets one assertion check both that
                // the action passed to sendBroadCast ends up on the intent and that its payload
                // arrives with it.
                received.add(intent.getAction() + ":" + intent.getStringExtra("scanResult"));
            }
        };

        IFBroadCastManager.register(activity, IFBroadConstants.SCAN_TEXT, receiver);
        assertTrue(receiver.isHasRegister());

        Intent intent = new Intent();
        intent.putExtra("scanResult", "6901234567892");
        IFBroadCastManager.sendBroadCast(activity, intent, IFBroadConstants.SCAN_TEXT);
        // another action does not reach it
        IFBroadCastManager.sendBroadCast(activity, IFBroadConstants.COVER_CHANGE);
        // Waits only for the first entry; the count of 1 at the end would also show a COVER_CHANGE
        // delivery that arrived late.
        TestSupport.waitFor(() -> received.size() == 1);
        assertEquals("SCAN_TEXT:6901234567892", received.get(0));

        IFBroadCastManager.unregister(activity, receiver);
        assertFalse(receiver.isHasRegister());
        IFBroadCastManager.sendBroadCast(activity, new Intent(), IFBroadConstants.SCAN_TEXT);
        // Runs everything queued on the main looper, so a broadcast still delivered after
        // unregister would be counted before the check.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
