/*
 * Turns the meter readings stored for a room into fee-template objects. The caller gets an empty
 * list, not null, when the room has no readings or the query fails.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;

/**
 * 房间表读数记录数据函数库
 */
public class HistoryRoomTableValueDao {

    /**
     * 房间记录的各表读数，转成费用模板（读数作为上次表值），供新租客或换房时带出
     */
    public static List<FeeTemplate> getHistoryRoomTableFeeTempList(String roomId) {
        List<FeeTemplate> feeTemplates = new ArrayList<>();
        try {
            List<HistoryRoomTableValue> list = DataBaseHelper.getDbUtils().selector(HistoryRoomTableValue.class)
                    .where("RoomId", "=", roomId).findAll();
            if (list != null) {
                for (HistoryRoomTableValue value : list) {
                    FeeTemplate feeTemplate = new FeeTemplate();
                    feeTemplate.setFeeTempId(value.getFeetempId());
                    feeTemplate.setFeeTempName(value.getItemName());
                    feeTemplate.setFeeTempType(1);
                    // Last value and this value both take the stored reading, so their difference
                    // starts at zero until a new reading is entered; a stored 356 gives 356 and
                    // 356.
                    feeTemplate.setFeeTempLastValue(value.getItemValue());
                    feeTemplate.setFeeTempThisValue(value.getItemValue());
                    feeTemplates.add(feeTemplate);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return feeTemplates;
    }
}
