package brivario.project.rentalhouse.app.entity;

import java.util.List;

/**
 * System messages as the server sends them.
 */
public class ListNoticeBean {

    public List<NoticeBean> list;

    public List<NoticeBean> getList() {
        return list;
    }
}
