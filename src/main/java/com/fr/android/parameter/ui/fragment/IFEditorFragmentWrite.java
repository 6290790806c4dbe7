/*
 * Edits a single cell of a fill-in report and reports the new value back to the report view. On
 * creation it reads the cell coordinates, report index and submit target from the fragment
 * arguments, and it reads the dependency values from a JSON string into the inherited depPara map.
 * initEditor then has a factory build an editor for the cell's options and wires it to the title
 * bar, the dependency map and the submit parameters. Going back broadcasts the editor's type,
 * value and real value, tagged with the cell coordinates, before leaving the editor. On tablets
 * the activity's action bar is hidden while this fragment is started.
 */
package com.fr.android.parameter.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.ItemClickListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFContextManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 填报编辑器 Fragment
 */
public class IFEditorFragmentWrite extends IFEditorFragment {

  protected int col;
  protected int row;
  protected int reportIndex;
  protected String reportlet;
  protected int entryInfoId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The arguments bundle must be set, or these calls throw; a missing int key reads as 0 and a
    // missing reportlet reads as null.
    this.col = getArguments().getInt("col");
    this.row = getArguments().getInt("row");
    this.reportIndex = getArguments().getInt("reportIndex");
    this.reportlet = getArguments().getString("reportlet");
    this.entryInfoId = getArguments().getInt("entryInfoId");
  }

  @Override
  protected void initDep() {
    // Parses "writedep" as a JSON object and copies each key into depPara as a string, so {"A":1}
    // stores "A" -> "1". A malformed string is silently ignored, which can leave depPara partly
    // filled.
    String writeString = getArguments().getString("writedep", "");
    if (IFStringUtils.isNotEmpty(writeString)) {
      try {
        JSONObject writeDep = new JSONObject(writeString);
        if (writeDep != null) {
          Iterator keys = writeDep.keys();
          while (keys.hasNext()) {
            String key = keys.next().toString();
            depPara.put(key, writeDep.optString(key));
          }
        }
      } catch (Exception ignore) {
      }

    }
  }

  @Override
  protected void initEditor() {
    if (options != null) {
      title.setTitle(label);
      // The edit listener mirrors the editor's value and real value onto the bound widget and
      // fires its "afteredit" event, only when a widget is bound.
      editor = IFParaWidgetEditorFactory.createParaWidgetEditor(getActivity(), null, null, options, sessionID, new IFParaEditListener() {
        @Override
        public void onValueEdited() {
          if (widget != null) {
            widget.setValue(editor.getValue());
            widget.setRealValue(editor.getRealValue());
            widget.fireEvent("afteredit");
          }
        }
      });
      if (editor != null) {
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editor.setTitleBar(title);
        editor.setDepMap(depPara);
        // Must run after the editor exists, because the clean listener calls editor.clean()
        // directly.
        initTitleListener();
        editorContainer.addView(editor);
        editor.setSubmitReportlet(reportlet, entryInfoId);
        // The cell coordinates and session go to the editor so it can submit against this exact
        // cell of the current server URL.
        editor.setSubmitNetworkPara(IFBaseFSConfig.getCurrentUrl(), sessionID, col, row, reportIndex);
        editor.setChooseListener(new ChooseListener() {
          @Override
          public void doAfterChoose() {
            if (title != null) {
              title.doBack();
            }
          }
        });
        editor.setItemClickedListener(new ItemClickListener() {
          @Override
          public void doWhenClicked() {
            doWhenClickItem();
          }
        });
      } else {
        // Both a null editor from the factory and missing options end in initialFailed(); only the
        // factory failure is logged.
        initialFailed();
        IFLogger.error("控件实例化失败");
      }
    } else {
      initialFailed();
    }
  }

  @Override
  protected void initTitleListener() {
    title.addOnCleanListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editor.clean();
      }
    });
    title.addOnBackListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        broadToContentUIValueChange();
      }
    });
  }

  @Override
  protected void broadToContentUIValueChange() {
    // With no editor nothing is broadcast, but doAfterEdit() and backToContentUI() still run.
    if (editor != null) {
      editor.hideKeyboard();
      Intent intent = new Intent();
      intent.putExtra("back_type", "back_to_write");
      intent.putExtra("reportIndex", reportIndex);
      intent.putExtra("col", col);
      intent.putExtra("row", row);
      intent.putExtra("type", editor.getType());
      intent.putExtra("value", editor.getValue());
      intent.putExtra("realValue", editor.getRealValue());
      // The action string carries this activity's toString(), so only receivers registered under
      // that exact string for this activity instance get the result.
      IFBroadCastManager.sendBroadCast(getActivity(), intent, "back_to_content_ui" + getActivity().toString());
    }
    doAfterEdit();
    backToContentUI();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Hidden on start and shown again in onPause, so the action bar is restored whenever the
    // editor leaves the foreground.
    if (IFContextManager.isPad() && getActivity().getActionBar() != null) {
      getActivity().getActionBar().hide();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (IFContextManager.isPad() && getActivity().getActionBar() != null) {
      getActivity().getActionBar().show();
    }
  }
}
