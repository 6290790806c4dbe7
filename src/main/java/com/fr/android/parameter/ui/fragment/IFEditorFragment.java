/*
 * Hosts one parameter widget editor, full screen, under a title bar. onCreate reads the widget
 * JSON, session and dependency values from the arguments and records the screen size. onCreateView
 * builds the root with the title and a container, then initEditor either reattaches an existing
 * editor or asks the factory for a new one and wires the title, choose and item-click callbacks.
 * Going back, by the title's back button or after a choice, runs broadToContentUIValueChange,
 * which broadcasts, hides the keyboard and pops the back stack. Subclasses hook in through
 * initDep, initEditor and the broadcast method.
 */
package com.fr.android.parameter.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.ItemClickListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 控件编辑器的Fragment, 放在 id 为 999 的容器中: 标题栏和按控件类型创建的编辑器。
 * 参数 widgetJson、sessionID、widgetName、depPara(HashMap的文本, 如 {a=1, b=2})。
 * 返回时把结果广播给内容界面(back_to_main, fragTag=widgetName), 再退出。
 */
public class IFEditorFragment extends Fragment {

    /**
     * Parsed widget JSON. It stays null when the argument is missing or is not valid JSON, and
     * initEditor then shows the unavailable notice instead of an editor.
     */
    protected JSONObject options;
    protected String sessionID;
    protected String widgetName;
    protected String label;
    protected IFParaTitle title;
    protected IFParaBaseEditor editor;
    /**
     * Set only through setWidget. While it is null, edits made in the editor are not pushed back
     * to any widget.
     */
    protected IFBaseWidget widget;
    /**
     * Filled first from the depPara argument and then by initDep, so a subclass value replaces one
     * with the same key. It is handed to the editor in initEditor.
     */
    protected Map<String, String> depPara = new HashMap<String, String>();
    protected ViewGroup editorContainer;
    //创建时的屏幕尺寸, 旋转后这个编辑器就不再使用
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sessionID = args.getString("sessionID");
            widgetName = args.getString("widgetName");
            String widgetJson = args.getString("widgetJson");
            if (IFStringUtils.isNotEmpty(widgetJson)) {
                try {
                    options = new JSONObject(widgetJson);
                    // The widgetName argument fills in a JSON that has none, so the editor factory
                    // and the label fallback both see it.
                    if (!options.has("widgetName") && IFStringUtils.isNotEmpty(widgetName)) {
                        options.put("widgetName", widgetName);
                    }
                } catch (Exception e) {
                    // A malformed widgetJson only leaves options null; nothing is thrown.
                    IFLogger.error(e.getMessage());
                }
            }
            parseDepPara(args.getString("depPara"));
        }
        if (options != null) {
            // The label falls back from "label" to the JSON's widgetName and then to the argument,
            // e.g. {widgetName:"city"} with no label gives the title "city".
            label = options.optString("label", options.optString("widgetName", widgetName));
        }
        // Recorded here so hasChangeOrientation can compare later; a nonzero width also shows that
        // onCreate has run.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Runs last, after depPara was parsed from the arguments, so entries a subclass adds
        // override the parsed ones.
        initDep();
    }

    /**
     * 解析 HashMap.toString() 的文本, 如 {a=1, b=2}
     */
    private void parseDepPara(String text) {
        // Strips the surrounding braces and splits on ", ": "{a=1, b=2}" gives a→1 and b→2, while
        // "{}" or a null or one-character text adds nothing.
        if (IFStringUtils.isEmpty(text) || text.length() < 2) {
            return;
        }
        String content = text.substring(1, text.length() - 1);
        if (IFStringUtils.isBlank(content)) {
            return;
        }
        for (String pair : content.split(", ")) {
            int index = pair.indexOf("=");
            // Splits at the first '=', so "k=x=y" stores k→"x=y". A pair with no '=' or starting
            // with '=' is skipped, and a repeated key keeps the later value.
            if (index > 0) {
                depPara.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
    }

    /**
     * 子类补充依赖的值
     */
    protected void initDep() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code: a vertical white root holding the title bar above a frame that takes the
        // remaining space for the editor.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //编辑器盖在内容界面上, 不让点击穿透
        root.setClickable(true);
        title = new IFParaTitle(getActivity());
        root.addView(title);
        editorContainer = new FrameLayout(getActivity());
        editorContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(editorContainer);
        // initEditor uses title and editorContainer, so it runs only after both exist.
        initEditor();
        return root;
    }

    protected void initEditor() {
        // With no parsed widget JSON there is nothing to build; the title is still shown so the
        // user can go back.
        if (options == null) {
            initialFailed();
            return;
        }
        title.setTitle(label);
        if (editor != null) {
            // a cached fragment shown again keeps its editor and the values chosen in it
            ((ViewGroup) editor.getParent()).removeView(editor);
            // A new title is created on each onCreateView, so the editor and the listeners are
            // bound to it again.
            editor.setTitleBar(title);
            initTitleListener();
            editorContainer.addView(editor);
            return;
        }
        // The factory picks the editor type from options. The edit listener copies the editor's
        // value and real value into the bound widget and fires its afteredit event.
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
        // A null editor means the factory could not build one, and the fragment then behaves as in
        // the missing-JSON case.
        if (editor == null) {
            initialFailed();
            IFLogger.error("控件实例化失败");
            return;
        }
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editor.setTitleBar(title);
        editor.setDepMap(depPara);
        editor.setNetworkPara(IFBaseFSConfig.getBaseServerURL(), sessionID);
        initTitleListener();
        editorContainer.addView(editor);
        // After a choice the editor leaves by the same path as the back button: title.doBack runs
        // the back listeners, including the one that broadcasts.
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
    }

    protected void initTitleListener() {
        // Setting a clean listener makes the title show its clean button, which empties the
        // editor. Both listeners dereference editor, so this is called only once editor exists.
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

    /**
     * 把编辑结果交给内容界面, 然后退出编辑器
     */
    protected void broadToContentUIValueChange() {
        // Without an editor no result is sent, but the keyboard is still hidden and the fragment
        // still leaves.
        if (editor != null) {
            editor.hideKeyboard();
            Intent intent = new Intent();
            intent.putExtra("back_type", "back_to_main");
            intent.putExtra("fragTag", widgetName);
            // The action name carries the activity's toString, so it matches only a receiver
            // registered under that same string. The receiver finds the widget by fragTag.
            IFBroadCastManager.sendBroadCast(getActivity(), intent, "back_to_content_ui" + getActivity().toString());
        }
        doAfterEdit();
        backToContentUI();
    }

    /**
     * 没有可用的编辑器时提示, 只留下标题栏的返回
     */
    protected void initialFailed() {
        // The fragment may already be detached, in which case the toast is skipped.
        if (getActivity() != null) {
            IFUIMessager.toast(getActivity(), IFInternationalUtil.getString(getActivity(), "fr_widget_unavailable"), IFUIConstants.TOAST_LENGTH_SHORT);
        }
        // On failure, back only pops the back stack and broadcasts nothing.
        if (title != null) {
            title.addOnBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToContentUI();
                }
            });
        }
    }

    /**
     * 多选时点击选项: 收起键盘, 方便看到选项
     */
    protected void doWhenClickItem() {
        hideSoftInput();
    }

    /**
     * 编辑结束: 收起键盘
     */
    protected void doAfterEdit() {
        hideSoftInput();
    }

    private void hideSoftInput() {
        Activity activity = getActivity();
        // Nothing to do when the fragment is detached or no view holds focus, because the keyboard
        // is hidden through the focused view's window token.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 退出编辑器, 回到打开它之前的界面
     */
    protected void backToContentUI() {
        // getFragmentManager is null once the fragment is detached. popBackStack is asynchronous
        // and removes the last back stack entry.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    public void setWidget(IFBaseWidget widget) {
        this.widget = widget;
    }

    public IFParaBaseEditor getEditor() {
        return editor;
    }

    /**
     * 屏幕尺寸与创建时不同(旋转了)
     */
    public boolean hasChangeOrientation() {
        // A zero width means onCreate has not run, which counts as no change. Both sides are
        // compared, so 1080x1920 at creation and 1920x1080 now gives true.
        if (getActivity() == null || screenWidth == 0) {
            return false;
        }
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        return metrics.widthPixels != screenWidth || metrics.heightPixels != screenHeight;
    }
}
