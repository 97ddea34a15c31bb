/*
 * Lists the repeat options from RemindAddActivity.repeats and returns the chosen index to the
 * caller as selectIdx. The incoming selectIdx, 0 when absent, marks the current option in the
 * adapter, and tapping any row returns that position with RESULT_OK at once.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RemindRepeatSelectAdapter;

/**
 * 选择公共提醒重复方式页面
 *
 */
public class RemindRepeatSelectActivity extends BaseActivity {

    ListView lv_list;
    RemindRepeatSelectAdapter adapter = null;

    int selectIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_repeat_select);
        selectIdx = getIntent().getIntExtra("selectIdx", 0);
        initHead();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_shortcut);
        tv_head_left.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_notice_remind_repeat_type);
        // The finish button is hidden, so a row tap is the usual way to return a choice; its
        // handler below would return the incoming index unchanged.
        btn_head_right.setVisibility(View.GONE);
        btn_head_right.setText(R.string.head_title_finish);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

        lv_list = ((ListView) findViewById(R.id.list_customer));
        lv_list.setOnItemClickListener(onItemClickListener);
        adapter = new RemindRepeatSelectAdapter(RemindRepeatSelectActivity.this,
                RemindAddActivity.repeats, selectIdx);
        lv_list.setAdapter(adapter);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            adapter.setSelectIdx(position);
            Intent intent = new Intent();
            intent.putExtra("selectIdx", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_head_right:
                    Intent intent = new Intent();
                    intent.putExtra("selectIdx", selectIdx);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_head_left:
                    // Leaving by the back area sets no result, so the caller receives
                    // RESULT_CANCELED.
                    finish();
                    break;
            }
        }
    };
}
