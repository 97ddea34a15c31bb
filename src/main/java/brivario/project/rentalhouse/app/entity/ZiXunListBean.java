/*
 * Plain holder of a list of news items; the same list is exposed both as a public field and
 * through getList and setList.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * News items of one day.
 */
public class ZiXunListBean {

    public ArrayList<ZiXunBean> list;

    public ArrayList<ZiXunBean> getList() {
        return list;
    }

    public void setList(ArrayList<ZiXunBean> list) {
        this.list = list;
    }
}
