/*
 * Builds an in-memory permission map for the logged-in account from the sub-user list stored on
 * the device, and answers permission checks against it. initAuthority has to run after that list
 * is stored and again whenever the login changes. Until then, or when no sub-user matches,
 * haveAuthority grants everything.
 */
package brivario.project.rentalhouse.app.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.dao.SubUsersDao;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;

/**
 * 子账号权限：登录名与同步数据中某个子账号相同时按其各模块的操作（V 查看、A 新增、E 编辑、D 删除、T 到账）判断，
 * 主账号拥有全部权限
 */
public class AuthorityUtil {

    /** 模块 → 允许的操作；为 null 时为主账号 */
    private static Map<String, String> authorities;

    /**
     * 从本地数据读取当前登录账号的权限，并记下是否为子账号（Config.getAccessType() 为 1）
     */
    public static synchronized void initAuthority() {
        // Reset first, so a failed lookup leaves full rights instead of the previous account's
        // map.
        authorities = null;
        SubUsers current = null;
        try {
            List<SubUsers> subUsers = SubUsersDao.getList();
            String userName = normalize(Config.getUserName());
            if (subUsers != null && userName.length() > 0) {
                for (SubUsers subUser : subUsers) {
                    if (userName.equals(normalize(subUser.getLoginName()))) {
                        // The list entry only gives the id. The full record with its operation
                        // list is loaded by that id.
                        current = SubUsersDao.getById(subUser.getSubUserId());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (current != null) {
            authorities = new HashMap<>();
            if (current.subUsersOperationList != null) {
                for (SubUsersOperation operation : current.subUsersOperationList) {
                    String old = authorities.get(operation.getModule());
                    // Several entries for one module are joined with commas, e.g. V then E give
                    // "V,E".
                    authorities.put(operation.getModule(), (old == null ? "" : old + ",") + operation.getOperation());
                }
            }
        }
        // Stored so other code can read sub-account status from preferences without this map.
        Config.setAccessType(current != null ? 1 : 0);
    }

    private static String normalize(String loginName) {
        if (loginName == null) {
            return "";
        }
        String name = loginName.trim();
        // Both names lose a leading +86 and all spaces before comparing, e.g. "+86 138 0000"
        // matches "1380000".
        if (name.startsWith("+86")) {
            name = name.substring(3);
        }
        return name.replace(" ", "");
    }

    /**
     * 当前账号是否可对 module 执行 operation
     */
    public static synchronized boolean haveAuthority(String module, String operation) {
        if (authorities == null) {
            // Main account, or initAuthority not yet run: every check passes.
            return true;
        }
        String operations = authorities.get(module);
        // A module with no entry is denied. The check is a substring test on the joined text, e.g.
        // "V,E" allows "E".
        return operations != null && operations.contains(operation);
    }
}
