/*
 * Binds each Identity to a row with name, phone and identity code, and routes taps on the row's
 * content area to the adapter's child click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Identity;

public class HousematesAdapter extends BaseQuickAdapter<Identity, BaseViewHolder> {
    public HousematesAdapter( int layoutResId, @Nullable List<Identity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Identity item) {
        // setGone's flag means visible, so the delete icon is always hidden here and the code
        // field appears only when the identity code is non-empty.
        helper.setGone(R.id.iv_del,false);
        helper.setGone(R.id.tv_code,!TextUtils.isEmpty(item.getIdentityCode()));
        helper.setText(R.id.tv_name,item.getName());
        helper.setText(R.id.tv_phone,item.getTel());
        helper.setText(R.id.tv_code,item.getIdentityCode());
        helper.addOnClickListener(R.id.cl_content);
    }
}
