/*
 * A system message stored in T_NOTICEBEAN through xUtils annotations and gathered in
 * ListNoticeBean. Its fields are read-only, except for the public newsId.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * System message, kept in the find database.
 */
@Table(name = "T_NOTICEBEAN")
public class NoticeBean {

    /**
     * Primary key with no database generation, so it must be filled before the row is saved.
     */
    @Column(name = "newsId", isId = true, autoGen = false)
    public String newsId;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    /**
     * Both links are plain strings, and neither is checked here.
     */
    @Column(name = "imageURL")
    private String imageURL;
    @Column(name = "webURL")
    private String webURL;
    @Column(name = "publishDate")
    private String publishDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
