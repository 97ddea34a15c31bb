/*
 * Stores photos for other records, linking each one through a foreignId and ordering them by
 * SortNo. saveOrUpdatePics and deletePicById take the caller's DbManager and let DbException
 * propagate. Both calls can therefore run inside the caller's transaction, for example deleting a
 * record's old photos and saving its new list. The other methods get their own DbManager, print
 * any DbException, and return a boolean, null or an empty list.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Picture;

/**
 * 照片数据库操作
 */
public class PictureDao {

    //获取照片集合
    public static List<Picture> getList() {
        List<Picture> lstItem = new ArrayList<Picture>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // false means ascending, so photos come back in SortNo order; if the query throws, the
            // empty list above is returned.
            lstItem = db.selector(Picture.class).orderBy("SortNo", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lstItem;
    }

    //查询对应id的照片
    public static List<Picture> getListById(String id) {
        List<Picture> lstItem = new ArrayList<Picture>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            lstItem = db.selector(Picture.class).where("foreignId", "=", id).orderBy("SortNo", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lstItem;
    }

    //保存
    public static boolean save(Picture item) {
        boolean tag = false;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            db.save(item);
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tag;
    }

    //删除
    public static boolean delete(Picture item) {
        boolean tag = false;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            db.delete(item);
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tag;
    }

    //图片数据处理
    public static void saveOrUpdatePics(DbManager db, List<Picture> list, String foreignId) throws DbException {
        if (list != null && list.size() > 0) {
            // Every call numbers the list from 0, so SortNo follows list order: three photos get
            // 0, 1 and 2.
            int orderNum = 0;
            for (Picture pic : list) {
                // A fresh random id is set on every call, so save always inserts new rows and
                // never updates existing ones.
                pic.setId(UUID.randomUUID().toString());//主键
                pic.setForeignId(foreignId);//外键,不同的信息，不同的外键
                pic.setSortNo(orderNum);
                db.save(pic);
                orderNum++;
            }
        }
    }

    //删除外键对应的照片
    public static void deletePicById(DbManager db, String oldForeignId) throws DbException {
        db.delete(Picture.class, WhereBuilder.b("foreignId", "=", oldForeignId));
    }

    //获取外键对应的第一张图片
    public static Picture getFirstPicByForeignId(String foreignId) {
        Picture firstItem = null;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            firstItem = db.selector(Picture.class)
                    .where("foreignId", "=", foreignId)
                    .orderBy("SortNo", false)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return firstItem;
    }
}
