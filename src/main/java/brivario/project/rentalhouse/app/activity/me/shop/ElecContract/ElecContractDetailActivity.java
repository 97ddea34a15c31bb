/*
 * Shows the real-name details of the ElecContract passed in the intent's "contract" extra. Type 1
 * shows the company block, licence and entrust images, and labels the person as an agent. Any
 * other type shows personal details only. Tapping an image row opens it full screen, and a clear
 * button that appears only in debug builds calls ElecContractApi.signClear in the background.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

//查看实名信息

@ContentView(R.layout.activity_elec_contract_detail)
public class ElecContractDetailActivity extends BaseActivity {
    Context mContext=this;

    @ViewInject(R.id.tv_single_title)
    TextView tv_single_title;

    @ViewInject(R.id.tv_company_title)
    TextView tv_company_title;

    @ViewInject(R.id.tv_company_name)
    TextView tv_company_name;
    @ViewInject(R.id.tv_company_code)
    TextView tv_company_code;
    @ViewInject(R.id.tv_corporate_name)
    TextView tv_corporate_name;
    @ViewInject(R.id.iv_business_url)
    ImageView iv_business_url;

    @ViewInject(R.id.tv_real_name)
    TextView tv_real_name;
    @ViewInject(R.id.tv_identity_code)
    TextView tv_identity_code;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.iv_entrust_url)
    ImageView iv_entrust_url;

    @ViewInject(R.id.iv_sign)
    ImageView iv_sign;

    @ViewInject(R.id.ll_entrust)
    LinearLayout ll_entrust;

    @ViewInject(R.id.ll_business_url)
    LinearLayout ll_business_url;

    @ViewInject(R.id.cl_company)
    ConstraintLayout cl_company;
    @ViewInject(R.id.tv_clear)
    TextView tv_clear;

    ElecContract contract;
    /**
     * Holds the path the last tapped image row chose; actionPreviewImg reads it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The extra must be present, because initView reads contract without a null check and
        // would throw.
        contract=(ElecContract)getIntent().getSerializableExtra("contract");
        initHead();
        initView();
    }
    @Override
    public void initHead()
    {
        super.initHead();
        tv_head_middle.setText("实名信息");
    }
    private void initView() {
        // Type 1 shows the company views. Every other type hides them with GONE, so they take no
        // space.
        tv_company_title.setVisibility(contract.getType()==1?View.VISIBLE:View.GONE);
        cl_company.setVisibility(contract.getType()==1?View.VISIBLE:View.GONE);

        tv_company_name.setText(contract.getCompanyName());
        tv_company_code.setText(contract.getCompanyCode());
        tv_corporate_name.setText(contract.getCorporateName());

        ll_business_url.setVisibility(contract.getType()==1?View.VISIBLE:View.GONE);
        ShowImageUtils.showImageViewToCircle(mContext, contract.getSignUrl(),iv_business_url,0,10);

        tv_single_title.setText(contract.getType()==1?"代理人":"个人实名信息");

        tv_real_name.setText(contract.getRealName());
        tv_identity_code.setText(contract.getIdentityCode());
        tv_phone.setText(contract.getPhone());

        ll_entrust.setVisibility(contract.getType()==1?View.VISIBLE:View.GONE);

        ShowImageUtils.showImageViewToCircle(mContext, contract.getUrl1(),iv_entrust_url,0,10);

        // Skipping both the memory cache and the disk cache makes each display load the signature
        // anew, so a new image at the same URL is not served from cache.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(0)
                .placeholder(0)
                .centerCrop();

        Glide.with(mContext)
                .load(contract.getSignUrl())
                .apply(options)
                .into(iv_sign);

        // Config.isDebug decides whether the clear control can be reached at all.
        tv_clear.setVisibility(Config.isDebug?View.VISIBLE:View.GONE);

    }


    @Event({R.id.ll_head_left,R.id.ll_business_url,R.id.ll_entrust, R.id.tv_clear})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left://返回
                finish();
                break;
            case R.id.ll_business_url:
                // url is set before actionPreviewImg, which passes whatever the field holds at
                // that moment.
                url=contract.getSignUrl();
                actionPreviewImg();
                break;
            case R.id.ll_entrust:
                url=contract.getUrl1();
                actionPreviewImg();
                break;
            case R.id.tv_clear:
                // Runs on a new thread because it is a network call. Its result is ignored and
                // nothing is shown to the user.
                new Thread(() -> ElecContractApi.signClear()).start();
                break;
        }
    }
    /**
     * Opens ViewBigImageActivity with url as "singlePicPath", so callers must set url first.
     */
    private void actionPreviewImg() {
        Intent intent = new Intent(mContext, ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", url);
        startActivity(intent);
    }
}
