package com.fr.android.report;

import com.fr.android.app.IFLoginInfo;

import org.json.JSONObject;

/**
 * State of a content view that outlives the view itself: the entry answer, the page shown, the
 * parameter pane and the submit flags. A rebuilt view (for example after the phone turns) takes it
 * over instead of asking the server again.
 */
public class IFBaseViewCacheValue {

    private String entryId;
    private JSONObject pageJSON;
    private JSONObject contentJSON;
    private JSONObject showValueJSON2OffLine;
    private JSONObject paraJSON;
    private boolean hasParameterUI = false;
    private boolean hasSubmitButton = false;
    private boolean unloadCheck = true;

    public IFBaseViewCacheValue() {
    }

    public IFBaseViewCacheValue(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryId() {
        return entryId;
    }

    public JSONObject getPageJSON() {
        return pageJSON;
    }

    public void setPageJSON(JSONObject pageJSON) {
        this.pageJSON = pageJSON;
    }

    /**
     * Without an answer kept in memory, the content downloaded for offline use is read back.
     */
    public JSONObject getContentJSON() {
        if (contentJSON == null && entryId != null) {
            contentJSON = IFLoginInfo.getEntryInfoContentValue(entryId);
        }
        return contentJSON;
    }

    public void setContentJSON(JSONObject contentJSON) {
        this.contentJSON = contentJSON;
    }

    public JSONObject getShowValueJSON2OffLine() {
        return showValueJSON2OffLine;
    }

    public void setShowValueJSON2OffLine(JSONObject showValueJSON2OffLine) {
        this.showValueJSON2OffLine = showValueJSON2OffLine;
    }

    public JSONObject getParaJSON() {
        return paraJSON;
    }

    public void setParaJSON(JSONObject paraJSON) {
        this.paraJSON = paraJSON;
    }

    public boolean isHasParameterUI() {
        return hasParameterUI;
    }

    public void setHasParameterUI(boolean hasParameterUI) {
        this.hasParameterUI = hasParameterUI;
    }

    public boolean isHasSubmitButton() {
        return hasSubmitButton;
    }

    public void setHasSubmitButton(boolean hasSubmitButton) {
        this.hasSubmitButton = hasSubmitButton;
    }

    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    public void setUnloadCheck(boolean unloadCheck) {
        this.unloadCheck = unloadCheck;
    }
}
