/*
 * Maps a sub-account row of table T_SUBUSERS with its role, keyed by subUserId. Its operations are
 * held in memory in subUsersOperationList and match SubUsersOperation rows by the same subUserId.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Sub-account of the landlord and its role.
 */
@Table(name = "T_SUBUSERS")
public class SubUsers {

    /**
     * Not stored; -1 marks a role header in the list.
     */
    public int type;
    public List<SubUsersOperation> subUsersOperationList;

    /**
     * autoGen is false, so the id must come with the data; the database does not generate it.
     */
    @Column(name = "SubUserId", isId = true, autoGen = false)
    private int subUserId;
    @Column(name = "LoginName")
    private String loginName;
    @Column(name = "NickName")
    private String nickName;
    @Column(name = "RoleId")
    private int roleId;
    @Column(name = "RoleName")
    private String roleName;
    /**
     * All house names are kept together in one text column.
     */
    @Column(name = "HouseNames")
    private String houseNames;

    public int getSubUserId() {
        return subUserId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getHouseNames() {
        return houseNames;
    }
}
