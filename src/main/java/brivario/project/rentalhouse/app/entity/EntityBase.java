package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the entities shown in lists and trees: selection state and the tree-node fields
 * (nodeId 0 is a group row, other ids are child rows under it). None of these is a table column.
 * Serializable, so entities travel in Intents and in Parcel lists.
 */
public class EntityBase implements Serializable {

    private boolean checked;
    /**
     * Rows can be picked unless a caller disables them.
     */
    private boolean enable = true;
    private int nodeId;
    /**
     * Raw list: callers hang rows of their own type under a group and cast it back.
     */
    private List children = new ArrayList();
    private boolean expend;
    private boolean lastChild;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public boolean isLastChild() {
        return lastChild;
    }

    public void setLastChild(boolean lastChild) {
        this.lastChild = lastChild;
    }
}
