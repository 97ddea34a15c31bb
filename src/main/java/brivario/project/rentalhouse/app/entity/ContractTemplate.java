/*
 * Holds one contract clause entry parsed from JSON by objectFromData, plus an isCheck flag for
 * selection in a list. It is Serializable, so it can be passed whole between components.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class ContractTemplate implements Serializable {

    private int ItemId;
    private String Usage;//合同场景
    private String Item;//条目内容
    private int DelStatus;//删除状态
    private int IsSystem;//是否系统条目
    private boolean isCheck;//是否选中


    public static ContractTemplate objectFromData(String str) {

        // Gson's default naming matches JSON keys to field names exactly, so the keys must be
        // ItemId, Usage, Item, DelStatus, IsSystem and isCheck as written. A missing key leaves
        // its field at the Java default.
        return new Gson().fromJson(str, ContractTemplate.class);
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }

    public String getUsage() {
        return Usage;
    }

    public void setUsage(String Usage) {
        this.Usage = Usage;
    }

    public String getItem() {
        return Item;
    }

    public void setItem(String Item) {
        this.Item = Item;
    }

    public int getDelStatus() {
        return DelStatus;
    }

    public void setDelStatus(int DelStatus) {
        this.DelStatus = DelStatus;
    }

    public void setIsSystem(int IsSystem) {
        this.IsSystem = IsSystem;
    }

    public int getIsSystem() {
        return IsSystem;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
