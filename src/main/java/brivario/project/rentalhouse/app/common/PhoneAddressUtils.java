/*
 * Copies tenant and owner phone numbers from the app database into the device contacts provider,
 * adding a new raw contact for each number not found and rewriting name and number on matches.
 * Callers build PhoneModel lists from Customer and Owner rows, then getPhoneModelsByPhone stamps
 * each model with a matching raw_contact_id. doOpAddress then splits the models into add and
 * update groups and applies them in chunks of 300 through ContentResolver.applyBatch. The bulk
 * entry points run their contact work on a new background thread, and a local broadcast is sent
 * when every chunk of a sync succeeds.
 */
package brivario.project.rentalhouse.app.common;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SearchDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.PhoneModel;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Description:通讯录操作
 */
public class PhoneAddressUtils {

    //更新所有通讯录
    public static void updateAllToAddress(Context context) {
        // The whole sync, including the database reads, runs on a new thread. The list starts with
        // the fixed service numbers, then adds customers and owners, so the fixed entries are
        // matched and written like any other model. No contacts permission check happens on this
        // path.
        new Thread(() -> {
            //利器电话
            List<PhoneModel> cusPhones = addFLJPhone();
            //从数据库读取客户姓名和手机号
            List<Customer> customerList = SearchDao.searchCustomer(null);
            //从数据库读取业主姓名及手机号
            List<Owner> ownerList = OwnerDao.getOwners(null, 0);
            addFLJPhone();
            //转换成联系人显示的数据
            cusPhones.addAll(getCustomerPhones(customerList));
            cusPhones.addAll(getOwnerPhones(ownerList));
            //对联系人分批执行联系人的增加和修改
            List<PhoneModel> list = PhoneAddressUtils.getPhoneModelsByPhone(context, cusPhones);
            PhoneAddressUtils.doOpAddress(context, list);
        }).start();
    }

    /**
     * Builds one model per customer with the display name "name-houseName", plus "-roomName" when
     * the room has a name. The customer phone is used as both old and new number, so lookup and
     * write use the same value. A null or empty list yields an empty list.
     */
    private static List<PhoneModel> getCustomerPhones(List<Customer> customerList) {
        List<PhoneModel> list2 = new ArrayList<>();
        if (customerList != null && customerList.size() > 0) {
            for (int i = 0; i < customerList.size(); i++) {
                Customer sc = customerList.get(i);
                String strName = sc.getName() + "-" + sc.room.getHouseName();
                if (!TextUtils.isEmpty(sc.room.getRoomName()))
                    strName += "-" + sc.room.getRoomName();
                list2.add(new PhoneModel(strName, sc.getPhone(), sc.getPhone()));
            }
        }
        return list2;
    }

    /**
     * Owner models are named "ownerName-houseName-" followed by a fixed owner label, with the
     * mobile number used as both old and new number.
     */
    private static List<PhoneModel> getOwnerPhones(List<Owner> ownerList) {
        List<PhoneModel> list2 = new ArrayList<>();
        if (ownerList != null && ownerList.size() > 0) {
            for (int i = 0; i < ownerList.size(); i++) {
                Owner sc = ownerList.get(i);
                String strName = sc.getOwnerName() + "-" + sc.getHouseName() + "-" + "业主";
                list2.add(new PhoneModel(strName, sc.getMobleNumber(), sc.getMobleNumber()));
            }
        }
        return list2;
    }

    /**
     * 在通讯录中查是否有既定的手机号，有则获取联系人的id
     */
    public static List<PhoneModel> getPhoneModelsByPhone(Context context, List<PhoneModel> list) {
        // Fills in the contact id on each model in place and returns the same list object. Models
        // with an empty old number keep their id, which stays 0 for freshly built models, so
        // doOpAddress later treats them as additions.
        if (context == null) //设置的时候没有传递context
            context = CommonUtils.getContext();
        Cursor cur;
        long cID = 0;
        // Issues one provider query per model, so N numbers cost N round trips to the contacts
        // provider.
        for (int i = 0; i < list.size(); i++) {
            PhoneModel pm = list.get(i);
            String uPhone = pm.getOldNumber();
            if (!TextUtils.isEmpty(uPhone)) {
                // 查询条件
                String selection = ContactsContract.Data.DATA1 + " =? ";
                // 查询字段中的参数
                String[] selectionArgs = new String[]{
                        uPhone
                };
                // 获取到 ContentResolver
                ContentResolver resolver = context.getContentResolver();
                // 获取raw_contact_id
                cur = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID}, selection,
                        selectionArgs, null);
                // The selection matches DATA1 on any data row, whatever its MIME type. When
                // several rows match, each one overwrites the id, so the last row's raw_contact_id
                // wins.
                while (cur.moveToNext()) {
                    int id = cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                    cID = cur.getLong(id);
                    pm.setContactId(cID);
                }
                if (cur != null)
                    cur.close();
            }
        }
        return list;
    }

    /**
     * 批量删除联系人
     */
    public static void batchDelContact(Context activity, List<Long> contactIds) {
        // Collects one delete per raw contact and sends them all in a single batch. Errors are
        // only printed, so the caller gets no signal of failure.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri;
        for (int i = 0; i < contactIds.size(); i++) {
            long rawContactId = contactIds.get(i);
            // Deleting the RawContacts row by id lets the provider drop that contact's data rows
            // with it.
            uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                    rawContactId);
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withYieldAllowed(true).build());
        }
        try {
            activity.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加联系人
     *
     * @param name     联系人姓名
     * @param phoneNum 手机号
     */
    public static void andOrUpdPhoneAddress(Context context, String name, String houseName, String roomName, String oldPhoneNum, String phoneNum) {
        // Returns before starting a thread when the new number is empty. The old number decides
        // which existing contact is edited.
        if (StringUtils.isEmpty(phoneNum)) return;
        new Thread(() -> {
            String strName = name + "-" + houseName;
            if (!TextUtils.isEmpty(roomName))
                strName += "-" + roomName;
            // The lookup uses oldPhoneNum, so a changed number still finds the contact saved under
            // the previous number. An id of 0 means no match or a failed query.
            long id = PhoneAddressUtils.getIdByPhone(context, oldPhoneNum);
            if (id == 0) {
                PhoneAddressUtils.addSingleAddress(context, strName, phoneNum);
            } else {
                PhoneAddressUtils.updateAddressName(context, id, strName, phoneNum);
            }
        }).start();
    }

    /**
     * Wraps one name and number in a single-item list so it goes through the same batch insert
     * path as bulk syncs.
     */
    public static void addSingleAddress(Context context, String name, String phone) {
        List<PhoneModel> list = new ArrayList<>();
        list.add(new PhoneModel(name, phone, phone));
        PhoneAddressUtils.addApply(context, list);
    }

    /**
     * Targets the existing raw contact by id; its structured-name row and phone row are both
     * rewritten.
     */
    public static void updateAddressName(Context context, long id, String newName, String newPhone) {
        List<PhoneModel> list = new ArrayList<>();
        list.add(new PhoneModel(id, newName, newPhone, newPhone));
        PhoneAddressUtils.updApply(context, list);
    }

    /**
     * Removes every raw contact that has a data row equal to phoneNum. It runs on the caller's
     * thread.
     */
    public static void deleteCustomerContact(Context context, String phoneNum) {
        List<Long> ids = getRawContactIds(context, phoneNum);
        batchDelContact(context, ids);
    }

    private static List<Long> getRawContactIds(Context context, String phoneNum) {
        List<Long> ids = new ArrayList<>();
        String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
        // 查询条件
        String selection = ContactsContract.Data.DATA1 + " =? ";
        // 查询字段中的参数
        String[] selectionArgs = new String[]{
                phoneNum
        };
        // 获取到 ContentResolver
        ContentResolver resolver = context.getContentResolver();
        // The same DATA1 equality selection as the other lookups, so any data kind holding this
        // exact string matches.
        Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection,
                selectionArgs, null);
        // Every matching row adds its raw_contact_id to the result. No de-duplication is done.
        while (cur.moveToNext()) {
            int id = cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            long cID = cur.getLong(id);
            ids.add(cID);
        }
        if (cur != null)
            cur.close();
        return ids;
    }


    //根据手机号查找联系人的raw_contact_id
    public static long getIdByPhone(Context context, String phoneNum) {
        // Returns the raw_contact_id of the first matching row, or 0 when there is no match or any
        // exception occurs. Callers rely on 0 meaning "not in contacts".
        Cursor cursor = null;
        long contactId = 0;
        try {
            // 查询字段
            String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
            // 查询条件
            String selection = ContactsContract.Data.DATA1 + " =? ";
            // 查询字段中的参数
            String[] selectionArgs = new String[]{phoneNum};
            // 获取到 ContentResolver
            ContentResolver resolver = context.getContentResolver();
            // 获取raw_contact_id
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection,
                    selectionArgs, null);
            // Column 0 is RAW_CONTACT_ID because it is the only projected column.
            if (cursor != null && cursor.moveToFirst())
                contactId = cursor.getLong(0);
            try {
                cursor.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return contactId;
    }

    //官方客服电话
    public static List<PhoneModel> addFLJPhone() {
        // Each fixed entry uses the same display name, and each number is passed as both old and
        // new number so it can be matched and rewritten like other models.
        List<PhoneModel> list = new ArrayList<PhoneModel>();
        list.add(new PhoneModel("房东利器官方客服", "400 000 0001", "400 000 0001"));
        list.add(new PhoneModel("房东利器官方客服", "(0755) 0000 0001", "(0755) 0000 0001"));
        list.add(new PhoneModel("房东利器官方客服", "(0755) 0000 0002", "(0755) 0000 0002"));
        list.add(new PhoneModel("房东利器官方客服", "(0755) 0000 0003", "(0755) 0000 0003"));
        return list;
    }


    /**
     * 按房源或房间更新通讯录
     */
    public static void updateAllToAddressByHouseOrRoom(Context context, String Id, boolean isHouse) {
        // Does nothing unless the import-phone setting equals 1. Without READ_CONTACTS the method
        // also returns silently.
        if (Config.getImportPhone() != 1)
            return;
        // Customers, the room and owners are read from the database on the calling thread. Only
        // contact lookups and writes move to the background thread.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            //从数据库读取客户名和手机号
            List<Customer> customerList = CustomerDao.getCustomerByHouseOrRoom(Id, isHouse);

            //从数据库读取业主姓名及手机号
            String houseId = Id;
            // When isHouse is false, Id is a room id, and the owners are fetched by that room's
            // house. For example, a room id resolves through RoomDao to its house id, then
            // OwnerDao lists that house's owners.
            if (!isHouse) {
                houseId = RoomDao.getById(Id).getHouseId();
            }
            List<Owner> ownerList = OwnerDao.getOwnersByHouse(houseId);
            new Thread(() -> {
                //批量添加联系人
                List<PhoneModel> list = new ArrayList<PhoneModel>();
                list.addAll(getCustomerPhones(customerList));
                list.addAll(getOwnerPhones(ownerList));
                // Owners and customers are merged first, so a number shared by both is looked up
                // and written once per model.
                list = PhoneAddressUtils.getPhoneModelsByPhone(context, list);
                PhoneAddressUtils.doOpAddress(context, list);
            }).start();
        }
    }

    /**
     * 将所有的手机号分别执行添加或者修改的操作
     */
    static void doOpAddress(Context context, List<PhoneModel> list) {
        // A contact id of 0 means no existing contact was found, so the model is added; any other
        // id is updated in place.
        List<PhoneModel> addMsg = new ArrayList<>();
        List<PhoneModel> updMsg = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PhoneModel pm2 = list.get(i);
            if (pm2.getContactId() == 0) {
                addMsg.add(pm2);
            } else {
                updMsg.add(pm2);
            }
        }
        // Chunks hold at most 300 models. For example, 650 additions become groups of 300, 300 and
        // 50, so one failing chunk leaves the others applied.
        List<List<PhoneModel>> addGroups = PhoneAddressUtils.spliceArrays(addMsg, 300);
        List<List<PhoneModel>> updGroups = PhoneAddressUtils.spliceArrays(updMsg, 300);
        // totalCount counts chunks, not contacts. With no models both sides are 0, and the
        // completion broadcast is still sent.
        int totalCount = addGroups.size() + updGroups.size(), successCount = 0;
        for (int i = 0; i < addGroups.size(); i++) {
            List<PhoneModel> list2 = addGroups.get(i);
            boolean addSuccess = addApply(context, list2);
            if (addSuccess)
                successCount++;
        }
        for (int i = 0; i < updGroups.size(); i++) {
            List<PhoneModel> list2 = updGroups.get(i);
            boolean updateSuccess = updApply(context, list2);
            if (updateSuccess)
                successCount++;
        }
        // The sync-complete broadcast is local to the app and is sent only when every add and
        // update chunk reported success.
        if (successCount == totalCount) {
            Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 批量添加联系人
     *
     * @param cm 联系人集合
     * @return 成功返回true ,失败返回false
     */
    private static boolean addApply(Context context, List<PhoneModel> cm) {
        // Each model contributes three consecutive operations: a raw contact insert, a name row
        // and a phone row. The whole chunk is one atomic provider batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        PhoneModel pm;
        for (int i = 0; i < cm.size(); i++) {
            // index is the position the raw contact insert will take in the batch. For the second
            // model it is 3, so that model's name and phone rows back-reference result 3 for their
            // raw_contact_id.
            int index = operations.size();
            pm = cm.get(i);
            // Order matters: the raw contact insert must precede the rows that back-reference its
            // index.
            operations.add(getAddStepOne());
            operations.add(addNameOP(index, pm));
            operations.add(addPhoneOP(index, pm));
        }
        // Returns false on either provider exception after printing it. doOpAddress uses this to
        // decide whether to broadcast completion.
        try {
            context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //添加联系人 第一步
    private static ContentProviderOperation getAddStepOne() {
        // Null account type and name create a raw contact not tied to any sync account.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        builder.withYieldAllowed(true);
        return builder.build();
    }

    //添加联系人 姓名
    private static ContentProviderOperation addNameOP(int rawContactInsertIndex, PhoneModel pm) {
        // The name is written to DATA1, which for structured-name rows is the display name. The
        // raw_contact_id comes from the result of the insert at rawContactInsertIndex.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DATA1, pm.getName())
                .withYieldAllowed(true).build();
    }

    //添加联系人 电话
    private static ContentProviderOperation addPhoneOP(int rawContactInsertIndex, PhoneModel pm) {
        // Stores the new number as a mobile-type phone row linked to the freshly inserted raw
        // contact through the same back-reference.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        pm.getNewNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).withYieldAllowed(true).build();
    }

    /**
     * Two updates per model, one for the name row and one for the phone row. Both are keyed by
     * raw_contact_id and MIME type, and the chunk is applied as one batch.
     */
    private static boolean updApply(Context context, List<PhoneModel> cm) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        PhoneModel pm;
        // If a contact lacks a name or phone row, the matching update touches no rows and the
        // batch still counts as successful.
        for (int i = 0; i < cm.size(); i++) {
            pm = cm.get(i);
            operations.add(updNameOp(pm));
            operations.add(updPhoneOP(pm));
        }
        try {
            context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static ContentProviderOperation updNameOp(PhoneModel pm) {
        // Blanks DATA3, which on structured-name rows is the family-name column, and writes the
        // new display name to DATA1. This rewrites the stored name parts along with the display
        // name.
        return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " =? and " + ContactsContract.Data.MIMETYPE + " =? ",
                        new String[]{pm.getContactId() + "", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.Data.DATA3, "")
                .withValue(ContactsContract.Data.DATA1, pm.getName()).withYieldAllowed(true).build();
    }


    private static ContentProviderOperation updPhoneOP(PhoneModel pm) {
        // Rewrites the number and forces the phone type to mobile on every phone row of that raw
        // contact.
        return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " =? and " + ContactsContract.Data.MIMETYPE + " =? ",
                        new String[]{pm.getContactId() + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA1, pm.getNewNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withYieldAllowed(true).build();
    }

    /**
     * Splits a list into consecutive sublists of splitCount items, the last possibly shorter. It
     * returns null for a null list or a splitCount below 1, and an empty result for an empty list.
     */
    public static <T> List<List<T>> spliceArrays(List<T> list,
                                                 int splitCount) {
        // 检查是否能进行拆分
        if (null == list || splitCount < 1) {
            return null;
        }
        List<List<T>> result = new ArrayList<List<T>>();
        int size = list.size();
        // This is ceiling division: size 650 with splitCount 300 gives 650/300 = 2 with a
        // remainder, so count is 3.
        int count = (size % splitCount == 0 ? size / splitCount : (size / splitCount) + 1);
        for (int i = 0; i < count; i++) {
            List<T> subset = new ArrayList<T>();
            // The inner loop stops at size, so the final group of the example takes only indices
            // 600 to 649.
            for (int j = i * splitCount; j < i * splitCount + splitCount; j++) {
                if (j < size) {
                    subset.add(list.get(j));
                } else
                    break;
            }
            result.add(subset);
        }
        return result;
    }
}
