/*
 * Each constant names one step a caller may put in launchFlow's actionList.
 */
package com.ixtafen.sdkx

/**
 * The steps of SdkXComponent.launchFlow, in the order a caller lists them.
 */
enum class LaunchAction {
    CHECK_PERMISSIONS,
    SHOW_POLICY,
    LOGIN,
    CHECK_REAL_NAME,
    CHECK_GAME_TIME
}
