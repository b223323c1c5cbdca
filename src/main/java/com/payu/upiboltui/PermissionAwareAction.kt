/*
 * Acts as a callable that fetches subscriber info through the listener's view model when the core
 * instance has permissions, and reports denial otherwise.
 */
package com.payu.upiboltui

internal class PermissionAwareAction(private val clickListener: UpiBoltClickListener) : () -> Unit {
    override fun invoke() {
        with(PayUUPIBoltUI.coreInstance) {
            // A null core instance counts as denied, because null compared with true is false.
            if (this?.hasPermissions() == true) {
                with(clickListener) {
                    upiFixedBottomSheetViewModel.fetchSubscriberInfo()
                }
            } else {
                clickListener.onPermissionDenied()
            }
        }
    }
}
