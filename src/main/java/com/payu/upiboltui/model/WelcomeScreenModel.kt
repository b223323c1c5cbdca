/*
 * Names the next screen, records whether permissions are held, and carries untyped data for that
 * screen.
 */
package com.payu.upiboltui.model

data class WelcomeScreenModel(
        val nextAction: ScreenType,
        val hasPermissions: Boolean,
        val nextActionData: Any?
)
