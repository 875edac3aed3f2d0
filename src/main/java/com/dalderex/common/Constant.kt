/*
 * Compile-time constants for the app: server URLs, string keys prefixed with user-prefs, role and
 * language codes, contact numbers, result codes and message texts. REST_MEMBER and REST_AGENT are
 * built by concatenating onto BASE_URL, so changing BASE_URL moves both of them.
 */
package com.dalderex.common

object Constant {
    const val BASE_URL : String = "http://203.0.113.10:8080/"
    /**
     * The value ends with a slash, and the Path constants have no leading slash.
     */
    const val REST_MEMBER : String = BASE_URL+"gmi-member/api/"
    const val REST_AGENT : String = BASE_URL+"gmi-api-v2/api/agent/"
    private const val BASE_MEMBER_API : String = BASE_URL+"gmi-member/"
    private const val BASE_AGENT_API : String = BASE_URL+"gmi-api-v2/"

    const val USER_PREFS = "user-prefs"
    const val USER_PREFS_DATA = "user-prefs-data"
    const val USER_PREFS_NAME = "user-prefs-name"
    const val USER_PREFS_TOKEN = "user-prefs-token"
    const val USER_PREFS_BUNDLE = "user-prefs-bundle"
    const val USER_PREFS_INFO = "user-prefs-info"

    const val MEMBER = "MEMBER"
    const val AGENT = "AGENT"
    const val COMMON = "COMMON"
    const val ENG = "en"
    const val INA = "in"
    const val CALL_CENTER = "080000000000"
    const val SERVICE_NUMBER = "080000000000"
    const val SERVICE_CONDITION = ""
    /**
     * These three codes are strings, not numbers, so callers compare them as text, like SUCCESS
     * "0".
     */
    const val NO_CONNECTION : String = "91"
    const val FAILED_HTTP : String = "92"
    const val FAILED_EXC : String = "93"
    const val CONNECT_EXCEPTION : String = "Failed Connect to Server. Please check your connection."
    /**
     * This text ends with "Error Code : " so that a code can be appended after it.
     */
    const val SERVER_EXCEPTION : String = "An error occurred on the server. Error Code : "
    const val SUCCESS : String = "0"
    const val FAILED : String = "1"
    const val FAILED_LOGOUT : String = "2"
}
