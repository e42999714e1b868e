package com.garberen.android.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.events.EventsApi
import com.garberen.android.model.Event
import com.garberen.android.model.EventCalendar
import com.garberen.android.model.GuestOption
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import p.d_2
import p.f_2
import p.t

/**
 * Holds a single calendar at a time plus local reservation overrides.
 */
class EventViewModel : ViewModel() {
  private val api: EventsApi by lazy { EventsApi.create() }

  // Human-readable error messages.
  val errors = SingleLiveEvent<String>()

  // Human-readable errors related to reserve actions, if any
  val reserveErrors = SingleLiveEvent<String>()

  // Fired when a reservation succeeds
  val reserveSucceeded = SingleLiveEvent<Any>()

  // Also fired when a reservation succeeds
  val reserveDone: SingleLiveEvent<Any> = SingleLiveEvent()

  // Fires a reserve call
  fun reserve(event: Event, guestOption: GuestOption? = null, purchaseOption: PurchaseOption? = null) {
    api.reserve(event.id, guestOption?.id, purchaseOption?.id)
        .enqueue(object : f_2<ApiResponse> {
          override fun onResponse(call: d_2<ApiResponse>, response: t<ApiResponse>) {
            if (response.e()) {
              // Set the map entry indicating this event has been reserved
              guestMap.value = guestMap.value.orEmpty() + mapOf(event.id to true)

              reserveSucceeded.value = Unit
              reserveDone.value = Unit
            } else {
              reserveErrors.value = response.errorMessage()
            }
          }

          override fun onFailure(call: d_2<ApiResponse>, t: Throwable) {
            // No message is available here, so observers receive null and must accept it.
            reserveErrors.value = null
          }
        })
  }

  fun cancel(event: Event) {
    api.cancel(event.id)
        .enqueue(object : f_2<ApiResponse> {
          override fun onResponse(call: d_2<ApiResponse>, response: t<ApiResponse>) {
            if (response.e()) {
              // Set the map entry indicating this event is no longer reserved
              guestMap.value = guestMap.value.orEmpty() + mapOf(event.id to false)
            } else {
              errors.value = response.errorMessage()
            }
          }

          override fun onFailure(call: d_2<ApiResponse>, t: Throwable) {
            errors.value = null
          }
        })
  }

  // Indicates whether the calendar request is loading.
  val loading: LiveData<Boolean>
    get() = loadingState

  fun eventCalendar(eventCalendarId: String): LiveData<EventCalendar> {
    // The request runs only when the held calendar has a different id, and a new id replaces it.
    // Only one calendar is cached.
    if (calendarState.value?.id != eventCalendarId) {
      loadingState.value = true
      api.calendar(eventCalendarId).enqueue(object : f_2<EventsApi.EventCalendarResponse> {
        override fun onResponse(
            call: d_2<EventsApi.EventCalendarResponse>,
            response: t<EventsApi.EventCalendarResponse>
        ) {
          loadingState.value = false
          val calendar = response.a()?.calendar
          if (response.e() && calendar != null) {
            calendarState.value = calendar
          } else {
            errors.value = response.errorMessage()
          }
        }

        override fun onFailure(call: d_2<EventsApi.EventCalendarResponse>, t: Throwable) {
          loadingState.value = false
          errors.value = null
        }
      })
    }

    // MediatorLiveData combines multiple LiveData objects
    return MediatorLiveData<EventCalendar>().apply {
      addSource(calendarState) {
        value = it
      }
      addSource(guestMap) {
        value = calendarState.value
      }
    }
  }

  fun event(eventId: String, eventCalendarId: String): LiveData<Event?> {
    val calendarLiveData = eventCalendar(eventCalendarId)

    return Transformations.map(calendarLiveData) { calendar ->
      calendar?.events?.firstOrNull { it.id == eventId }?.run {
        // The local map overrides the server flag. For example, {"e1" to false} shows e1
        // unreserved even if the server said true.
        copy(reserved = guestMap.value?.get(eventId) ?: reserved)
      }
    }
  }

  private val loadingState = MutableLiveData<Boolean>().apply { value = false }

  private val calendarState = MutableLiveData<EventCalendar>()

  private val guestMap = MutableLiveData<Map<String, Boolean>>().apply { value = emptyMap() }
}
