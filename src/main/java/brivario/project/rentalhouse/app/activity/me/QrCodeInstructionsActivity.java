/*
 * Shows the QR code instructions page and hides the header's right button. One listener handles
 * two taps: the left header area finishes the screen, and tv_check_demo opens QrCodeDemoActivity
 * on top of it.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class QrCodeInstructionsActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the launch context for the demo screen.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_instructions);
        context =this;
        initHead();
        // The listener field is already set by this point, because field initialisers run before
        // onCreate.
        findViewById(R.id.tv_check_demo).setOnClickListener(onClickListener);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("说明");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }
    View.OnClickListener  onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId=v.getId();
            switch (viewId){
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_check_demo:
                    startActivity(new Intent(context, QrCodeDemoActivity.class));
                    break;
            }
        }
    };
}
