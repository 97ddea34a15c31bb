/*
 * Base screen for a single rental room: it wires the bottom action bar to room operations. Those
 * operations are editing, releasing or taking the room down, previewing, sharing, opening the
 * smart-meter screen and deleting. Each action reads the public room, house, forRent, roomId,
 * pictureList and isRelease fields, so these and view_bottom must be filled before initBottomView
 * is called and a button is tapped. Navigation actions start other activities with ids as extras.
 * Take-down goes through a RoomUtils callback. Deletion runs on a worker thread and reports back
 * through the Handler, which broadcasts the result and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.ForRentPerActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;

public class RoomOpBaseActivity extends BaseFragmentActivity {
    public RoomBottomView view_bottom;

    public Room room = null;
    public String roomId;
    public String houseId;
    public Context mContext;
    public List<Picture> pictureList;
    public House house;
    public ForRent forRent;
    /**
     * Drives both the button state and the branches. When false, release opens the editor and
     * sharing is refused. When true, release offers take-down.
     */
    public boolean isRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for intents, dialogs and toasts in every action below.
        mContext = this;
    }


    /**
     * Must run after view_bottom is assigned and isRelease is known, since the button status is
     * taken from isRelease at this moment.
     */
    public void initBottomView() {
        view_bottom.setBtnStatus(isRelease);
        view_bottom.addBottomClickListener(bottomClickListener);

    }

    /**
     * Maps the clicked view id to an action; ids not listed fall through and do nothing.
     */
    public RoomBottomView.BottomClickListener bottomClickListener = (id) -> {
        switch (id) {
            case R.id.tv_room_smart:
                actionSmart();
                break;
            case R.id.tv_room_share:
                createShareView();
                break;
            case R.id.tv_room_release:
                roomRelease();
                break;
            case R.id.tv_room_upd:
                actionUpd();
                break;
            case R.id.tv_preview:
                actionPreview();
                break;
            case R.id.tv_room_more:
                createMoreOpView();
                break;
        }
    };
    /**
     * Created on first use and reused on later taps.
     */
    SimpleMoreOpView simpleMoreOpView;

    private void actionSmart() {
        Intent intent = new Intent(mContext, RoomMeterSmartActivity.class);
        // The house's id and name are written onto the shared room object before it is
        // serialized, so the meter screen receives them.
        room.setHouseId(house.getId());
        room.setHouseName(house.getHouseName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void roomRelease() {
        //如果未发布，则转向房东发布界面
        if (!isRelease) {
            Intent intent = new Intent(mContext, RoomUpdateActivity.class);
            intent.putExtra("houseId", house.getId());
            intent.putExtra("roomId", room.getId());
            // Status 1 is passed to the update screen only on this release path; actionUpd sends
            // no status.
            intent.putExtra("currRoomStatus", 1);
            startActivity(intent);
        } else {
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage("您确认下架该房源吗？")
                    .setNegativeButton("确定", (dialog, which) -> roomOff())
                    .setPositiveButton("取消", null).create().show();
        }
    }

    /**
     * The RoomUtils callback may arrive off the main thread, so the broadcast, toast and error
     * handling are posted with runOnUiThread.
     */
    private void roomOff() {
        showProcessDialog(null);
        RoomUtils.roomOff(forRent, apiResponse -> {
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(apiResponse.resultCode)) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
                    Tools.Toast_S(mContext, "下架成功!");
                } else {
                    handleError(apiResponse);
                }
            });
        });

    }

    /**
     * Uses the roomId field rather than room.getId(), so roomId must be set even if room is.
     */
    private void actionPreview() {
        Intent intent = new Intent(mContext, ForRentPerActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    private ShareFunctionPopView sharePopView;
    private Bitmap thumb;

    private void createShareView() {
        if (!isRelease) {
            Tools.Toast_S("请先发布房源");
            return;
        }
        sharePopView = new ShareFunctionPopView(this, "分享", "");
        // The description joins city and district, house name, a room-type label built from
        // bedroom, living-room and toilet counts, area with a square-metre sign and monthly rent.
        String targetUrl = "https://pay.rental.example/web/dist/index.html#/houseInfo?roomId=" + roomId;
        String description = house.getCity() + house.getDistrict() + " " + house.getHouseName()
                + " " + RoomUtils.getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets())
                + " " + AppUtils.doble2Str2(room.getArea()) + "㎡ " + AppUtils.doble2Str2(room.getRent()) + "元/月 招租";
        String title = house.getCity() + house.getDistrict() + house.getHouseName();
        // The thumbnail is fetched on a worker thread and the popup is built back on the UI thread
        // once it returns.
        new Thread(() -> {
            String imgUrl = "";
            // With no pictures the URL stays empty and no download is attempted.
            if (pictureList.size() > 0) {
                imgUrl = pictureList.get(0).getWxutUrl();
            }
            if (!StringUtils.isEmpty(imgUrl)) {
                // thumb is a field, so when there is no URL the bitmap from an earlier share is
                // kept.
                thumb = ImageUtils.shareWxImage(imgUrl);
            }
            runOnUiThread(() -> {
                closeProcessDialog();
                // Falls back to the launcher icon when no bitmap was obtained.
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                }
                sharePopView.setWXContent(title, description, targetUrl, thumb, "");//分享微信
                sharePopView.showItem(false, false, true, true, false);
                sharePopView.showPopupWindow(view_bottom, 0, 10);
            });
        }).start();
    }

    private void actionUpd() {
        Intent intent = new Intent(mContext, RoomUpdateActivity.class);
        intent.putExtra("roomId", room.getId());
        intent.putExtra("houseId", house.getId());
        startActivity(intent);
    }

    private void createMoreOpView() {
        if (simpleMoreOpView == null)
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        simpleMoreOpView.showPopupWindow(view_bottom);
        // The listener is set each time the popup is shown; only the delete item is handled, and
        // the popup is dismissed after the confirm dialog opens.
        simpleMoreOpView.addViewClickListener((id) -> {
            if (id == R.id.tv_delete) {
                showDelDialog();
                simpleMoreOpView.dismiss();
            }
        });
    }

    private void showDelDialog() {
        new CustomDialog.Builder(mContext)
                .setTitle(R.string.dlg_title_cancel)
                .setMessage(String.format(getResources().getString(R.string.dlg_delteroom_desrict), house.getHouseName(), room.getRoomName()))
                .setNegativeButton(R.string.dlg_delete_right, null)
                .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> deleteRoom(room)).create().show();
    }

    /**
     * Deletes on the server first and touches the local database only if that succeeded. A local
     * failure rewrites the result code to DbException, so the Handler treats the whole delete as
     * failed. Message code 3 marks the result as a deletion.
     */
    void deleteRoom(Room delRoom) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = RoomApi.deleteRoom(delRoom);
            if ("SUCCESS".equals(response.resultCode)) {
                boolean result = RoomDao.delete(delRoom);
                if (!result) {
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Created with the no-argument constructor during activity construction, so handleMessage runs
     * on the main thread's looper. On success it broadcasts room deletion only for message code 3,
     * and finishes the activity for any success. On failure it passes the response to handleError
     * and stays open.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 3) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDelete");
                }
                finish();
            } else {
                handleError(response);
            }
        }

    };
}
