/*
 * Shows a static sample of a payment collection QR code with the header's right button hidden.
 * Tapping the left header area finishes the screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class QrCodeDemoActivity extends BaseActivity {
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_demo);
        context =this;
        initHead();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收款码示例");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }
    /**
     * Handles only the left header area; any other view id falls to default and does nothing.
     */
    View.OnClickListener  onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId=v.getId();
            switch (viewId){
                case R.id.ll_head_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
