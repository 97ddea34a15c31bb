/*
 * Bottom action bar for an account book screen. It inflates four text buttons and forwards every
 * tap to one registered listener as the tapped view's id. The host restyles the bar for a given
 * AccountBook through showOperation, which should be called again whenever the book changes.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Acts as the shared click listener for its own buttons, so a single onClick can dispatch by id.
 */
public class AbookBottomView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView tv_print;
    private TextView tv_send;
    private TextView tv_more;
    private TextView tv_toaccount;
    /**
     * Single listener: a later addBottomClickListener call replaces it, and while it is null taps
     * are ignored.
     */
    BottomClickListener bottomClickLisenter;

    public AbookBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AbookBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Attaching the layout to this view makes the buttons its children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_abook_bottom, this, true);
        tv_print = findViewById(R.id.tv_print);
        tv_send = findViewById(R.id.tv_send);
        tv_more = findViewById(R.id.tv_more);
        tv_toaccount = findViewById(R.id.tv_toaccount);
        tv_print.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_toaccount.setOnClickListener(this);
    }

    public void showOperation(AccountBook accountBook){
        // A toAccount value of 0 shows the to-account button and gives print a plain white
        // background. Any other value hides the button and switches print to the to-account
        // selector.
        tv_toaccount.setVisibility(accountBook.getToAccount()==0?VISIBLE:GONE);
        tv_print.setBackground(CommonUtils.getDrawable(accountBook.getToAccount()==0?R.color.white_color:R.drawable.bill_operation_bg_toacount_selector));
        tv_print.setTextColor(CommonUtils.getColor(accountBook.getToAccount()==0?R.drawable.bill_operation_text_selector:R.drawable.bill_operation_text_toaccount_selector));
        // Only a non-zero type relabels the button as payable; type 0 keeps whatever label the
        // layout or an earlier call set.
        if(accountBook.getType()!=0){
            tv_toaccount.setText(R.string.text_payable_btn);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (bottomClickLisenter != null) {
            // The id is one of the four button ids wired in initView, so the host switches on
            // those R.id values.
            bottomClickLisenter.bottomClick(view.getId());
        }
    }

    //添加点击事件
    public void addBottomClickListener(BottomClickListener bottomClickLisenter) {
        this.bottomClickLisenter = bottomClickLisenter;
    }

    //按钮点击事件监听
    public interface BottomClickListener {
        void bottomClick(int viewId);
    }
}
