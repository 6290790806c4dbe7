/*
 * Shows a short toast telling the user that a script method is not supported on mobile, with the
 * method name placed directly before the localized message.
 */
package com.fr.android.script;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

public class IFJSHelper {

    public static void showNoSupportInfo(String method) {
        String methodMobileTerminalNotSupported = IFInternationalUtil.getString("fr_method_mobile_terminal_not_supported");
        IFUIMessager.toast(IFContextManager.getDeviceContext(), method + methodMobileTerminalNotSupported, IFUIConstants.TOAST_LENGTH_SHORT);
    }

}
