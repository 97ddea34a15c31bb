/*
 * Maps a notice template's title, content and orderNum to columns of the T_NOTICETEMPLET table
 * through xUtils annotations, with getters and setters for title and content; the class extends
 * EntityStrBase.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Notice template.
 */
@Table(name = "T_NOTICETEMPLET")
public class NoticeTemplet extends EntityStrBase {

    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    /**
     * Stored as a long, unlike the int SortNo that Picture keeps beside its own long orderNum.
     */
    @Column(name = "orderNum")
    private long orderNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
