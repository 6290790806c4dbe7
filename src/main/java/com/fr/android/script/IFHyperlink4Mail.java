/*
 * Sends an email through the server. The constructor copies recipients, copy and blind-copy lists,
 * subject, body and the showTplContent flag from options. doHyperlink packs them with the session
 * ID into a map for sentMail, which posts it asynchronously with "fr_email" and "sent_email" to
 * the current server url. The reply is shown as a toast: success only when its "status" equals
 * "success", failure for a null reply, any other status or a failed request. sentMail is static
 * and takes any prepared map.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4Mail extends IFHyperlink{

    private String mailTo;
    private String bcc;
    private String cc;
    private String title;
    private String mailText;
    private boolean showTplContent;

    public IFHyperlink4Mail(Context context, org.mozilla.javascript.Context js, Scriptable scope, String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        super(context, js, scope,sessionid, options);
        if (options == null)
            return;

        mailTo = options.optString("mailTo");
        bcc = options.optString("bcc");
        cc = options.optString("cc");
        title = options.optString("title");
        mailText = options.optString("mailText");
        showTplContent = options.optBoolean("showTplContent");
    }

    @Override
    public void doHyperlink() {
        Map maps = new HashMap();
        maps.put("mailTo", mailTo);
        maps.put("bcc", bcc);
        maps.put("cc", cc);
        maps.put("title", title);
        maps.put("mailText", mailText);
        maps.put("sessionID", sessionid);

        // The flag goes into the map as the text "true" or "false".
        maps.put("showTplContent", "" + showTplContent);

        sentMail(context, maps);
    }


    static public void sentMail(final Context context, Map maps){
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(),
                "fr_email", "sent_email", maps,
                new Callback<JSONObject>(){
                    @Override
                    public void load(JSONObject data) {
                        // A null reply counts as a failure before status is read, so opt is never
                        // called on null.
                        if (data == null || !IFComparatorUtils.equals(data.opt("status"), "success")){
                            IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_email_sending_failed"), IFUIConstants.TOAST_LENGTH_SHORT);
                        }
                        else{
                            IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_email_sending_succeeded"),  IFUIConstants.TOAST_LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void loadFail() {
                        IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_email_sending_failed"), IFUIConstants.TOAST_LENGTH_SHORT);
                    }
                });
    }

}
