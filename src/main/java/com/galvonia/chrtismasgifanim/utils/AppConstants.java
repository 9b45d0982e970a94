/*
 * Holds the strings the app uses to build backend request URLs and to read and write JSON fields
 * and stored settings. There are no methods, only static fields. Callers join baseUrl with a path
 * constant, so creditPath gives baseUrl followed by "ads/credit". baseUrl is the only field that
 * is not final. Many keys are assigned from another constant, so changing the value of the
 * original changes every name that copies it.
 */
package com.galvonia.chrtismasgifanim.utils;

/**
 * Backend paths, request and reply keys, and preference names. Names that stand for one thing
 * share one value. baseUrl is a setting: it points at the backend on this machine by default.
 */
public class AppConstants {
    /**
     * Not final, so it can be reassigned at run time. The account tests swap it through
     * unreachable() to reach the error paths, then put the saved value back. It ends in a slash
     * because none of the paths below starts with one.
     */
    public static String baseUrl = "http://localhost:8080/";

    // --- paths, appended to baseUrl
    public static final String registerPath = "user/register";
    public static final String registerVerifyPath = "user/verify";
    public static final String requestForgotPasswordPath = "user/forgot-password";
    public static final String setNewPasswordPath = "user/set-password";
    /**
     * Used as a prefix: the ads test reads report counters from realClickReportPath plus "/1", not
     * from this path alone.
     */
    public static final String creditPath = "ads/credit";
    public static final String realClickReportPath = "ads/report";
    /**
     * A recharge is the debit. In the recharge test, recharges of 6 and 3 leave the account page
     * showing an expense of Rs. 9, while the refused recharge of 50 adds nothing.
     */
    public static final String debitPath = "recharge/create";
    public static final String getAllRechargePath = "recharge";
    public static final String walletCreatePath = "wallet/create";
    public static final String getAllWalletPath = "wallet";
    public static final String doInterTransferPath = "transfer/create";
    public static final String interTransferDetailsKey = "transfer";
    /**
     * The trailing slash lets a caller append an id directly, as also with personalMessagePath.
     */
    public static final String transferHistoryPath = "transfer/";
    public static final String getDownLinePath = "downline";
    public static final String topUsersPath = "top-users";
    public static final String earningReportPath = "earnings";
    public static final String activeNotificationsPath = "notifications";
    public static final String activeMessagesPath = "messages";
    public static final String personalMessagePath = "messages/";
    public static final String howEarnPath = "how-to-earn";
    public static final String getUserConversationPath = "chat";
    public static final String replyUserPath = "chat/reply";

    // --- the reply's fields
    public static final String successKey = "success";
    /**
     * flagKey and successKey both read the reply's "success" field, so code using either name
     * checks the same value.
     */
    public static final String flagKey = successKey;
    public static final String statusCodeKey = "code";
    /**
     * codeKey is the same "code" field as statusCodeKey.
     */
    public static final String codeKey = statusCodeKey;
    public static final String messageKey = "message";
    /**
     * The report counters come back inside this object; the ads test reads click and download
     * counts from it.
     */
    public static final String dataKey = "data";
    /**
     * The register reply carries the new user's referral_code under this key, which the group test
     * uses to register a second user under the first.
     */
    public static final String DETAIL_KEY = "details";

    // --- user and session
    public static final String TOKEN_KEY = "token";
    /**
     * tokenKey and LOGIN_KEY are both "token". The ads test reads the saved session token with
     * AdHelper.getPreference(tokenKey, ...).
     */
    public static final String tokenKey = TOKEN_KEY;
    public static final String LOGIN_KEY = TOKEN_KEY;
    public static final String ID_KEY = "id";
    public static final String idKey = ID_KEY;
    /**
     * USER_KEY and idKey both resolve to "id".
     */
    public static final String USER_KEY = ID_KEY;
    public static final String MOBILE_NO_KEY = "mobile_no";
    public static final String mobileNoKey = MOBILE_NO_KEY;
    public static final String userNameKey = "user_name";
    public static final String passwordKey = "password";
    public static final String confirmPassKey = "confirm_password";
    public static final String otpKey = "otp";
    public static final String referralCodeKey = "referral_code";
    public static final String referrerCodeKey = "referrer_code";
    public static final String balanceKey = "balance";
    public static final String incomeKey = "income";
    public static final String expenseKey = "expense";
    public static final String userIdKey = "user_id";
    public static final String userTypeKey = "user_type";

    // --- device
    public static final String mobImeiKey = "imei";
    public static final String mobImei2Key = "imei2";
    public static final String gcmIdKey = "gcm_id";
    public static final String macAddressKey = "mac_address";
    public static final String serialKey = "serial";
    public static final String hardwareKey = "hardware";
    public static final String deviceNameKey = "device_name";
    public static final String deviceIdKey = "device_id";
    public static final String advertisingIdKey = "advertising_id";
    public static final String keyName = "key";
    public static final String appNameKey = "app_name";
    public static final String packageNameKey = "package_name";
    public static final String senderNumber = "000000000000";

    // --- ads
    public static final String AD_TYPE_KEY = "ad_type";
    public static final String adTypeKey = AD_TYPE_KEY;
    /**
     * Tabs 1 to 4 each have two names for one value, while tab5Key has one. Their ad arrays are
     * stored by Prefs as key1 to key5, keyOther and keyOther1, and the ads test expects the tab1
     * placements in key1 and the tab4 placements in key4.
     */
    public static final String TAB1_KEY = "tab1";
    public static final String tab1Key = TAB1_KEY;
    public static final String TAB2_KEY = "tab2";
    public static final String tab2Key = TAB2_KEY;
    public static final String TAB3_KEY = "tab3";
    public static final String tab3Key = TAB3_KEY;
    public static final String TAB4_KEY = "tab4";
    public static final String tab4Key = TAB4_KEY;
    public static final String tab5Key = "tab5";
    public static final String TABOTHER_KEY = "tab_other";
    public static final String TABOTHER1_KEY = "tab_other1";
    public static final String MAX_CLICK_KEY = "max_click";
    public static final String maxClickKey = MAX_CLICK_KEY;
    public static final String CURRENT_CLICK_KEY = "current_click";
    /**
     * The background sync writes these limits through Prefs.setMinSecond and Prefs.setMaxSecond.
     */
    public static final String MIN_AD_SECOND_KEY = "min_ad_second";
    public static final String MAX_AD_SECOND_KEY = "max_ad_second";
    public static final String typeKey = "type";
    public static final String viewTimeKey = "view_time";
    public static final String packageKey = "package";
    public static final String timestampKey = "timestamp";
    /**
     * Counters come in per-type and total pairs. The ads test reads interstitial_click, click and
     * download as strings such as "1".
     */
    public static final String interstitialClickKey = "interstitial_click";
    public static final String clickKey = "click";
    public static final String totalInterstitialClickKey = "total_interstitial_click";
    public static final String totalClickKey = "total_click";
    public static final String interstitialDownloadKey = "interstitial_download";
    public static final String downloadKey = "download";
    public static final String totalInterstitialDownloadKey = "total_interstitial_download";
    public static final String totalDownloadKey = "total_download";

    // --- preferences
    public static final String SETTINGS_KEY = "settings";
    public static final String CONFIG_KEY = "config";
    public static final String NOTIFICATION_KEY = "notification_type";
    /**
     * notificationTypeKey is another name for "notification_type".
     */
    public static final String notificationTypeKey = NOTIFICATION_KEY;

    // --- lists and rows
    public static final String nameKey = "name";
    public static final String countKey = "count";
    /**
     * The task page puts the tapped task's number here as a string; tapping task 2 starts an
     * intent with tab_id "2".
     */
    public static final String tabIdKey = "tab_id";
    /**
     * FullPageViewActivity gets the asset path here (e.g. "christmas/card_star.png") and the bare
     * file name under nameKey (e.g. "card_star.png").
     */
    public static final String fileNameKey = "file_name";
    public static final String pathKey = "path";
    public static final String shayriKey = "shayri";
    public static final String urlKey = "url";
    public static final String titleKey = "title";
    public static final String statusKey = "status";
    public static final String msgKey = "msg";
    public static final String dateKey = "date";
    public static final String timeKey = "time";
    public static final String datetimeKey = "datetime";
    public static final String dayKey = "day";
    public static final String monthKey = "month";
    public static final String operatorKey = "operator";
    public static final String amountKey = "amount";
    public static final String remarksKey = "remarks";
    public static final String responseIdKey = "response_id";
    public static final String refundDateKey = "refund_date";
    public static final String refundTimeKey = "refund_time";
    public static final String walletNameKey = "wallet_name";
    public static final String transactionAmountKey = "transaction_amount";
    public static final String transactionDateKey = "transaction_date";
    public static final String appKey = "app";
    public static final String transferNoteKey = "transfer_note";
    public static final String beforeBalanceKey = "before_balance";
    public static final String afterBalanceKey = "after_balance";
    public static final String errorStatusKey = "error_status";
    public static final String errorMsgKey = "error_msg";
    public static final String toAppIdKey = "to_app_id";
    public static final String interpositionKey = "inter_position";
    public static final String interUpdateKey = "inter_update";
}
