/*
 * Shows a read-only view of a housemate's Identity passed in the "identity" extra: name, phone, ID
 * number and both card photos, loaded through ShowImageUtils with placeholder drawables. Tapping
 * either photo sets isFront and opens ViewBigImageActivity with that side's URL. The header's
 * right button is hidden because nothing here can be edited.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

/**
 * 同居人信息页
 */
@ContentView(R.layout.activity_housemate_detail)
public class HousemateDetailActivity extends BaseFragmentActivity {

	private Context context;
	private Identity identity;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.iv_card_front)
	private ImageView iv_card_front;//正面照
	@ViewInject(R.id.iv_card_behind)
	private ImageView iv_card_behind;//反面照
	private boolean isFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		x.view().inject(this);
		// This extra is required, because initData uses it directly without a check.
		identity=(Identity) getIntent().getSerializableExtra("identity");
		initHead();
		initData();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText(R.string.text_housemate_detail);
		btn_head_right.setVisibility(View.GONE);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_name.setText(identity.getName());
		tv_phone.setText(identity.getTel());
		tv_code.setText(identity.getIdentityCode());
		// Each side has its own placeholder drawable; lockIdentityImage reads the same identity
		// URLs again when a photo is tapped.
		ShowImageUtils.showImageViewToCircle(context,identity.getFrontImgUrl(), iv_card_front, R.drawable.ic_card_front,10);
		ShowImageUtils.showImageViewToCircle(context,identity.getBehindImgUrl(), iv_card_behind, R.drawable.ic_card_behind,10);

	}

	@Event({R.id.ll_head_left,R.id.iv_card_front,R.id.iv_card_behind})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.iv_card_front:
				// isFront tells lockIdentityImage which side was tapped, since that method takes
				// no parameter.
				isFront=true;
				lockIdentityImage();
				break;
			case R.id.iv_card_behind:
				isFront=false;
				lockIdentityImage();
				break;
			default:
				break;
		}
	}

	/**
	 * 查看身份证照片
	 */
	private void lockIdentityImage() {
		String path = "";
		if (isFront) {
			path = identity.getFrontImgUrl();
		} else {
			path = identity.getBehindImgUrl();
		}
		// A side with no image URL does nothing when tapped, instead of opening the viewer with an
		// empty path.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(context, ViewBigImageActivity.class);
		// The chosen side's URL is passed as a single image under the singlePicPath key.
		intent.putExtra("singlePicPath", path);
		startActivity(intent);
	}
}
