/*
 * Adapts a TextView into a DialogInterface.OnClickListener. create wraps the view in a new
 * listener, and every button click passes that view, the dialog and the button index to
 * DialogUtils._lambda$showDataTimeDialog$7.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 实现了与textView绑定的接口
 */
final class ViewClickListener implements DialogInterface.OnClickListener {
    /**
     * 所要显示的view
     */
    private final TextView view;

    /**
     * @param view 传递进来需要激活的textView
     */
    private ViewClickListener(TextView view) {
        // Each listener is bound to a single TextView for its lifetime, and create builds a new
        // instance on every call rather than sharing one.
        this.view = view;
    }

    private static DialogInterface.OnClickListener createListener(TextView view) {
        return new ViewClickListener(view);
    }

    /**
     * 绑定函数
     *
     * @param view 绑定的view
     * @return 返回监听
     */
    public static DialogInterface.OnClickListener create(TextView view) {
        return new ViewClickListener(view);
    }

    /**
     * 实现了与onClick绑定的函数
     *
     * @param dialog 绑定的dialog
     * @param which  点击的按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogUtils._lambda$showDataTimeDialog$7(view, dialog, which);
    }
}
