/*
 * A LinearLayout base for bill popup panels that passes clicks from any view registered with it to
 * one ViewClickListener as that view's id; subclasses build their content by overriding initView.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class BillBasePopView extends LinearLayout implements View.OnClickListener{

    private Context context;

    /**
     * Only this constructor calls initView, so the attribute constructor builds no content.
     * Because initView runs inside super(), subclass fields it assigns must have no initializer,
     * or the initializer would overwrite them.
     */
    public BillBasePopView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public BillBasePopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Context context){

    }

    @Override
    public void onClick(View v) {
        if(viewClickListener != null) {
            viewClickListener.viewClick(v.getId());
        }
    }

    ViewClickListener viewClickListener;
    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void addViewClickListener(ViewClickListener listener){
        viewClickListener = listener;
    }

    public interface ViewClickListener {
        void viewClick(int viewId);
    }
}
