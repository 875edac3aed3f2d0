/*
 * Relative endpoint paths, a file host address and two integer row counts. The top-level resource
 * names are concatenated at compile time into the nested MEMBER and AGENT objects. Every MEMBER
 * path is built from one of those resource prefixes, while AGENT mixes ACCOUNT-prefixed entries
 * with literal strings. Paths ending in "/", "?" or "?name=" expect the caller to append a
 * segment, a query string or a value directly.
 */
package com.dalderex.common

object Path {
    /**
     * The file host is a separate address from Constant.BASE_URL.
     */
    const val FILE_PATH = "http://files.example:9000/"
    /**
     * File type codes are kept as strings, "1" and "2".
     */
    const val FILE_TYPE_KTP = "1"
    const val FILE_TYPE_PICT = "2"
    /**
     * These two are Int, unlike the String constants around them.
     */
    const val ROW : Int = 10
    const val ROW_LARGE : Int = 20

    // RESOURCE
    const val AUTH = "auth"
    const val HOME = "home"
    const val UTILITY = "utility"
    const val ACCOUNT = "account"
    const val ARISAN = "arisan"
    const val INBOX = "inbox"
    /**
     * Inside the MEMBER object, LOGIN resolves to MEMBER.LOGIN ("auth/login"), so this top-level
     * value has to be written as Path.LOGIN there.
     */
    const val LOGIN = "login"
    const val TRX = "transaction"
    const val NOTIFICATION = "notification"
    const val REFERRAL = "referral"
    const val PARTNER = "partner"

    /**
     * Path.MEMBER is an object and is unrelated to the string Constant.MEMBER; for example,
     * VERIFY_CODE evaluates to "auth/verify_code".
     */
    object MEMBER {
        const val VERIFY_CODE = AUTH+"/verify_code"
        const val CREATE_PIN = AUTH+"/create_pin"
        const val OTP_PIN_VALIDATE = AUTH+"/otp_pin_validate"
        const val CHECK_PIN = AUTH+"/check_pin"
        const val LOGIN = AUTH+"/login"
        const val CHECK_OLD_PIN = AUTH+"/check_old_pin"

        const val SETUP_ACCOUNT = ACCOUNT+"/setup_account"
        const val ACCOUNT_INFO = ACCOUNT+"/account_info"
        const val PROFILE_CHANGE = ACCOUNT+"/profile_change"

        const val ADDRESS_ADD = ACCOUNT+"/add_address"
        const val ADDRESS_EDIT = ACCOUNT+"/edit_address"
        const val ADDRESS_LIST = ACCOUNT+"/address_list"
        /**
         * With the trailing slash, the caller appends one path segment, giving
         * "account/default_address/" plus that segment.
         */
        const val ADDRESS_DEFAULT = ACCOUNT+"/default_address/"

        const val KTP_UPDATE = ACCOUNT+"/update_ktp"
        const val KTP_INFO = ACCOUNT+"/ktp_info"
        const val DASHBOARD = HOME+"/dashboard"
        const val BOARDING = HOME+"/screen_boarding"

        const val BANK_ADD = UTILITY+"/add_bank"
        const val BANK_LIST = UTILITY+"/bank_list"
        const val BANK_EDIT = UTILITY+"/edit_bank"
        const val BANK_DEFAULT = UTILITY+"/default_bank/"

        const val UPLOAD_FILE = UTILITY+"/upload_file/"
        /**
         * The search value is concatenated after "q=" with no encoding in this code.
         */
        const val GET_BANK = UTILITY+"/get_bank?q="
        const val GET_DISTRICT = UTILITY+"/get_district?q="
        /**
         * The member version check lives under utility, while AGENT.CHECK_VERSION resolves to
         * "account/check_version".
         */
        const val CHECK_VERSION = UTILITY+"/check_version"
        const val POST_ACCOUNT = ACCOUNT+"/post_account"
        const val HELP_LIST = UTILITY+"/help_list"

        const val ARISAN_REGISTER : String = ARISAN+"/register"
        const val ARISAN_INFO = ARISAN+"/info"
        const val ARISAN_EVENT = ARISAN+"/event"
        const val ARISAN_EVENT_RESERVE = ARISAN+"/event_reserve"
        /**
         * A bare "?" leaves the whole query string to the caller.
         */
        const val ARISAN_STATUS_LIST = ARISAN+"/status_list?"
        /**
         * The value for kelompok is appended directly after "=".
         */
        const val ARISAN_STATUS_DETAIL = ARISAN+"/status_detail?kelompok="

        const val INBOX_LIST = INBOX+"/list?"
        const val INBOX_READ = INBOX+"/read/"

        const val CART_LIST = TRX+"/cart_list"
        const val PAYMENT_METHOD = TRX+"/payment_method"
        /**
         * Like the other "?"-terminated paths, this one expects the caller to add its query
         * parameters.
         */
        const val VOUCHER_LIST = TRX+"/voucher_list?"
        const val CHECK_PROMO_CODE = TRX+"/check_promo_code"

        const val NOTIFICATION_LIST  = NOTIFICATION+"/list?"
        const val NOTIFICATION_COUNT  = NOTIFICATION+"/count"
        const val NOTIFICATION_READ  = NOTIFICATION+"/read/"

        //REFERRAL
        const val REFERRAL_LIST = REFERRAL+"/list?"
        const val REFERRAL_REFERRER = REFERRAL+"/referrer/"
        const val REFERRAL_ADD = REFERRAL+"/add"
        const val WITHDRAW_LIST = REFERRAL+"/withdraw_list?"
        const val WITHDRAW_REQUEST = REFERRAL+"/withdraw"

        //PARTNER
        const val PARTNER_LIST  = PARTNER+"/list?"

    }

    /**
     * ACCOUNT-prefixed entries become "account/..."; the dashboard, member, winner and support
     * paths are literals and do not use the top-level resource constants.
     */
    object AGENT {
        const val ACCOUNT_VALIDATE_PASSWORD : String = ACCOUNT+"/validate_password"
        /**
         * The email is appended right after "email=", in the same way the token is appended on the
         * next line.
         */
        const val ACCOUNT_FORGOT_PASSWORD = ACCOUNT+"/forgot_password?email="
        const val ACCOUNT_CHECK_TOKEN_FORGOT = ACCOUNT+"/check_token_forgot?token="
        const val ACCOUNT_RESET_PASSWORD : String = ACCOUNT+"/reset_password"
        const val ACCOUNT_CHANGE_PASSWORD : String = ACCOUNT+"/change_password"
        const val DASHBOARD_COUNTER : String = "dashboard/notification_counter"
        const val DASHBOARD_MAIN : String = "dashboard/main"
        const val ACCOUNT_PERIODE_ARISAN : String = ACCOUNT+"/periode_arisan"
        const val DASHBOARD_NOTIFICATION : String = "dashboard/notification"
        const val DASHBOARD_BOARDING : String = "dashboard/screen_boarding"
        const val CHECK_VERSION : String = ACCOUNT+"/check_version"

        const val MEMBER_LIST : String = "member/list?"
        const val MEMBER_SEARCH : String = "member/search?"
        /**
         * The three member detail paths each end at "member=" and take the member value appended.
         */
        const val MEMBER_DETAIL_TAGIHAN : String = "member/detail/tagihan?member="
        const val MEMBER_DETAIL_ARISAN : String = "member/detail/arisan?member="
        const val MEMBER_SUMMARY : String = "member/summary?member="

        const val WINNER_LIST : String = "winner/list?"
        const val WINNER_SEARCH : String = "winner/search?"

        const val SUPPORT_SUMMARY : String = "support/summary"
        const val SUPPORT_HISTORY : String = "support/history?"
        const val SUPPORT_ME : String = "support/me?"
        const val SUPPORT_REFERRER : String = "support/referrer?"
        const val SUPPORT_REKENING : String = "support/rekening"
        /**
         * This path extends SUPPORT_REKENING by one more segment, "/me".
         */
        const val SUPPORT_MY_REKENING : String = "support/rekening/me"
        const val SUPPORT_WITHDRAW : String = "support/withdraw"
        const val SUPPORT_ADD_REFERRAL : String = "support/referral/add"
    }
}
