/*
 * Runs the hyperlinks attached to one click. Chart-related and widget links run at once. Every
 * other link goes into a shared static list, which runs directly when it holds one link and is
 * offered as a dialog of link names when it holds several. Offline mode and temporary pages block
 * all links with a red top message.
 */
package com.fr.android.script;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;

public class IFHyperlinkPopUI {

    /**
     * At this many names or more, the list is capped at half the screen height so the dialog does
     * not grow past it.
     */
    private static final int MAX_HINKS_PERPAGE = 6;

    /**
     * Shared across calls and cleared at the start of each popup. The dialog's click handler reads
     * it by position, so a later call made before the user picks replaces the entries that handler
     * sees.
     */
    private static ArrayList<IFHyperlink> externalHyperlinks = new ArrayList<IFHyperlink>();

    public static void popHyperlink(final Context context, IFHyperlink[] hyperlinks) {
        // The message is read before the null check, so context must be non-null even when there
        // are no links.
        String notAvailableOfflineState = context.getString(IFResourceUtil.getStringId(context, "fr_not_available_offline_state"));
        if (null == hyperlinks || hyperlinks.length == 0) {
            return;
        }
        if (IFAppConfig.isOffLine || IFContextManager.isFromTempPage()) {
            IFUITopMessager.topInfo(context, notAvailableOfflineState, IFUIConstants.TEXT_COLOR_RED);
            return;
        }
        externalHyperlinks.clear();
        for (int i = 0; i < hyperlinks.length; i++) {
            if (IFHyperlinkFactory.isChartRelated(hyperlinks[i].getType())) {
                hyperlinks[i].doHyperlink();
            } else if (IFHyperlinkFactory.isRelatedModule(hyperlinks[i].getType())) {
                hyperlinks[i].doHyperlink();
            } else {
                externalHyperlinks.add(hyperlinks[i]);
            }
        }

        int num = externalHyperlinks.size();
        if (num == 1) {
            externalHyperlinks.get(0).doHyperlink();
        } else if (num > 1) {
            final String[] hlinks = new String[num];
            for (int i = 0; i < num; i++) {
                // Dialog labels come from each link's "name" option, in the same order as
                // externalHyperlinks, so the clicked position maps back to its link.
                hlinks[i] = externalHyperlinks.get(i).getOptions().optString("name");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LinearLayout liLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lp = null;
            if (hlinks.length < MAX_HINKS_PERPAGE) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Half the screen height, for example a 960-pixel list on a 1920-pixel-high
                // display.
                int height = metrics.heightPixels >> 1;
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            }
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<String>(
                    context, android.R.layout.simple_list_item_1, hlinks));
            liLayout.addView(listView, lp);
            builder.setView(liLayout);
            final AlertDialog dialog = builder.create();
            dialog.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    externalHyperlinks.get(i).doHyperlink();
                    dialog.dismiss();
                }
            });
        }
    }
}
