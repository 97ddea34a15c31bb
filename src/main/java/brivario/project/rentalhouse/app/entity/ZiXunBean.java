package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * News item of the find page, kept in the find database. The id is made locally; newsId is the
 * server's.
 */
@Table(name = "T_ZIXUN")
public class ZiXunBean {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "newsId")
    private int newsId;
    @Column(name = "title")
    private String title;
    @Column(name = "webURL")
    private String webURL;
    @Column(name = "publishDate")
    private String publishDate;

    public void setId(String id) {
        this.id = id;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
