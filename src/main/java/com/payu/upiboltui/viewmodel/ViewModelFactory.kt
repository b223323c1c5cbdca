/*
 * Builds the UI's view models for a ViewModelProvider. Only UpiBoltViewModel and BankListViewModel
 * get the shared BoltSession; the others get just the application.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payu.upiboltui.utils.BoltSession

class ViewModelFactory(val application: Application, val session: BoltSession?) : ViewModelProvider.AndroidViewModelFactory(application) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The first match wins. Asking for UpiBoltAccountsViewModel can never yield a BankListViewModel,
        // because its branch is checked first.
        return when {
            // isAssignableFrom is true when the requested class is the listed class or a supertype
            // of it, so a request can be served by an earlier branch than the one naming it.
            modelClass.isAssignableFrom(UpiBoltViewModel::class.java) -> UpiBoltViewModel(application, session) as T
            modelClass.isAssignableFrom(LinkedAccountsViewModel::class.java) -> LinkedAccountsViewModel(application) as T
            modelClass.isAssignableFrom(DisputesViewModel::class.java) -> DisputesViewModel(application) as T
            modelClass.isAssignableFrom(UpiBoltAccountsViewModel::class.java) -> UpiBoltAccountsViewModel(application) as T
            modelClass.isAssignableFrom(TransactionHistoryViewModel::class.java) -> TransactionHistoryViewModel(application) as T
            // The session is passed as is, even when null.
            modelClass.isAssignableFrom(BankListViewModel::class.java) -> BankListViewModel(application, session) as T
            modelClass.isAssignableFrom(UpiBoltCommonViewModel::class.java) -> UpiBoltCommonViewModel(application) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
