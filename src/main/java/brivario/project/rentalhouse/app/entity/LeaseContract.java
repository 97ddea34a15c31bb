/*
 * Carries one lease contract parsed from server JSON by objectFromData, with tenant, address,
 * term, money, fee and equipment details. The nested RoomItem, FeeItem and RoomMate lists come in
 * the same JSON and are filled by Gson in the same pass. Setters let callers change the tenant,
 * address, term, rent, deposit, remark and PDF links. ItemId, IsOwner, HouseName and RoomName have
 * only getters. Of the three lists, only the roommate list can be replaced as a whole.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * Lease contract (draft or signed) as the server sends it under "LeaseContract".
 */
public class LeaseContract {

    private int LeaseContractId;
    private int ItemId;
    /**
     * A boolean here, while LeaseContractItem keeps its IsOwner as an int.
     */
    private boolean IsOwner;
    private String HouseName;
    private String RoomName;
    private String TenantName;
    private String TenantIdentityCode;
    private int TenantType;
    private String Province;
    private String City;
    private String District;
    private String Address;
    private double RoomArea;
    private String Usage;
    /**
     * Dates are kept as the strings the server sends. Nothing here parses or orders them, so
     * EndRental is never checked to come after BeginRental.
     */
    private String BeginRental;
    private String EndRental;
    private int SettlementCycle;
    private int SettlementUnit;
    /**
     * Money is held as double, so sums of these values can carry binary rounding: for example, 0.1
     * + 0.2 gives 0.30000000000000004.
     */
    private double Rent;
    private double Deposit;
    private String Remark;
    private int CostHolder;
    private String ViewPDFUrl;
    private String DownLoadPDFUrl;
    /**
     * Gson fills these lists from JSON arrays under the same key. An absent key leaves the list
     * null, so callers must test for null before iterating.
     */
    private List<RoomItem> RoomItemArr;
    private List<RoomMate> RoommateArr;
    private List<FeeItem> SortFeeArr;

    /**
     * Builds a fresh Gson per call. A null input returns null.
     */
    public static LeaseContract objectFromData(String str) {
        return new Gson().fromJson(str, LeaseContract.class);
    }

    public int getLeaseContractId() {
        return LeaseContractId;
    }

    /**
     * None of the setters checks its argument, so a null string or an out-of-range code is stored
     * exactly as given.
     */
    public void setLeaseContractId(int LeaseContractId) {
        this.LeaseContractId = LeaseContractId;
    }

    public int getItemId() {
        return ItemId;
    }

    /**
     * Gson reads fields directly, so this accessor's name has no effect on parsing.
     */
    public boolean getIsOwner() {
        return IsOwner;
    }

    public String getHouseName() {
        return HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public String getTenantIdentityCode() {
        return TenantIdentityCode;
    }

    public void setTenantIdentityCode(String TenantIdentityCode) {
        this.TenantIdentityCode = TenantIdentityCode;
    }

    public int getTenantType() {
        return TenantType;
    }

    public void setTenantType(int TenantType) {
        this.TenantType = TenantType;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public double getRoomArea() {
        return RoomArea;
    }

    public void setRoomArea(double RoomArea) {
        this.RoomArea = RoomArea;
    }

    public String getUsage() {
        return Usage;
    }

    public void setUsage(String Usage) {
        this.Usage = Usage;
    }

    public String getBeginRental() {
        return BeginRental;
    }

    public void setBeginRental(String BeginRental) {
        this.BeginRental = BeginRental;
    }

    public String getEndRental() {
        return EndRental;
    }

    public void setEndRental(String EndRental) {
        this.EndRental = EndRental;
    }

    public int getSettlementCycle() {
        return SettlementCycle;
    }

    public void setSettlementCycle(int SettlementCycle) {
        this.SettlementCycle = SettlementCycle;
    }

    public int getSettlementUnit() {
        return SettlementUnit;
    }

    public void setSettlementUnit(int SettlementUnit) {
        this.SettlementUnit = SettlementUnit;
    }

    public double getRent() {
        return Rent;
    }

    public void setRent(double Rent) {
        this.Rent = Rent;
    }

    public double getDeposit() {
        return Deposit;
    }

    public void setDeposit(double Deposit) {
        this.Deposit = Deposit;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public int getCostHolder() {
        return CostHolder;
    }

    public void setCostHolder(int CostHolder) {
        this.CostHolder = CostHolder;
    }

    public String getViewPDFUrl() {
        return ViewPDFUrl;
    }

    public void setViewPDFUrl(String ViewPDFUrl) {
        this.ViewPDFUrl = ViewPDFUrl;
    }

    public void setDownLoadPDFUrl(String DownLoadPDFUrl) {
        this.DownLoadPDFUrl = DownLoadPDFUrl;
    }

    /**
     * Returns the list the contract itself holds, so adding or removing through it changes this
     * contract.
     */
    public List<RoomItem> getRoomItemArr() {
        return RoomItemArr;
    }

    public List<RoomMate> getRoommateArr() {
        return RoommateArr;
    }

    public List<FeeItem> getSortFeeArr() {
        return SortFeeArr;
    }

    /**
     * The setter is spelled RoomMate while the field and getter use Roommate. Gson goes by the
     * field, so the JSON key stays RoommateArr. Passing null clears the list.
     */
    public void setRoomMateArr(List<RoomMate> roomMateArr) {
        RoommateArr = roomMateArr;
    }

    /**
     * Equipment line of the leased room.
     */
    public static class RoomItem {

        private String RoomItemName;
        private String RoomItemValue;

        public String getRoomItemName() {
            return RoomItemName;
        }

        public String getRoomItemValue() {
            return RoomItemValue;
        }
    }

    /**
     * Fee agreed in the contract.
     */
    public static class FeeItem {

        private String FeeName;
        private int FeeType;
        private int FeeUnit;
        /**
         * FeePrice and FeeMoney are separate fields, and nothing in this class derives one from
         * the other.
         */
        private double FeePrice;
        private double FeeMoney;
        private double BeginValue;

        public String getFeeName() {
            return FeeName;
        }

        public int getFeeType() {
            return FeeType;
        }

        public int getFeeUnit() {
            return FeeUnit;
        }

        public double getFeePrice() {
            return FeePrice;
        }

        public double getFeeMoney() {
            return FeeMoney;
        }

        public double getBeginValue() {
            return BeginValue;
        }
    }

    /**
     * Roommate named in the contract.
     */
    public static class RoomMate {

        /**
         * Unlike RoomItem and FeeItem, RoomMate has setters. Roommates can therefore be built or
         * edited locally and put back into the contract through setRoomMateArr.
         */
        private String RoommateName;
        private String RoommateCode;

        public String getRoommateName() {
            return RoommateName;
        }

        public void setRoommateName(String roommateName) {
            RoommateName = roommateName;
        }

        public String getRoommateCode() {
            return RoommateCode;
        }

        public void setRoommateCode(String roommateCode) {
            RoommateCode = roommateCode;
        }
    }
}
