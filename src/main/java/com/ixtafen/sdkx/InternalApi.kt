package com.ixtafen.sdkx

/**
 * 仅供SDK内部使用的接口
 */
@RequiresOptIn(message = "SdkX internal API", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class InternalApi
