/*
 * Forwards a BaseQuickAdapter item click to DialogUtils._lambda$showListSelect$24, with a text
 * view, a raw List, a callback and a MaterialDialog captured at creation. The adapter, the clicked
 * view and the position follow the captured values.
 */
package brivario.project.rentalhouse.app.utils;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class DialogUtils$$Lambda$25 implements BaseQuickAdapter.OnItemClickListener {
    private final TextView arg$1;
    /**
     * This is a raw List, so the element type is not checked here.
     */
    private final List arg$2;
    private final DialogUtils.CallBack arg$3;
    private final MaterialDialog arg$4;

    /**
     * Capturing the MaterialDialog gives the handler access to that dialog from an item click,
     * whose listener signature supplies no dialog argument.
     */
    private DialogUtils$$Lambda$25(TextView textView, List list, DialogUtils.CallBack callBack, MaterialDialog materialDialog) {
        this.arg$1 = textView;
        this.arg$2 = list;
        this.arg$3 = callBack;
        this.arg$4 = materialDialog;
    }

    private static BaseQuickAdapter.OnItemClickListener get$Lambda(TextView textView, List list, DialogUtils.CallBack callBack, MaterialDialog materialDialog) {
        return new DialogUtils$$Lambda$25(textView, list, callBack, materialDialog);
    }

    public static BaseQuickAdapter.OnItemClickListener lambdaFactory$(TextView textView, List list, DialogUtils.CallBack callBack, MaterialDialog materialDialog) {
        return new DialogUtils$$Lambda$25(textView, list, callBack, materialDialog);
    }

    @Override
    @LambdaForm$Hidden
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        DialogUtils._lambda$showListSelect$24(this.arg$1, this.arg$2, this.arg$3, this.arg$4, baseQuickAdapter, view, position);
    }
}
