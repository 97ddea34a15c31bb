package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerHouse;

/**
 * One-line text of an owner's house and rooms ("house room1,room2"), cut off with an ellipsis
 * when it does not fit. getHText returns the whole text, not the shortened one; setHint clears it
 * so the layout's hint shows.
 */
public class OmitTextView extends AppCompatTextView {

    private String hText = "";

    public OmitTextView(Context context) {
        super(context);
        init();
    }

    public OmitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Shows a house name alone (owner of a whole house). */
    public void setData(String houseName) {
        hText = houseName == null ? "" : houseName;
        setText(hText);
    }

    /**
     * Shows the house name followed by the names of the given rooms; with a room type other than
     * 0 (whole house) only the house name.
     */
    public void setData(int roomType, ArrayList<OwnerHouse> ownerHouses, String houseName) {
        if (roomType != 0 || ownerHouses == null || ownerHouses.isEmpty()) {
            setData(houseName);
            return;
        }
        StringBuilder rooms = new StringBuilder();
        for (OwnerHouse oh : ownerHouses) {
            if (TextUtils.isEmpty(oh.getRoomName())) continue;
            if (rooms.length() > 0) rooms.append(',');
            rooms.append(oh.getRoomName());
        }
        setData(rooms.length() == 0 ? houseName : houseName + " " + rooms);
    }

    /**
     * Shows an owner's house and room names within the width given by the dimension resource
     * maxWidthRes.
     */
    public void setData(Owner owner, int status, int maxWidthRes) {
        setMaxWidth(getResources().getDimensionPixelSize(maxWidthRes));
        String rooms = owner.getRoomNames();
        String house = owner.getHouseName() == null ? "" : owner.getHouseName();
        setData(TextUtils.isEmpty(rooms) ? house : house + " " + rooms);
    }

    public String getHText() {
        return hText;
    }

    public void setHint() {
        hText = "";
        setText("");
    }
}
