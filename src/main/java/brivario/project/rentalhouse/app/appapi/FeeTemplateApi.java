/*
 * Sends a fee template to be hidden, with FeeTempHideId blank and the template's fields merged in.
 */
package brivario.project.rentalhouse.app.appapi;

import brivario.project.rentalhouse.app.entity.FeeTemplate;

/**
 * 费用项隐藏
 */
public class FeeTemplateApi extends BaseApi {

    public static AppApiResponse hideFeeTemp(FeeTemplate feeTemplate) {
        return post(URL_HIDE_FEE_TEMPLATE, putAll(params("FeeTempHideId", ""), feeTemplate));
    }
}
