/*
 * Models one catalogue entry (folder, report, form or link) as a tree: each node holds its server
 * fields, its raw JSON and its direct children. It crosses activity boundaries as a Parcelable
 * that writes the whole subtree. Equality and hash use only id, so nodes built separately from the
 * catalogue tree and from the favourites list match in IFLocalHistory lookups. getAllChildNodes
 * and addAllChildsToList walk the tree to flatten it for search and for second-level grouping.
 * setFavorite sends the add or remove command to the current server and, on success, updates the
 * local favourites and the toolbar icon and broadcasts FOLDER_CHANGE.
 */
package com.fr.android.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.report.IFReportToolbar;
import com.fr.android.stable.IFBroadConstants;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录树的节点: 文件夹, 报表, 表单, 链接等
 * 两个节点的id相同即为同一节点(根目录树与收藏列表分别构造的节点要能互相找到)
 */
public class IFEntryNode implements Parcelable {

    /**
     * 在pad右侧显示
     */
    public static final int POSITION_RIGHT = 1;
    /**
     * 作为主页显示
     */
    public static final int POSITION_HOME = 2;

    /**
     * 节点类型, 与IFNodeType的值相同: 文件夹, 链接, 未知
     */
    private static final int TYPE_DIR = 0;
    /**
     * Only the folder and link types are named here; any other type value arrives through setType.
     */
    private static final int TYPE_URL = 3;
    private static final int TYPE_NULL = -1;

    private String id = "";
    private String text = "";
    private String mobileCoverId = "";
    /**
     * TYPE_NULL marks a node whose type was never set.
     */
    private int type = TYPE_NULL;
    private String url = "";
    private IFReportShowType showType = IFReportShowType.VIEW;
    /**
     * Defaults to 0, which is neither POSITION_RIGHT nor POSITION_HOME.
     */
    private int positionType;
    /**
     * 0 means no favourite id is known; findFavoriteId then looks it up.
     */
    private int favoriteid;
    private String nodeJSON = "";
    private List<IFEntryNode> childNodes = new ArrayList<IFEntryNode>();

    public IFEntryNode() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected IFEntryNode(Parcel in) {
        id = in.readString();
        text = in.readString();
        mobileCoverId = in.readString();
        type = in.readInt();
        url = in.readString();
        showType = IFReportShowType.parse(in.readInt());
        positionType = in.readInt();
        favoriteid = in.readInt();
        nodeJSON = in.readString();
        // Children are rebuilt recursively through CREATOR; a null list becomes an empty one, so
        // getChildNodes never returns null.
        childNodes = in.createTypedArrayList(CREATOR);
        if (childNodes == null) {
            childNodes = new ArrayList<IFEntryNode>();
        }
    }

    public static final Creator<IFEntryNode> CREATOR = new Creator<IFEntryNode>() {
        @Override
        public IFEntryNode createFromParcel(Parcel in) {
            return new IFEntryNode(in);
        }

        @Override
        public IFEntryNode[] newArray(int size) {
            return new IFEntryNode[size];
        }
    };

    /**
     * OEM自定义的节点, 显示在pad的右侧
     */
    public static IFEntryNode createCustomNodeToShowRight(String name, String description, String imageId) {
        IFEntryNode node = new IFEntryNode();
        // The name doubles as id, so two custom nodes with the same name are equal.
        node.setId(name);
        node.setText(name);
        node.setMobileCoverId(imageId);
        node.setType(TYPE_URL);
        node.setPositionType(POSITION_RIGHT);
        try {
            JSONObject json = new JSONObject();
            json.put("text", name);
            json.put("description", description);
            json.put("mobileCoverId", imageId);
            // If building the JSON fails, the node is still returned and nodeJSON stays empty.
            node.setNodeJSON(json.toString());
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return node;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMobileCoverId() {
        return mobileCoverId;
    }

    public void setMobileCoverId(String mobileCoverId) {
        this.mobileCoverId = mobileCoverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IFReportShowType getShowType() {
        return showType;
    }

    public void setShowType(IFReportShowType showType) {
        // A null show type falls back to VIEW.
        this.showType = showType == null ? IFReportShowType.VIEW : showType;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public int getFavoriteid() {
        return favoriteid;
    }

    public void setFavoriteid(int favoriteid) {
        this.favoriteid = favoriteid;
    }

    public String getNodeJSON() {
        return nodeJSON;
    }

    public void setNodeJSON(String nodeJSON) {
        this.nodeJSON = nodeJSON;
    }

    /**
     * 直接子节点, 不会为null
     */
    public List<IFEntryNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<IFEntryNode> childNodes) {
        // A null list is replaced by an empty one so the tree walks never meet null children.
        this.childNodes = childNodes == null ? new ArrayList<IFEntryNode>() : childNodes;
    }

    public boolean isFolder() {
        return type == TYPE_DIR;
    }

    /**
     * node下面所有的非文件夹节点(递归); node本身不是文件夹时就是它自己, 作为搜索的范围
     */
    public List<IFEntryNode> getAllChildNodes(IFEntryNode node) {
        List<IFEntryNode> result = new ArrayList<IFEntryNode>();
        if (node == null) {
            return result;
        }
        // Works on the given node, not on this one. A non-folder with no children is a leaf and
        // counts itself; a non-folder with children is walked like a folder and does not count
        // itself. For example, a folder holding report A and an empty folder B returns [A],
        // because B adds nothing.
        if (!node.isFolder() && node.getChildNodes().isEmpty()) {
            result.add(node);
            return result;
        }
        for (IFEntryNode child : node.getChildNodes()) {
            result.addAll(getAllChildNodes(child));
        }
        return result;
    }

    /**
     * 二级目录的分组: 本节点下的非文件夹节点为一组, 每个子文件夹再各为一组
     * 每组 {"secondTitle": 文件夹名, "secondData": List<IFEntryNode>}
     */
    public void addAllChildsToList(List<Map<String, Object>> folderData) {
        if (folderData == null) {
            return;
        }
        // Splitting first keeps this node's leaves in one group placed before the groups of any
        // subfolder.
        List<IFEntryNode> leafList = new ArrayList<IFEntryNode>();
        List<IFEntryNode> folderList = new ArrayList<IFEntryNode>();
        for (IFEntryNode child : childNodes) {
            if (child.isFolder()) {
                folderList.add(child);
            } else {
                leafList.add(child);
            }
        }
        // A node with no direct leaves adds no group of its own, but its subfolders still do. For
        // example, a root holding folder X (leaves a and b) and folder Y (empty) yields one group
        // titled X; groups follow depth-first order.
        if (!leafList.isEmpty()) {
            Map<String, Object> group = new HashMap<String, Object>();
            group.put("secondTitle", text);
            group.put("secondData", leafList);
            folderData.add(group);
        }
        for (IFEntryNode folder : folderList) {
            folder.addAllChildsToList(folderData);
        }
    }

    /**
     * 收藏或取消收藏: 通知服务器, 更新本地收藏列表和工具栏的收藏图标
     */
    public void setFavorite(final boolean favorite, final Context context, final IFReportToolbar toolbar) throws IOException {
        Map<String, String> para = new HashMap<String, String>();
        String cmd;
        if (favorite) {
            cmd = "module_addfavorite";
            para.put("id", id);
        } else {
            cmd = "module_removefavorite";
            // The remove command takes the favourite id, not the node id; if none is found, 0 is
            // sent.
            para.put("ids", String.valueOf(findFavoriteId()));
        }
        IFNetworkHelper.getStringData(IFBaseFSConfig.getCurrentUrl(), "fs_main", cmd, para, new Callback<String>() {
            @Override
            public void load(String data) {
                JSONObject answer = parseAnswer(data);
                // A JSON answer fails only with success false; a missing success key counts as
                // success, and a non-JSON answer is accepted too.
                if (answer != null && !answer.optBoolean("success", true)) {
                    loadFail();
                    return;
                }
                if (favorite) {
                    // With a JSON answer the id comes from its "id" field, 0 when that is absent;
                    // a bare number answer such as "42" gives 42, and any other text gives 0.
                    favoriteid = answer == null ? parseFavoriteId(data) : answer.optInt("id");
                    IFLocalHistory.addFavourite(IFEntryNode.this);
                } else {
                    IFLocalHistory.removeFavourite(IFEntryNode.this);
                }
                if (toolbar != null && context != null) {
                    // The icon shows the new state: the pressed like icon after adding, the plain
                    // collect icon after removing.
                    toolbar.setCollectIcon(IFResourceUtil.getDrawableId(context, favorite ? "icon_like_press" : "fr_report_toolbar_collect"));
                }
                IFBroadCastManager.sendBroadCast(context, IFBroadConstants.FOLDER_CHANGE);
            }

            @Override
            public void loadFail() {
                IFLogger.error("Error in change favorite of " + text);
            }
        });
    }

    /**
     * 从根目录树打开的节点没有收藏id, 到收藏列表中按id找
     */
    private int findFavoriteId() {
        // A known id is used directly; otherwise the local favourites are searched with equals,
        // which compares ids only.
        if (favoriteid != 0) {
            return favoriteid;
        }
        for (IFEntryNode favourite : IFLocalHistory.getFavourite()) {
            if (equals(favourite)) {
                return favourite.getFavoriteid();
            }
        }
        // Still 0 when the node is not among the favourites.
        return favoriteid;
    }

    /**
     * 服务器的回答 {success, id}, 不是JSON时为null
     */
    private static JSONObject parseAnswer(String data) {
        if (IFStringUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 回答只有收藏id时
     */
    private static int parseFavoriteId(String data) {
        try {
            // Whitespace is trimmed, so " 42\n" parses to 42; null or non-numeric text gives 0.
            return Integer.parseInt(data == null ? "" : data.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IFEntryNode)) {
            return false;
        }
        String otherId = ((IFEntryNode) o).id;
        // Two nodes with null ids are equal, in line with hashCode giving 0 for null.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(mobileCoverId);
        dest.writeInt(type);
        dest.writeString(url);
        // A null show type is written as VIEW so the reader always gets a valid value to parse.
        dest.writeInt(showType == null ? IFReportShowType.VIEW.toInt() : showType.toInt());
        dest.writeInt(positionType);
        dest.writeInt(favoriteid);
        dest.writeString(nodeJSON);
        // Writes the whole subtree recursively, so parcelling a root carries every descendant.
        dest.writeTypedList(childNodes);
    }

    @Override
    public String toString() {
        // The display text, so a node shown through its string form appears under its name.
        return text;
    }
}
