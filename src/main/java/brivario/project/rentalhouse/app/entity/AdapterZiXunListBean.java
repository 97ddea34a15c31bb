package brivario.project.rentalhouse.app.entity;

import java.util.List;

/**
 * News lists grouped for the find page.
 */
public class AdapterZiXunListBean {

    public List<ZiXunListBean> list;

    public List<ZiXunListBean> getList() {
        return list;
    }
}
