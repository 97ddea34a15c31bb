/*
 * Stores one owner photo as an xUtils database row and converts it to and from the shared Picture
 * type. toPicture and toPictureList carry the owner id, URL and sort order out.
 * pictureToOwnerImage brings only the URL and sort order back, so its ownerId stays 0 until the
 * caller sets it.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 业主照片
 */
@Table(name = "T_OwnerImage")
public class OwnerImage extends EntityIntegerBase {

    @Column(name = "OwnerId")
    private int ownerId;

    @Column(name = "ImageUrl")
    private String imageUrl;

    @Column(name = "SortNo")
    private int sortNo;

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String web_url) {
        this.imageUrl = web_url;
    }

    public Picture toPicture() {
        Picture picture = new Picture();
        picture.setSortNo(sortNo);
        picture.setWxutUrl(imageUrl);
        // Picture keys the owner by a string foreign id, so the int is concatenated to text; for
        // example, 12 becomes "12".
        picture.setForeignId(ownerId + "");
        return picture;
    }

    public static OwnerImage pictureToOwnerImage(Picture picture){
        OwnerImage ownerImage = new OwnerImage();
        ownerImage.setImageUrl(picture.getWxutUrl());
        ownerImage.setSortNo(picture.getSortNo());
        return ownerImage;
    }

    public static List<Picture> toPictureList(List<OwnerImage> ownerImageList) {
        List<Picture> pictureList = new ArrayList<>();
        // Null or empty input yields a new empty list, never null, and list order is kept in the
        // output.
        if (ownerImageList == null || ownerImageList.size() == 0)
            return pictureList;
        for (OwnerImage ownerImage : ownerImageList) {
            pictureList.add(ownerImage.toPicture());
        }
        return pictureList;
    }
}
