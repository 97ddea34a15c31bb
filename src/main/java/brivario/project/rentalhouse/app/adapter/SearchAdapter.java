/*
 * Binds mixed search results into one RecyclerView list: group headers, houses, rooms, housemate
 * identities, current and former customers, bills, owners and owner bills. The constructor maps
 * each numeric item type to a layout and reads format strings and colors from resources once.
 * convert then switches on the holder's view type, casts the MultiItemEntity to the matching
 * entity class and fills that row; house rows get an HTML summary from getHouseHint. An item whose
 * type does not match its class makes the cast in convert throw, so producers of the list must
 * keep type and class paired.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.OmitTextView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class SearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context mContext = null;
    /**
     * Format strings and colors are loaded once in the constructor so binding a row never goes
     * back to resources for them.
     */
    String houseDepictFormat = null;
    String houseDepictFormat1 = null;
    String roomNameFormat = null;
    String billdepictFormat = null;
    String billdepictFormat1 = null;
    String searchHouseFormat = null;
    String searchRoomFormat = null;
    String searchCustomerFormat = null;
    String searchBillFormat = null;
    String text_bill_hint_before = null;
    String text_bill_hint_after = null;
    String text_owner_bill_over_date_before = null;
    String text_owner_bill_over_date_after = null;
    /**
     * textColor marks the total room count and textColor2 the free room count in the house summary
     * HTML.
     */
    int textColor, textColor2;


    public SearchAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        mContext = context;
        // Types share layouts: 4 and 8 both use the customer row, 6 and 10 the owner row, 7 and 9
        // the bill row, so convert must fill the same view ids for each pair.
        addItemType(1, R.layout.item_search_group);
        addItemType(2, R.layout.item_search_house);
        addItemType(3, R.layout.item_search_room);
        addItemType(4, R.layout.item_search_customer);
        addItemType(5, R.layout.item_search_housemate);
        addItemType(8, R.layout.item_search_customer);
        addItemType(7, R.layout.item_search_bill);
        addItemType(6, R.layout.index_item_owner);
        addItemType(10, R.layout.index_item_owner);
        addItemType(9, R.layout.item_search_bill);
        houseDepictFormat = mContext.getResources().getString(R.string.text_house_depict);
        houseDepictFormat1 = mContext.getResources().getString(R.string.text_house_depict1);
        roomNameFormat = mContext.getResources().getString(R.string.text_room_havecustomer);
        billdepictFormat = mContext.getResources().getString(R.string.text_bill_hint_before);
        billdepictFormat1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        searchHouseFormat = mContext.getResources().getString(R.string.text_search_house);
        searchRoomFormat = mContext.getResources().getString(R.string.text_search_room);
        searchCustomerFormat = mContext.getResources().getString(R.string.text_search_customer);
        searchBillFormat = mContext.getResources().getString(R.string.text_search_bill);
        // Resources.getColor returns a packed ARGB int, which getHouseHint writes straight into
        // font tags.
        textColor = context.getResources().getColor(R.color.state_color2);
        textColor2 = context.getResources().getColor(R.color.text_state_color1);
        // The owner-bill hint formats are filled with a day count in convert case 9, so each needs
        // exactly one numeric placeholder.
        text_bill_hint_before = context.getResources().getString(R.string.text_owner_bill_pay_before);
        text_bill_hint_after = context.getResources().getString(R.string.text_bill_hint_after);
        text_owner_bill_over_date_before = context.getResources().getString(R.string.text_owner_bill_over_date_before);
        text_owner_bill_over_date_after = context.getResources().getString(R.string.text_owner_bill_over_date_after);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                GroupInfo gi = (GroupInfo) item;
                // The header shows the group name followed by its child count, for example
                // "Rooms(4)" when getSubItems holds four entries.
                holder.setText(R.id.tv_group_name, gi.getGroupName() + "(" + gi.getSubItems().size() + ")");
                TextView tv = holder.getView(R.id.tv_group_name);
                // This cast only holds when tv_group_name is the item's root view, because only
                // direct RecyclerView children carry RecyclerView.LayoutParams.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) tv.getLayoutParams();
                // Every header after the first gets a 10dp top gap and a 1px bottom margin; the
                // first gets zero top margin. Both branches are needed because the row may be
                // recycled from another position.
                if (holder.getAdapterPosition() > 0) {
                    lp.setMargins(0, Tools.dip2px(mContext, 10), 0, 1);
                } else {
                    lp.topMargin = 0;
                }
                tv.setLayoutParams(lp);
                break;
            case 2:
                House house = (House) item;
                holder.setText(R.id.tv_house_name, house.getHouseName());
                // A house with no rooms shows a fixed string instead of the summary, so
                // getHouseHint only runs when roomCount is at least 1.
                if (house.roomCount > 0) {
                    holder.setText(R.id.tv_house_depict, Html.fromHtml(getHouseHint(house)));
                } else {
                    holder.setText(R.id.tv_house_depict, R.string.text_house_no);
                }
                break;
            case 5:
                Identity identity = (Identity) item;
                Customer customer_i = identity.customer;
                holder.setText(R.id.tv_tenants_name, identity.getName());
                holder.setText(R.id.tv_phone, identity.getTel());
                holder.setText(R.id.tv_code, identity.getIdentityCode());
                // The room label is house-room-customer, with a fixed suffix appended when the
                // identity belongs to a past tenancy; customer_i and its room must be non-null.
                holder.setText(R.id.tv_tenants_room, customer_i.room.getHouseName() + "-" + customer_i.room.getRoomName() + "-" + customer_i.getName() + (identity.isHis() ? "(已退租)" : ""));
                // In this library setGone(id, true) shows the view, so phone and ID code stay
                // visible only when non-empty.
                holder.setGone(R.id.tv_phone, !TextUtils.isEmpty(identity.getTel()));
                holder.setGone(R.id.tv_code, !TextUtils.isEmpty(identity.getIdentityCode()));
                break;
            case 3:
                Room room = (Room) item;
                holder.setText(R.id.tv_item_name, room.getHouseName() + "-" + room.getRoomName());
                // roomNameFormat takes the room's customer count as its single argument.
                holder.setText(R.id.tv_item_hint, String.format(roomNameFormat, room.CustomerCount));
                TextView tv_room_depict = holder.getView(R.id.tv_room_depict);
                RoomUtils.setDepict(room, tv_room_depict);
                ShapeTextView tv_release_status = holder.getView(R.id.tv_release_status);
                tv_release_status.setSolidColor(room.isRelease() ? R.color.state_color2 : R.color.state_color9);
                break;
            case 4:
                Customer customer = (Customer) item;
                // The avatar text is the first character of the name, so an empty name throws
                // here.
                holder.setText(R.id.tv_tenants_icon, customer.getName().substring(0, 1));
                holder.setText(R.id.tv_tenants_name, customer.getName());
                holder.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
                holder.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
                holder.setText(R.id.tv_tenants_room, customer.room.getHouseName() + "-" + customer.room.getRoomName());
                // Binding status 1 chooses the bound icon; every other value, including 0, chooses
                // the unbound one.
                Drawable drawable = mContext.getResources().getDrawable(customer.getTenantBindStatus() == 1 ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon);
                TextView tv_tenants_name = holder.getView(R.id.tv_tenants_name);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_tenants_name.setCompoundDrawables(null, null, drawable, null);
                break;
            case 8:
                CustomerHistory customerHistory = (CustomerHistory) item;
                // As with current customers, the avatar takes the first character, so customerName
                // must be non-empty.
                holder.setText(R.id.tv_tenants_icon, customerHistory.getCustomerName().substring(0, 1));
                holder.setText(R.id.tv_tenants_name, customerHistory.getCustomerName());
                holder.setText(R.id.tv_tenants_date, "退房日期:" + customerHistory.getRelieveDate());
                holder.setText(R.id.tv_tenants_room, customerHistory.getHouseName() + "-" + customerHistory.getRoomName());
                holder.setVisible(R.id.iv_ec, customerHistory.geteCAmount() > 0);
                break;
            case 7:
                Bill bill = (Bill) item;
                String billName;
                // Bill type 2 gets a fixed clearing-bill title; any other type is titled by its
                // formatted rent day followed by the bill heading.
                if (bill.getBillType() == 2) {
                    billName = mContext.getString(R.string.title_activity_clear_bill);
                } else {
                    billName = CalendarUtils.format1(bill.getRentDay()) + mContext.getString(R.string.head_title_bill);
                }
                holder.setText(R.id.tv_item_name, billName);
                holder.setGone(R.id.iv_toAccount_big, bill.getToAccount());
                holder.setText(R.id.tv_item_money, AppUtils.doble2Str2(bill.getTotalMeoney()));
                // The hint walks bill.customer.room.house, so every link of that chain must be
                // loaded or this throws.
                holder.setText(R.id.tv_item_hint, bill.customer.room.house.getHouseName() + " - " + bill.customer.room.getRoomName() + " - " + bill.customer.getName());
                TextView tv_item_category = holder.getView(R.id.tv_item_category);
                tv_item_category.setVisibility(View.VISIBLE);
                // Category 1 and 2 get a text badge and background; any other category hides the
                // badge. Visibility is reset to VISIBLE first because a recycled row may have
                // hidden it.
                if (bill.getBillCategory() == 1) {
                    tv_item_category.setText("租金");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                } else if (bill.getBillCategory() == 2) {
                    tv_item_category.setText("水电");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                } else {
                    tv_item_category.setVisibility(View.GONE);
                }
                holder.setGone(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));
                holder.setGone(R.id.iv_reading, bill.getReadingStatus() == 1);
                holder.setGone(R.id.iv_print, bill.getPrintStatus() == 1);
                ImageView iv_main_call = holder.getView(R.id.iv_status);
                // The status icon starts out shown when the bill was sent; a nonzero sendStatus
                // then replaces that choice.
                iv_main_call.setVisibility(bill.getBillSent() ? View.VISIBLE : View.GONE);
                //通知状态
                int notifyStatusRidId = 0;
                // sendStatus 1, 2 and 3 map to sent, read and paid icons. Any other nonzero value
                // leaves the id at 0 and hides the icon, for example sendStatus 4 hides it even
                // when getBillSent is true.
                if (bill.sendStatus != 0) {
                    switch (bill.sendStatus) {
                        case 1:
                            notifyStatusRidId = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            notifyStatusRidId = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            notifyStatusRidId = R.drawable.ic_bill_status_pay;
                            break;
                    }
                    iv_main_call.setVisibility(notifyStatusRidId != 0 ? View.VISIBLE : View.GONE);
                    if (notifyStatusRidId != 0)
                        iv_main_call.setBackgroundResource(notifyStatusRidId);
                }
                // A tenant-marked payment overrides the icon image last, but it does not change
                // visibility, so the icon stays hidden if the earlier steps hid it.
                if (bill.getTenantMarkPay() == 1) {
                    iv_main_call.setBackgroundResource(R.drawable.ic_bill_status_account);
                }
                break;
            case 6:
            case 10:
                Owner owner = (Owner) item;
                holder.setText(R.id.iv_left_icon, owner.getOwnerName().substring(0, 1));
                holder.setText(R.id.tv_item_name, owner.getOwnerName());
                OmitTextView outv_hosue_hint = holder.getView(R.id.otv_house_hint);
                // Room type 0 hands the whole owner, its status and a width resource to
                // OmitTextView; any other type shows only the house name.
                if (owner.getRoomType() == 0) {
                    outv_hosue_hint.setData(owner, owner.getStatus(), R.dimen.edit_text_width_180);
                } else {
                    outv_hosue_hint.setData(owner.getHouseName());
                }
                holder.setVisible(R.id.iv_ec, owner.getECAmount() > 0);
                // Status 0 shows the rental start and end dates; any other status shows the
                // check-out time instead.
                holder.setText(R.id.tv_item_date, owner.getStatus() == 0 ? mContext.getString(R.string.text_onwer_list_item_date, owner.getBeginRental(), owner.getEndRental())
                        : mContext.getString(R.string.text_onwer_checkout_date, owner.getCheckOutTime()));
                break;
            case 9:
                OwnerBill billOwner = (OwnerBill) item;
                holder.setText(R.id.tv_item_hint, "交租日期:" + billOwner.getPayDate());
                String billName2 = "";
                if (billOwner.getBillType() == 2) {
                    billName2 = CommonUtils.getString(R.string.title_activity_clear_bill);
                } else {
                    billName2 = billOwner.getBillDate() + "  " + CommonUtils.getString(R.string.head_title_bill);
                }
                // Positive totals get an explicit "+" prefix, so 1500.0 shows as "+" followed by
                // the formatted amount; zero and negative totals get no prefix.
                holder.setText(R.id.tv_item_money, billOwner.totalMeoney > 0 ? ("+" + AppUtils.doble2StrByFlot(billOwner.totalMeoney)) : AppUtils.doble2StrByFlot(billOwner.totalMeoney));
                holder.setText(R.id.tv_item_name, billName2);
                holder.setGone(R.id.iv_toAccount_big, billOwner.getPayStatus() == 1);
                TextView tv_hint = holder.getView(R.id.tv_item_hint);
                // Paid bills show the pay date, while unpaid bills get a countdown whose text and
                // color depend on how many days remain.
                if (billOwner.getPayStatus() == 1) {
                    tv_hint.setText("交租日期:" + billOwner.getPayDate());
                } else {
                    String billDate = billOwner.getBillDate();
                    String currentDate = CalendarUtils.getCurrentDate();
                    long days = 0;
                    // The date difference is divided by 86,400,000 (milliseconds per day). Integer
                    // division truncates toward zero, so a gap of 1.5 days counts as 1 and a gap
                    // of -1.5 days counts as -1.
                    days = (CalendarUtils.formatDate(billDate) - CalendarUtils.formatDate(currentDate)) / (1000 * 60 * 60 * 24);
                    // Seven or more days ahead and one to six days ahead use the same text but
                    // different colors; zero means due today.
                    if (days >= 7) {
                        tv_hint.setText(String.format(text_bill_hint_before, days));
                        tv_hint.setTextColor(CommonUtils.getColor(R.color.bill_state_7_more));
                    } else if (days > 0) {
                        tv_hint.setText(String.format(text_bill_hint_before, days));
                        tv_hint.setTextColor(CommonUtils.getColor(R.color.bill_state_7));
                    } else if (days == 0) {
                        tv_hint.setText(R.string.text_owner_bill_pay_today);
                        tv_hint.setTextColor(CommonUtils.getColor(R.color.Orange));
                    } else {
                        // Overdue bills pass the day count negated, so days = -3 shows 3 in the
                        // overdue text.
                        tv_hint.setText(String.format(text_bill_hint_after, 0 - days));
                        tv_hint.setTextColor(CommonUtils.getColor(R.color.Red_light));
                    }
                }
                break;
        }
    }

    /**
     * Builds HTML with the room counts wrapped in colored font tags for Html.fromHtml. For
     * example, roomCount 12 with freeRoomCount 3 fills houseDepictFormat with the colored 12, the
     * house type name and the colored 3.
     */
    private String getHouseHint(House house) {
        String houseType = Config.getHouseTypeNameFistItem(house.getHouseType());
        String result = null;
        // With no free rooms the shorter houseDepictFormat1 is used, which takes only the total
        // count and the house type.
        if (house.freeRoomCount == 0) {
            String s1 = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            result = String.format(houseDepictFormat1, s1, houseType);
        } else {
            String s1 = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            String s2 = "<font color=" + textColor2 + ">" + house.freeRoomCount + "</font>";
            result = String.format(houseDepictFormat, s1, houseType, s2);
        }
        return result;
    }
}
