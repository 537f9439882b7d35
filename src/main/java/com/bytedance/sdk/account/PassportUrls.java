/*
 * Supplies the passport endpoint URLs used by account requests. Each getter passes a fixed path to
 * the inherited buildUrl, so the host part is whatever buildUrl adds.
 */
package com.bytedance.sdk.account;

import unnamed.DeviceParams;

public class PassportUrls extends DeviceParams {
    public static String getSendCodeUrl() {
        return buildUrl("/passport/mobile/send_code/v1/");
    }

    public static String getMobileLoginUrl() {
        return buildUrl("/passport/mobile/login/");
    }

    public static String getCancelLoginUrl() {
        return buildUrl("/passport/cancel/login/");
    }

    public static String getAccountInfoUrl() {
        return buildUrl("/passport/account/info/v2/");
    }

    public static String getLogoutUrl() {
        return buildUrl("/passport/user/logout/");
    }

    public static String getSmsLoginUrl() {
        return buildUrl("/passport/mobile/sms_login/");
    }
}
