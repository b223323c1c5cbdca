package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.model.ScreenType

/**
 * ViewModel: raise dispute list and dispute status queries.
 *
 * @param application Application context passed through to [UpiBoltViewModel].
 */
class DisputesViewModel(application: Application) : UpiBoltViewModel(application) {

    /** LiveData posted to when the dispute list is fetched. */
    internal val _disputesLiveData = MutableLiveData<Any>()
    val disputesResult: LiveData<Any> = _disputesLiveData

    /** LiveData posted to when a dispute status query completes. */
    internal val _queryStatusLiveData = MutableLiveData<Any>()
    val queryStatusResult: LiveData<Any> = _queryStatusLiveData

    /** Entry point that immediately fetches the dispute list on startup. */
    init {
        // Runs from the constructor, so Loading is posted and the list is requested as soon as the
        // ViewModel exists.
        fetchData()
    }

    /**
     * Fetches the list of disputes for display in the dispute list.
     * Posts Loading state immediately and then Success/Failure via [DisputeListCallback].
     */
    override fun fetchData() {
        // Kept local and handed to the callback rather than stored in a shared field. The
        // initiated event itself is logged with a start of 0.
        val startTime = System.currentTimeMillis()
        logAnalyticsEventDefaults("boltFetchDisputes", "initiated", 0L, "management")
        // Set before the request so retry() repeats the list fetch; retry ignores every other
        // value.
        lastAction = ScreenType.RAISE_DISPUTE_LIST
        _disputesLiveData.value = NetworkResponse.Loading()
        PayUUPIBoltUI.coreInstance?.fetchQueryList(DisputeListCallback(this, startTime))
    }

    override fun retry() {
        when (lastAction) {
            ScreenType.RAISE_DISPUTE_LIST -> fetchData()
            else -> Unit
        }
    }
}
