// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.enums

sealed class NetworkResponse<out T> {
    class Success(val data: Any?) : NetworkResponse<Nothing>()
    class Failure(val message: String? = null, val errorData: Any? = null, val data: Any? = null) : NetworkResponse<Nothing>()
    class FailureWithAlert(val message: String) : NetworkResponse<Nothing>()
    class Loading : NetworkResponse<Nothing>()
}
