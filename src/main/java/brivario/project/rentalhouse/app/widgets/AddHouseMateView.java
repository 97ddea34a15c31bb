/*
 * Builds in code a vertical form with two single-line fields, a housemate name and a certificate
 * number capped at 18 characters, with 16dp side padding. setData fills both fields. getData
 * builds a new RoomMate from the trimmed text on each call, so later edits do not change a
 * RoomMate returned earlier.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.entity.LeaseContract.RoomMate;

/**
 * Input of a lease contract's housemate: name and ID card number. getData returns a new RoomMate
 * with the trimmed entries.
 */
public class AddHouseMateView extends LinearLayout {

    private final EditText etName;
    private final EditText etCode;

    public AddHouseMateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16dp is converted with the screen density and truncated. For example, at density 2.625
        // this gives exactly 42 pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        etName = new EditText(context);
        etName.setHint("同住人姓名");
        etName.setSingleLine(true);
        addView(etName);
        etCode = new EditText(context);
        etCode.setHint("身份证号码");
        etCode.setSingleLine(true);
        // The length filter also applies to text set through setData, so a longer value is cut to
        // its first 18 characters.
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        addView(etCode);
    }

    public void setData(String name, String code) {
        etName.setText(name);
        etCode.setText(code);
    }

    public RoomMate getData() {
        RoomMate mate = new RoomMate();
        mate.setRoommateName(etName.getText().toString().trim());
        mate.setRoommateCode(etCode.getText().toString().trim());
        return mate;
    }
}
