package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;

import brivario.project.rentalhouse.app.R;

/**
 * Bottom sheet dialog. The settings screen keeps a field of this type but builds its choices
 * with CustomDialog, so nothing beyond the dialog itself is needed here.
 */
public class ActionSheetDialog extends Dialog {

    public ActionSheetDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
