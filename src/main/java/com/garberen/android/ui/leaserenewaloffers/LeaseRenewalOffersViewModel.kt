/*
 * Drives a lease renewal offer screen through LiveData. loadOffer fetches an offer by id and posts
 * it to viewState as OfferLoaded, or posts Error. acceptSelectedOffer and chooseOption act only
 * while OfferLoaded is the current state, so a successful load must come first. Each sends one
 * request for that offer, sets loading around it, and posts Accepted, OptionChosen or Error to
 * viewState. When the server can't be reached, they fire the one-shot errorMessage event instead
 * and leave viewState unchanged.
 */
package com.garberen.android.ui.leaserenewaloffers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.leaserenewal.LeaseRenewalApi
import com.garberen.android.api.leaserenewal.acceptLeaseRenewalOffer
import com.garberen.android.api.leaserenewal.chooseLeaseRenewalOption
import com.garberen.android.model.LeaseRenewalOffer
import com.garberen.android.util.Logger
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback

class LeaseRenewalOffersViewModel : ViewModel() {
    /**
     * Built on first use, so constructing the ViewModel makes no API object.
     */
    private val api by lazy { LeaseRenewalApi.createApi() }

    val loading: LiveData<Boolean>
        get() = _loading
    private val _loading = MutableLiveData(false)

    val viewState: LiveData<State>
        get() = _viewState
    private val _viewState = MutableLiveData<State>(State.Idle)

    val errorMessage: SingleLiveEvent<String>
        get() = _errorMessage
    private val _errorMessage = SingleLiveEvent<String>()

    /**
     * Reads the latest applied viewState. A value that is posted but not yet delivered is not seen
     * here. Without an OfferLoaded state, op never runs and only the state's class is logged, so
     * the call is silently dropped.
     */
    private fun withSelectedOffer(op: (offer: LeaseRenewalOffer) -> Unit) {
        val offerLoadedState = viewState.value as? State.OfferLoaded
        if (offerLoadedState != null) {
            op(offerLoadedState.offer)
        } else {
            Logger.i(
                "View in unexpected state when selecting option",
                "error", mapOf("view_state" to viewState.value?.javaClass.toString()))
        }
    }

    /**
     * Accepted carries the acceptedMessage of the offer captured when the call started.
     */
    fun acceptSelectedOffer() = withSelectedOffer { offer ->
        _loading.postValue(true)
        val call = api.acceptLeaseRenewalOffer(offer.buildingId, offer.id)
        call.enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                // This is the case where we weren't able to reach the server.
                _loading.postValue(false)
                // viewState stays OfferLoaded here, so the user can retry. The event carries no
                // text.
                _errorMessage.postValue(null)
            }

            override fun onResponse(call: Call<ApiResponse>, response: retrofit2.Response<ApiResponse>) {
                _loading.postValue(false)

                if (response.isSuccessful) {
                    _viewState.postValue(State.Accepted(offer.acceptedMessage))
                } else {
                    // A non-2xx reply replaces OfferLoaded with Error, so later accept or choose
                    // calls are dropped by withSelectedOffer.
                    val errorMessage = response.errorMessage()
                    _viewState.postValue(State.Error(errorMessage))
                }
            }

        })
    }

    /**
     * Does not touch loading. A network failure posts Error with no message.
     */
    fun loadOffer(id: String) {
        api.getLeaseRenewalOffer(id).enqueue(object : Callback<LeaseRenewalOffer> {
            override fun onFailure(call: Call<LeaseRenewalOffer>, t: Throwable) {
                _viewState.postValue(State.Error(null))
            }

            override fun onResponse(call: Call<LeaseRenewalOffer>, response: retrofit2.Response<LeaseRenewalOffer>) {
                val body = response.body()
                // A 2xx response with an empty body is treated as an error too.
                if (response.isSuccessful && body != null) {
                    _viewState.postValue(State.OfferLoaded(body))
                } else {
                    val errorMessage = response.errorMessage()
                    _viewState.postValue(State.Error(errorMessage))
                }
            }
        })
    }

    /**
     * Same flow as acceptSelectedOffer, but sends optionId and, on success, posts the offer's
     * optionChosenMessage.
     */
    fun chooseOption(optionId: String) = withSelectedOffer { offer ->
        _loading.postValue(true)
        val call = api.chooseLeaseRenewalOption(offer.buildingId, offer.id, optionId)
        call.enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                // This is the case where we weren't able to reach the server.
                _loading.postValue(false)
                _errorMessage.postValue(null)
            }

            override fun onResponse(call: Call<ApiResponse>, response: retrofit2.Response<ApiResponse>) {
                _loading.postValue(false)

                if (response.isSuccessful) {
                    _viewState.postValue(State.OptionChosen(offer.optionChosenMessage))
                } else {
                    val errorMessage = response.errorMessage()
                    _viewState.postValue(State.Error(errorMessage))
                }
            }
        })
    }
}
