/*
 * Hosts a PeopleAddFragment where a housemate's identity is entered, and returns that identity to
 * the calling screen. onCreate reads an optional Identity extra, and initView passes it to the
 * fragment as an argument along with a title. When the header's right button is pressed, the
 * fragment is asked to validate. If it passes, the fragment's Identity goes into the result Intent
 * under "identity" with RESULT_OK. Activity results are forwarded to the fragment, and every
 * finish hides the soft keyboard first.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.fragment.house.PeopleAddFragment;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_housemate_add)
public class HousemateAddActivity extends BaseFragmentActivity {
 
    private Context context;
    private PeopleAddFragment peopleAddFragment;
    @ViewInject(R.id.fl_content)
    FrameLayout fl_content;
    private Identity identity;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Binds the fl_content field and the @Event click handler, so this must run before
        // finish() or the click handler can use them.
        x.view().inject(this);
        // May be null if the caller sent no identity; it is passed on to the fragment unchanged
        // either way.
        identity=(Identity) getIntent().getSerializableExtra("identity");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_housemate_add);
        btn_head_right.setText(R.string.head_title_finish);
    }
 
    private void initView() {
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        peopleAddFragment = new PeopleAddFragment();
        Bundle bundle=new Bundle();
        bundle.putString("title","同住人");
        bundle.putSerializable("identity", identity);
        peopleAddFragment.setArguments(bundle);
        // replace keeps only this fragment in the container, and the field keeps the same instance
        // that markSure and onActivityResult call into.
        ft.replace(R.id.fl_content,peopleAddFragment);
        ft.commit();
    }
 
    @Event({R.id.ll_head_left,R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                markSure();
                break;
            default:
                break;
        }
    }

    /**
     * 确定
     */
    private void markSure() {
        // Invalid input keeps the screen open, and no result is set.
        if(!peopleAddFragment.validate()){
            return;
        }
        identity=peopleAddFragment.getIdentity();
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("identity",identity);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
 
    /**
     * 调用子Fragment回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends every result on to the fragment created in initView, so results for activities it
        // started reach it.
        peopleAddFragment.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 返回事件
     */
    @Override
    public void finish() {
        // Hides the keyboard, with the content container as the anchor view, before closing; the
        // back and confirm paths both come through here.
        Tools.hideInput(context,fl_content);
        super.finish();
    }
}
