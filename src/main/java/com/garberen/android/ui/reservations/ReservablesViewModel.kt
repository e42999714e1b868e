/*
 * Loads the reservable spaces and rentables once and exposes them, along with a loading flag and
 * one-shot error messages, as LiveData for the screen. loadReservables starts a coroutine on the
 * main dispatcher only while no result has been posted, and it returns the same LiveData on every
 * call. The coroutines run under a SupervisorJob, which onCleared cancels.
 */
package com.garberen.android.ui.reservations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.Application
import com.garberen.android.api.reservations.ReservationApi
import com.garberen.android.api.reservations.ReservationApi.RentablesResponse
import com.garberen.android.api.reservations.ReservationApi.ReservableSpacesResponse
import com.garberen.android.model.Rentable
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class ReservablesViewModel : ViewModel(), CoroutineScope {
  private val coroutineJob: CompletableJob = SupervisorJob()
  override val coroutineContext: CoroutineContext
    get() = coroutineJob + Dispatchers.Main

  private val repositoryLazy = lazy { ReservationApi.instance }
  private val repository: ReservationApi by repositoryLazy

  val loading = MutableLiveData<Boolean>().apply { value = false }
  val errorMessage = SingleLiveEvent<String>()
  private val reservables = MutableLiveData<Reservables>()

  fun loadReservables(): LiveData<Reservables> {
    if (reservables.value == null) {
      // The flag is set to true synchronously here, and the coroutine's finally block clears it
      // later with postValue.
      loading.value = true

      launch {
        try {
          val spacesResponse = repository.listReservableSpaces()
          val spacesBody = spacesResponse.body()
          // A failed response or an unexpected body type posts an error and falls back to an empty
          // list, so the load still goes on to the rentables request.
          val spaces = if (spacesResponse.isSuccessful && spacesBody is ReservableSpacesResponse) {
            spacesBody.reservableSpaces
          } else {
            errorMessage.postValue(errorMessage(spacesResponse))
            emptyList()
          }

          val rentables: List<Rentable>?
          if (Application.getInstance().currentUser.status == "future") {
            rentables = emptyList()
          } else {
            val rentablesResponse = repository.listRentables()
            val rentablesBody = rentablesResponse.body()
            rentables = if (rentablesResponse.isSuccessful && rentablesBody is RentablesResponse) {
              rentablesBody.rentables
            } else {
              errorMessage.postValue(errorMessage(rentablesResponse))
              emptyList()
            }
          }

          // Both lists are posted together even when one request failed, so observers receive
          // empty lists rather than no value.
          reservables.postValue(Reservables(spaces, rentables))
        } catch (e: IOException) {
          // A network IOException posts a null message and leaves reservables unset, so a later
          // call to loadReservables tries again.
          errorMessage.postValue(null)
        } finally {
          // The loading flag is cleared whether the load succeeded, returned an error or threw.
          loading.postValue(false)
        }
      }
    }

    return reservables
  }

  override fun onCleared() {
    super.onCleared()
    // Cancelling the job stops any load still running once the view model is cleared.
    coroutineJob.cancel()
  }
}
