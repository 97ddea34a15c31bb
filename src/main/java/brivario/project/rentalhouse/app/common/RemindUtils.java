/*
 * Collects everything that is due for a reminder and posts one system notification per item, each
 * carrying an Intent that opens the matching screen. The sources are bills to send to tenants,
 * account-book entries, user reminders, rent owed to owners, and tenant and owner leases near
 * expiry. The constructor only stores the context and prepares the broadcast Intent. loadRemind
 * then fills the list fields and calls the private notify methods, which read those fields. After
 * most non-empty categories a local broadcast with a fixed action is sent, so listening parts of
 * the app can react.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.PushModel;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.NotificationUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RemindUtils {

    private Context context;
    /**
     * Bills whose reminder is due, filled by loadRemind from BillDao; each entry carries the house
     * and room names, the customer id and the days left.
     */
    private List<BillDao.RemindInfo> remindInfoList;
    private List<AccountBook> abookList;
    private List<Remind> remindList;
    private List<Owner> ownerList;
    /**
     * Tenants and owners whose lease is near expiry. They are assigned only when the matching
     * ExpireSet has reminders on; otherwise they keep their current value, which is null on a
     * fresh instance, and their notify step is skipped.
     */
    private List<Customer> remindCustomers;
    private List<Owner> remindOwners;
    /**
     * One broadcast Intent with a fixed action, reused for every broadcast that loadRemind sends.
     */
    private Intent broadcastIntent;
    public RemindUtils(Context context) {
        this.context=context;
        broadcastIntent = new Intent("brivario.project.rentalhouse.app.common.Constants.AcceptBroadcast");
    }

    /**
     * Queries every reminder source first and then notifies category by category, so each private
     * notify method sees the lists fetched in this call. Each non-empty category except user
     * reminders is followed by one local broadcast, so a single run can send up to five broadcasts
     * with the same action.
     */
    public void loadRemind()
    {
        remindInfoList= BillDao.getRemindBill();
        abookList= AbookDao.getRemindAbook();
        remindList = RemindDao.getRemindList();
        ownerList = OwnerDao.getRemindOwnerBill();
        // Expiry reminders are opt-in: the saved TenantsExpire and OwnerExpire settings decide
        // whether expiring tenants and owners are queried at all, and the setting object itself is
        // handed to the DAO query.
        ExpireSet expireSet = (ExpireSet) Config.getBeanInfo("TenantsExpire");
        if(expireSet!=null&&expireSet.getIsRemind())
        {
            remindCustomers =CustomerDao.getRemindCustomers(expireSet);
        }
        ExpireSet ownerExpireSet = (ExpireSet) Config.getBeanInfo("OwnerExpire");
        if(ownerExpireSet!=null&&ownerExpireSet.getIsRemind())
        {
            remindOwners=OwnerDao.getRemindOwners(ownerExpireSet);
        }
        // The bill and account-book lists are read without a null check, so these DAO calls are
        // expected to return an empty list rather than null.
        if(remindInfoList.size()>0)
        {
            billNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if(abookList.size()>0)
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            AbookNotify();
        }
        if(remindList!=null&&remindList.size()>0)
        {
            remindNotify();
        }
        if(ownerList!=null&&ownerList.size()>0)
        {
            ownerBillNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if(remindCustomers!=null&&remindCustomers.size()>0)
        {
            remindCustomerNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if(remindOwners!=null&&remindOwners.size()>0)
        {
            remindOwnerNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Posts a single notification that opens RemindDetailActivity with fixed title and content
     * extras.
     */
    private void testNotify()
    {
        Intent mintent = new Intent(context, RemindDetailActivity.class);
        mintent.putExtra("title", "123");
        mintent.putExtra("content", "456");
        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PushModel pushModel=new PushModel("房东利器提醒", "test", mintent);
        NotificationUtils.init().sendNotify(context,pushModel, "1", "1");
    }


    /**
     * Posts one notification per due bill, walking the list from last to first. A remindDay of 0
     * gives the rent-due-today wording; any other value is inserted as the day count, e.g.
     * remindDay 3 gives "<house> <room> 收租日还有3天…". Tapping it opens BillListActivity with the
     * customer id and remindType 1.
     */
    private void billNotify()
    {
        BillDao.RemindInfo  remindInfo;
        String msg;
        // One Intent is built before the loop, and its extras are overwritten with each item's
        // values before the PushModel for that item is created.
        Intent mintent = new Intent(context, BillListActivity.class);
        for (int i=remindInfoList.size()-1;i>-1;i--)
        {
            remindInfo=remindInfoList.get(i);
            if(remindInfo.remindDay==0)
            {
                msg=remindInfo.houseName+" "+remindInfo.roomName+" 今日收租，记得给租客发送账单哦。";
            }else {
                msg=remindInfo.houseName+" "+remindInfo.roomName+" 收租日还有"+remindInfo.remindDay+"天，记得给租客发送账单哦。";
            }
            mintent.putExtra("customerId", remindInfo.cid);
            mintent.putExtra("remindType", 1);
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel=new PushModel("房东利器收租提醒", msg, mintent);
            NotificationUtils.init().sendNotify(context,pushModel, "1", "1");
        }
    }

    /**
     * Same pattern for rent the landlord owes to owners. An alertDay of 0 gives the due-today text
     * and any other value gives the days-left text. The notification opens OwnerBillListActivity
     * with the owner id.
     */
    private void ownerBillNotify()
    {
        Owner owner;
        String msg;
        Intent mintent = new Intent(context, OwnerBillListActivity.class);
        for (int i = ownerList.size() - 1; i > -1; i--) {
            owner = ownerList.get(i);
            if (owner.getAlertDay() == 0) {
                msg = owner.getOwnerName() + " 今日交租，不要忘记哦。";
            } else {
                msg = owner.getOwnerName() + " 交租日还有" + owner.getAlertDay() + "天，不要忘记哦。";
            }
            mintent.putExtra("ownerId", owner.getOwnerId());
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器交租提醒", msg, mintent);
            NotificationUtils.init().sendNotify(context, pushModel, "1", "1");
        }
    }

    /**
     * Builds the account-book message from three choices. alertDay 0 or a day count picks the
     * today or in-N-days prefix. Type 0 means collecting and any other type means paying. An empty
     * room name marks a house-wide entry, labelled all tenants when collecting or whole building
     * when paying. For example, alertDay 2, type 1 and no room give "2天后支付 <house>-整栋 <reason>
     * <money>".
     */
    private void AbookNotify()
    {
        AccountBook book;
        String msg;
        Bundle bundle;
        Intent mIntent = new Intent(context, AbookDetailActivity.class);
        for (int i=abookList.size()-1;i>-1;i--) {
            book = abookList.get(i);
            int alertDay = book.getAlertDay();
            int type = book.getType();
            String houseName = book.getHouseName();
            String roomName = book.getRoomName();
            String tenantName = book.getTenantName();
            String reason = book.getReason();
            String money = book.getMoney();
            if (alertDay == 0) {
                if (type == 0) {
                    if (StringUtils.isEmpty(roomName)) {
                        msg = "今日收取 " + houseName + "-全部租客" + " " + reason + " " + money;
                    } else {
                        msg = "今日收取 " + houseName + "-" + roomName + "-" + tenantName + " " + reason + " " + money;
                    }
                } else {
                    if (StringUtils.isEmpty(roomName)) {
                        msg = "今日支付 " + houseName + "-整栋" + " " + reason + " " + money;
                    } else {
                        msg = "今日支付 " + houseName + "-" + roomName + "-" + tenantName + " " + reason + " " + money;
                    }
                }
            } else {
                if (type == 0) {
                    if (StringUtils.isEmpty(roomName)) {
                        msg = alertDay + "天后收取 " + houseName + "-全部租客" + " " + reason + " " + money;
                    } else {
                        msg = alertDay + "天后收取 " + houseName + "-" + roomName + "-" + tenantName + " " + reason + " " + money;
                    }
                } else {
                    if (StringUtils.isEmpty(roomName)) {
                        msg = alertDay + "天后支付 " + houseName + "-整栋" + " " + reason + " " + money;
                    } else {
                        msg = alertDay + "天后支付 " + houseName + "-" + roomName + "-" + tenantName + " " + reason + " " + money;
                    }
                }
            }
            // A new Bundle per item carries the serialized AccountBook under the key accountBook
            // for AbookDetailActivity.
            bundle = new Bundle();
            bundle.putSerializable("accountBook", book);
            mIntent.putExtras(bundle);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器提醒", msg, mIntent);
            NotificationUtils.init().sendNotify(context,pushModel, "1", "1");
        }
    }

    /**
     * For user-defined reminders the text is the title plus the content. An empty content leaves
     * just the title followed by a space. The id, title and content go to RemindDetailActivity as
     * extras.
     */
    private void remindNotify()
    {
        Remind remind;
        String msg;
        Intent mIntent = new Intent(context, RemindDetailActivity.class);
        for (int i=remindList.size()-1;i>-1;i--) {
            remind = remindList.get(i);
            msg = remind.getTitle() + " " + (StringUtils.isEmpty(remind.getContent()) ? "" : remind.getContent());
            mIntent.putExtra("remindId", remind.getId());
            mIntent.putExtra("title", remind.getTitle());
            mIntent.putExtra("content", remind.getContent());
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器提醒", msg, mIntent);
            NotificationUtils.init().sendNotify(context,pushModel, "1", "1");
        }
    }

    /**
     * Lease-expiry notice for tenants, built from the customer's room and that room's house. Each
     * Customer must therefore have room and room.house populated, or building the message throws a
     * NullPointerException. The value from getLeaseTime is placed in the text as returned.
     */
    private void remindCustomerNotify()
    {
        Customer data;
        String msg;
        Intent mintent = new Intent(context, BillListActivity.class);
        for (int i=remindCustomers.size()-1;i>-1;i--) {
            data=remindCustomers.get(i);
            msg=data.room.house.getHouseName()+"-"+data.room.getRoomName()+"的租户："+data.getName()+"，将于"+ data.getLeaseTime()+"日到期,请及时续租";
            mintent.putExtra("customerId", data.getId());
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("租客到期提醒", msg, mintent);
            NotificationUtils.init().sendNotify(context, pushModel, "1", "1");
        }
    }

    /**
     * Lease-expiry notice for owners. The room part comes from getRoomStr, so a whole-building
     * lease reads as 整栋 instead of a list of room names.
     */
    private void remindOwnerNotify()
    {
        Owner data;
        String msg;
        Intent mintent = new Intent(context, OwnerBillListActivity.class);
        for (int i=remindOwners.size()-1;i>-1;i--) {
            data=remindOwners.get(i);
            msg=data.getHouseName()+"-"+getRoomStr(data)+"的业主："+data.getOwnerName()+"，将于"+ data.getEndRental()+"日到期,请及时续租";
            mintent.putExtra("ownerId", data.getOwnerId());
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("业主到期提醒", msg, mintent);
            NotificationUtils.init().sendNotify(context, pushModel, "1", "1");
        }
    }

    /**
     * Any room type other than 1 returns the owner's stored room names unchanged.
     */
    private String getRoomStr(Owner owner) {
        // room type 1 stands for the whole building
        if (owner.getRoomType() == 1) {
            return "整栋";
        } else {
            return owner.getRoomNames();
        }
    }
}
