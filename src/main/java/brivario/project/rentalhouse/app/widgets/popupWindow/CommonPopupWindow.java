/*
 * Wraps PopupWindow so a popup can dim the activity behind it. The Builder collects the content
 * view, size, dim level, outside-touch behaviour and animation, and create applies them to a new
 * window. The show methods set the activity window's alpha to that level after showing, and
 * dismiss resets it to 1, so every show needs a matching dismiss or the screen stays dimmed.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow around a given view, configured through its Builder. A background level below 1
 * dims the activity while the popup shows; dismissing restores it.
 */
public class CommonPopupWindow extends PopupWindow {

    private final Context context;
    /**
     * 1 means no dimming; copied from the Builder in create.
     */
    private float backGroundLevel = 1f;

    private CommonPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    private void setWindowAlpha(float alpha) {
        // Dimming needs the activity's own window; with any other Context the screen is left as it
        // is.
        if (!(context instanceof Activity)) return;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimmed only after the popup is actually shown.
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Always returns to full opacity, not to whatever alpha the window had before the popup.
        setWindowAlpha(1f);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backGroundLevel = 1f;
        private boolean outsideTouchable = true;
        /**
         * -1 means keep PopupWindow's default animation; create calls setAnimationStyle only for
         * other values.
         */
        private int animationStyle = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Alpha of the activity behind the popup, 0 (black) to 1 (not dimmed). */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        /** Whether a touch outside the popup dismisses it (true by default). */
        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow window = new CommonPopupWindow(context);
            // create expects setView to have been called first.
            window.setContentView(view);
            window.setWidth(width);
            window.setHeight(height);
            window.backGroundLevel = backGroundLevel;
            // A fully transparent background drawable adds no colour, but PopupWindow needs one
            // for outside touches to dismiss it on older platform versions.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Focus is tied to the same flag, so a popup that ignores outside touches also does
            // not take focus, and Back then goes to the activity.
            window.setFocusable(outsideTouchable);
            window.setOutsideTouchable(outsideTouchable);
            if (animationStyle != -1) window.setAnimationStyle(animationStyle);
            return window;
        }
    }
}
