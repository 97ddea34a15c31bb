/*
 * Shows customers for a batch rent change: name, house-room, old rent and new rent, each rent
 * formatted by AppUtils.doble2Str2. isCanEdit picks the new-rent colour, and checked rows show
 * right_line blinking with an alpha animation. The raw list given to the constructor is also kept
 * as customers for checkAll. Neither checkAll nor setCanEdit calls notifyDataSetChanged, so the
 * caller must refresh afterwards.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RentBatchChangeAdapter extends BaseQuickAdapter {

    private List<Customer> customers;
    /**
     * Defaults to false, so new-rent text uses the subtitle colour until setCanEdit(true) is
     * called.
     */
    private boolean isCanEdit ;

    /**
     * The list is raw, so each item must be a Customer to pass the cast in convert.
     */
    public RentBatchChangeAdapter(@Nullable  List data) {
        super(R.layout.item_rent_batch_change, data);
        customers = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        Customer customer = (Customer) item;
        helper.setText(R.id.tv_tenants_name,customer.getName());
        // room and room.house must be non-null, or this line throws.
        helper.setText(R.id.tv_tenants_room,customer.room.house.getHouseName()+"-"+ customer.room.getRoomName());
        helper.setText(R.id.tv_old_rent, AppUtils.doble2Str2(customer.getRent()));
        TextView tv_rent = helper.getView(R.id.tv_new_rent);
        tv_rent.setText(AppUtils.doble2Str2(customer.getNewRent()));
        if (isCanEdit){
            //选中且未完成修改时显示灰色，否则显示主色
            helper.setTextColor(R.id.tv_new_rent,CommonUtils.getColor((customer.isChecked()&& !customer.isChange)?R.color.GrayLight2:R.color.main_color));
        }else {
            helper.setTextColor(R.id.tv_new_rent,CommonUtils.getColor(R.color.text_item_subtitle_color));
        }
        helper.setVisible(R.id.right_line,customer.isChecked());
        //透明度渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
        // Opacity goes from 0.1 to 1.0 over 1000 ms, then jumps back and repeats with no end.
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);    //Animation.INFINITE无限循环
//        设置重复模式：Animation.RESTART 重新开始
        alphaAnimation.setRepeatMode(Animation.RESTART);

        helper.getView(R.id.right_line).setAnimation(alphaAnimation);
        // Only checked rows start the blink, while unchecked rows cancel it and also have
        // right_line hidden above.
        if (customer.isChecked()) {
            alphaAnimation.start();
        }else{
            alphaAnimation.cancel();
        }
    }

    public void setCanEdit(boolean canEdit){
        isCanEdit = canEdit;
    }

    //取消所有选择
    public void checkAll(){
        for(Customer customer:customers){
            customer.setChecked(false);
            customer.isChange = false;
        }
    }
}
