package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 打开应用商店中的应用详情页
 */
public class MarketUtils {

    /**
     * @param appPkg    应用包名
     * @param marketPkg 商店包名，为空时由系统选择
     */
    public static void launchAppDetail(String appPkg, String marketPkg) {
        Context context = CommonUtils.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            if (!TextUtils.isEmpty(marketPkg)) {
                // With a package set, only that store may handle the link.
                intent.setPackage(marketPkg);
            }
            // Lets the intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when no installed app handles the link, including when the named store is
            // not installed.
            Tools.Toast_S(context, "未找到应用商店");
        }
    }
}
