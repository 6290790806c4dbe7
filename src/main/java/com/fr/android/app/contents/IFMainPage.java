/*
 * Hosts the phone main screen: two bottom radio buttons switch the "main_content" container
 * between the index fragment (tab 0) and the collections fragment (tab 1), while tab 2, the
 * second-index fragment, is reached through doChangeToSecondTab. currentTabIndex and lastTabIndex
 * from the base class decide back handling and getCurrentFragment. initPage inflates the layout,
 * runs init, then picks a starting tab and either handles a new version or opens the configured
 * homepage entry. The offline-change hooks hide the toolbar and refresh every fragment's data.
 */
package com.fr.android.app.contents;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFFingerGesture;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFLocalHistory;

public class IFMainPage extends IFMainPageAbstract {

    private LinearLayout mainBottomToolBarPane;

    private IFFragment4Index fragment4Index;
    private IFFragment4SecondIndex fragment4SecondIndex;
    private IFFragment4Collections fragment4Collections;

    private RadioButton index;
    private RadioButton collections;
    /**
     * The gesture state is reset in onStop and onRestart.
     */
    private IFFingerGesture fingerGesture = new IFFingerGesture();

    @Override
    protected void initPage() {
        initLayout();
        LayoutInflater requestHeadersInflater = LayoutInflater.from(this);
        View mainUI = requestHeadersInflater.inflate(IFResourceUtil.getLayoutId(this, "main_page_ui"), null);
        root.addView(mainUI);
        setContentView(root);

        // init looks up views with findViewById, so it must run after setContentView.
        init();
        // Offline mode, or a pending restoreToMain request, starts on tab 0; the flag is cleared
        // so it applies once.
        if (IFAppConfig.isOffLine) {
            setTabSelection(0);
        } else if (restoreToMain) {
            restoreToMain = false;
            setTabSelection(0);
        }

        // With no homepage URL, the new-version check runs; otherwise the home entry, if present,
        // is opened at once.
        if (IFStringUtils.isEmpty(IFLoginInfo.getInstance(IFMainPage.this).getHomePageUrl())) {
            dealNewVersion(IFMainPage.this);
        } else {
            IFEntryNode entry = IFLoginInfo.getHomeEntryNode();
            if (entry != null) {
                startPageActivity(entry, true);
            }
        }
    }

    @Override
    protected void init() {
        fragment4Index = new IFFragment4Index();
        fragment4SecondIndex = new IFFragment4SecondIndex();
        fragment4Collections = new IFFragment4Collections();

        rootList = IFLocalHistory.getRootData();

        mainBottomToolBarPane = (LinearLayout) findViewById(IFResourceUtil.getId(this, "main_toolbar"));
        index = (RadioButton) findViewById(IFResourceUtil.getId(this, "radioButton_index"));
        collections = (RadioButton) findViewById(IFResourceUtil.getId(this, "radioButton_collections"));

        // The two buttons stay mutually exclusive because each listener sets the other to the
        // opposite state. The index button restores lastTabIndex, where -1 means none and falls
        // back to 0, so it can return to tab 2.
        index.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTabSelection(lastTabIndex == -1 ? 0 : lastTabIndex);
                }
                collections.setChecked(!isChecked);
            }
        });

        collections.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTabSelection(1);
                }
                index.setChecked(!isChecked);
            }

        });
    }

    public void hideBottomSwitcher() {
        if (mainBottomToolBarPane != null) {
            mainBottomToolBarPane.setVisibility(View.GONE);
        }
    }

    public void showBottomSwitcher() {
        if (mainBottomToolBarPane != null) {
            mainBottomToolBarPane.setVisibility(View.VISIBLE);
        }
    }

    protected void setTabSelection(int index) {
        switch (index) {
            case 0:
                this.switchFragment(IFResourceUtil.getId(this, "main_content"), fragment4Index, index);
                break;

            case 1:
                this.switchFragment(IFResourceUtil.getId(this, "main_content"), fragment4Collections, index);
                break;
            case 2:
                this.switchFragment(IFResourceUtil.getId(this, "main_content"), fragment4SecondIndex, index);

            default:
                break;
        }
    }

    @Override
    protected void doChangeToSecondTab(int position) {
        fragment4SecondIndex.changeShowPosition(position);
        fragment4SecondIndex.refreshDatas();
        setTabSelection(2);
    }

    @Override
    protected void collectionsExitEdit() {
        if (fragment4Collections != null) {
            fragment4Collections.exitEdit();
        }
    }

    @Override
    protected Fragment getCurrentFragment() {
        Fragment currentFrament = null;
        if (currentTabIndex == 0) {
            currentFrament = fragment4Index;
        } else if (currentTabIndex == 2) {
            currentFrament = fragment4SecondIndex;
        } else if (currentTabIndex == 1) {
            currentFrament = fragment4Collections;
        }
        return currentFrament;
    }

    @Override
    protected void onStop() {
        fingerGesture.reset();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        fingerGesture.reset();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        rootList = null;
        super.onDestroy();
    }


    @Override
    protected void refreshTopBarWithOffLineChange() {
        if (fragment4Index != null) {
            fragment4Index.setUITitle();
            fragment4Index.checkOffLineButtonsVisible();
        }
    }

    @Override
    protected void refreshToolBarButtonWithOffLineChange() {
        if (index != null) {
            index.setEnabled(!IFAppConfig.isOffLine);
            index.setVisibility(IFAppConfig.isOffLine ? View.GONE : View.VISIBLE);
        }
        if (collections != null) {
            collections.setEnabled(!IFAppConfig.isOffLine);
            collections.setVisibility(IFAppConfig.isOffLine ? View.GONE : View.VISIBLE);
        }
        if (mainBottomToolBarPane != null) {
            mainBottomToolBarPane.setVisibility(IFAppConfig.isOffLine ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    protected void refreshMainMenuListWithOffLineChange() {
        refreshAllFolder();
    }

    @Override
    protected void refreshAllFolder() {
        if (fragment4Collections != null) {
            fragment4Collections.refreshDatas();
            fragment4Collections.notifyDataChange();
        }

        if (fragment4Index != null) {
            fragment4Index.refreshLoadMainRootDatas();
        }

        if (fragment4SecondIndex != null) {
            fragment4SecondIndex.refreshDatas();
        }

    }

    @Override
    public void onBackPressed() {
        if (currentTabIndex == 0 || currentTabIndex == 1) {
            if (IFWelcome.isOutAppUsing) {
                super.onBackPressed();
            } else {
                IFUIMessager.exitDialog(this, IFInternationalUtil.getString(this, "fr_exit_app"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IFUIMessager.dismiss();
                        doQuitApp();
                    }
                });
            }
        } else if (currentTabIndex == 2) {
            setTabSelection(0);
        }
    }
}
