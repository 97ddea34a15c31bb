package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

/**
 * Base of the app's BasePopupWindow panels. Subclasses set their content and register this as
 * click listener of their buttons; every click passes the view id to the one ViewClickListener.
 * Dismissing is left to the listener.
 */
public class BasePopViewCustom extends BasePopupWindow implements View.OnClickListener {

    ViewClickListener viewClickListener;

    public BasePopViewCustom(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (viewClickListener != null) {
            viewClickListener.viewClick(v.getId());
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public void addViewClickListener(ViewClickListener listener) {
        viewClickListener = listener;
    }

    public interface ViewClickListener {
        void viewClick(int viewId);
    }
}
