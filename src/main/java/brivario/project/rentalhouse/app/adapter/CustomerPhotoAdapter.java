/*
 * Feeds a three-column photo grid whose square cell size is computed from the screen width in the
 * constructor. In normal mode each cell shows its upload state as an overlay. In delete mode it
 * shows a check mark instead, read from checkedArray and counted in checkNum. Every change to the
 * list rebuilds checkedArray, which clears the selection. Callers toggle cells with setChecked and
 * collect the chosen pictures with getCheckPicture.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class CustomerPhotoAdapter extends BaseAdapter {

    private Context mContext = null;
    List<Picture> list = null;

    /**
     * Static, so constructing another adapter changes the cell size used by every live instance.
     */
    public static int width;
    public static int height;

    boolean deleteModel = false;
    int checkNum = 0;

    private boolean[] checkedArray;

    public CustomerPhotoAdapter(Context mContext, List<Picture> list) {
        this.mContext = mContext;
        this.list = list;
        // A 1080-pixel-wide screen gives 360 by 360 cells.
        width = Config.getScreenWidth() / 3;
        height = width;
        // For a null or empty list checkedArray stays null until setDeleteModel, addPicture or
        // removePicture rebuilds it.
        if (list != null && list.size() > 0) {
            checkedArray = new boolean[list.size()];
        }
    }

    /**
     * 拍照适配器，图片预览，排除指定间距
     */
    public CustomerPhotoAdapter(Context mContext, List<Picture> list, int leaveHeight) {
        this.mContext = mContext;
        this.list = list;
        // The reserved space is subtracted before dividing, so 1080 minus 30 gives 350-pixel
        // cells.
        width = (Config.getScreenWidth() - leaveHeight) / 3;
        height = width;
        if (list != null && list.size() > 0) {
            checkedArray = new boolean[list.size()];
        }
    }

    @Override
    public int getCount() {
        if (null == list) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == list) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // Size and layout params are applied only when a cell is first inflated; recycled cells
        // keep the size they were given then.
        if (null == view) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_customer_photo, null);
            holder = new ViewHolder();
            holder.iv_photo_select = (ImageView) view.findViewById(R.id.iv_photo_select);
            holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            holder.tv_progress_text = (TextView) view.findViewById(R.id.tv_progress_text);
            holder.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(width, height);
            holder.iv_photo.setLayoutParams(photoParams);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.picture = list.get(position);

        // A local path is preferred; the wxutUrl field is used only when the path is empty.
        String url = StringUtils.isEmpty(holder.picture.getPath()) ? holder.picture.getWxutUrl() : holder.picture.getPath();
        ImageUtils.setNormalGlideImage(mContext, url, holder.iv_photo, R.drawable.ic_pic_add_def);

        if (deleteModel) {
            holder.iv_photo_select.setVisibility(View.VISIBLE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.tv_progress_text.setVisibility(View.GONE);
            // Needs checkedArray to match the list size, which holds because every list change
            // rebuilds it.
            if (checkedArray[position]) {
                holder.iv_photo_select.setImageResource(R.drawable.select_icon);
            } else {
                holder.iv_photo_select.setImageResource(R.drawable.unselect_icon);
            }
        } else {
            holder.iv_photo_select.setVisibility(View.GONE);

            // Upload status 0 is idle, 1 uploading, 2 failed and 3 waiting. Any other value leaves
            // the overlays as the recycled cell had them.
            if (holder.picture.upLoadStatus == 0) {
                holder.tv_progress.setVisibility(View.GONE);
                holder.tv_progress_text.setVisibility(View.GONE);
            } else if (holder.picture.upLoadStatus == 1) {
                holder.tv_progress.setVisibility(View.VISIBLE);
                holder.tv_progress_text.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tv_progress.getLayoutParams();
                // Multiplying before dividing keeps integer precision: a 360-pixel cell at 25
                // percent gives a 90-pixel bar anchored to the bottom.
                layoutParams.height = (height) * (holder.picture.progress) / 100;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                holder.tv_progress.setLayoutParams(layoutParams);
                holder.tv_progress_text.setText("当前进度" + holder.picture.progress + "%");
            } else if (holder.picture.upLoadStatus == 2) {
                holder.tv_progress.setVisibility(View.GONE);
                holder.tv_progress_text.setVisibility(View.VISIBLE);
                holder.tv_progress_text.setText("上传失败\n点击重新上传");
            } else if (holder.picture.upLoadStatus == 3) {
                holder.tv_progress.setVisibility(View.GONE);
                holder.tv_progress_text.setVisibility(View.VISIBLE);
                holder.tv_progress_text.setText("等待上传");
            }
        }
        return view;
    }


    public void setDeleteModel(boolean model) {
        // Every switch of mode starts with nothing selected. A null list throws
        // NullPointerException here.
        checkedArray = new boolean[list.size()];
        this.deleteModel = model;
        checkNum = 0;
        this.notifyDataSetChanged();
    }


    /**
     * 增加单条图片，图片显示在第一个位置
     */
    public void addPicture(Picture picture) {
        // Inserts at the front and clears the selection but does not refresh the view, so the
        // caller must call notifyDataSetChanged.
        this.list.add(0, picture);
        checkedArray = new boolean[list.size()];
    }

    /**
     * 增加多条图片，图片显示在第一个位置
     */
    public void addPicture(List<Picture> waitImageList) {
        if (null == waitImageList) {
            return;
        }
        this.list.addAll(0, waitImageList);
        checkedArray = new boolean[list.size()];
    }

    /**
     * 删除指定的图片
     */
    public void removePicture(List<Picture> selectDeleteImageList) {
        if (null == selectDeleteImageList) {
            return;
        }
        // Removal matches by equals, and the selection is cleared afterwards because positions
        // have shifted.
        this.list.removeAll(selectDeleteImageList);
        checkedArray = new boolean[list.size()];
        checkNum = 0;
        this.notifyDataSetChanged();
    }

    /**
     * 返回选中个数
     */
    public int getCheckNum() {
        return checkNum;
    }

    /**
     * 设置选中
     */
    public void setChecked(boolean isChecked, int position) {
        // checkNum counts calls rather than reading the array, so marking the same position
        // checked twice counts it twice.
        checkedArray[position] = isChecked;
        if (isChecked) {
            checkNum++;
        } else {
            checkNum--;
        }
    }


    public boolean getChecked(int position) {
        return checkedArray[position];
    }

    /**
     * 返回选中的图片列表
     */
    public List<Picture> getCheckPicture() {
        // Walks the flags in list order, so the result keeps the grid's order.
        List<Picture> selectImage = new ArrayList<>();
        for (int i = 0; i < checkedArray.length; i++) {
            if (checkedArray[i]) {
                selectImage.add(list.get(i));
            }
        }
        return selectImage;
    }

    /**
     * Static and public so other classes can read the bound picture from a cell's tag.
     */
    public static class ViewHolder {
        public Picture picture;
        public ImageView iv_photo_select = null;
        public ImageView iv_photo = null;
        public TextView tv_progress_text = null;
        public TextView tv_progress = null;
    }
}
