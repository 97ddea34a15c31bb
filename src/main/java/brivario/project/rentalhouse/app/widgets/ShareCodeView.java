/*
 * Share card showing a landlord line built from the house and room names, together with the
 * customer's QR code image. The card can be rendered to a bitmap and saved as a PNG file. initData
 * fills in the text and starts the QR load; getImg later draws the laid-out content area onto a
 * canvas and writes it out.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class ShareCodeView extends LinearLayout {
    House house = null;
    Room room = null;
    Customer customer = null;
    private View mainView;
    private Context mContext;
    private LinearLayout ll_content;
    private Bitmap bitmap = null;
    private static int BG_WIDTH;
    private String picPath = null;
    private ImageView iv_qr;
    TextView hint;

    public ShareCodeView(Context context) {
        super(context);
    }

    public ShareCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflated without a parent and then added, so the layout parameters on the inflated root
        // in XML are not applied.
        mainView = LayoutInflater.from(context).inflate(R.layout.view_share_code, null);
        hint = mainView.findViewById(R.id.hint);
        ll_content = (LinearLayout) mainView.findViewById(R.id.ll_content);
        iv_qr = (ImageView) mainView.findViewById(R.id.iv_qr);
        addView(mainView);
    }

    public void initData(House house, Room room, Customer customer) {
        this.house = house;
        this.room = room;
        this.customer = customer;
        // house, room and customer must be non-null; the text reads 我是<house name>-<room name>的房东.
        hint.setText("我是" + house.getHouseName() + "-" + room.getRoomName() + "的房东");
        setQrUrl(customer.getQrCodeUrl());
    }

    public void setQrUrl(String qr_url) {
        // The same placeholder shows while the image is loading and if loading fails.
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .setLoadingDrawableId(R.drawable.icon_qr_loading).build();
        ImageUtils.display(iv_qr, qr_url, options);
    }

    public Bitmap getImg(String path) {
        if (StringUtils.isEmpty(path)) {
            // A blank path falls back to fdlq_code.jpg in the download directory, which is
            // overwritten on each call.
            path = PictureUtils.getDownloadPath(mContext) + "/" + "fdlq_" + "code.jpg";
        }

        Paint mPaint = new Paint();
        // Must run after layout, because a zero width or height makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        int BG_HEIGHT = ll_content.getHeight(); //得到高度
        BG_WIDTH = ll_content.getWidth(); //得到宽度
        Bitmap bitmap = Bitmap.createBitmap(BG_WIDTH, BG_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the content area as currently rendered, so the QR image appears only if it has
        // finished loading.
        ll_content.draw(canvas);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The quality value of 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

        }
        return bitmap;
    }

}
