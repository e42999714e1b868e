/*
 * Loads deals from the network once and exposes them as LiveData, filtered by the chosen category.
 * The first getDeals call while no deals are held starts fetchDeals. Its callback fills deals,
 * categories and featuredDeals, or posts an error event. filteredDeals is a mediator that
 * recomputes whenever deals or selectedCategory changes. selectCategory drives that filter, and
 * loading tracks the request.
 */
package com.garberen.android.ui.home.deals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.deals.DealsApi
import com.garberen.android.api.deals.DealsResponse
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DealsViewModel : ViewModel() {
    private val api = DealsApi.createApi()

    private val deals = MutableLiveData<List<Deal>>()
    private val categories = MutableLiveData<List<Category>>()
    /**
     * Starts as the "all" category, so every deal is shown until a category is chosen.
     */
    private val selectedCategory = MutableLiveData<Category>().also { it.value = Category.all() }
    private val featuredDeals = MutableLiveData<List<Deal>>()
    private val filteredDeals = MediatorLiveData<List<Deal>>()
    private val loading = MutableLiveData<Boolean>().also { it.value = false }

    /**
     * A one-shot event carrying the error message; a null message is posted when the request fails
     * outright or the body is empty.
     */
    private val error = SingleLiveEvent<String>()

    private fun fetchDeals() {
        loading.postValue(true)
        api.getDeals().enqueue(object : Callback<DealsResponse?> {
            override fun onFailure(call: Call<DealsResponse?>, throwable: Throwable) {
                loading.postValue(false)
                getError().postValue(null)
            }

            override fun onResponse(
                call: Call<DealsResponse?>,
                response: Response<DealsResponse?>
            ) {
                loading.postValue(false)
                // A successful response with no body is reported as an error; a non-success
                // response sends its parsed error message.
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        deals.value = body.publicDeals()
                        categories.value = body.dealCategories()
                        // Featured deals are the public deals whose isFeatured is true, so they
                        // stay a subset of deals and ignore the selected category.
                        featuredDeals.value = body.publicDeals().filter { it.isFeatured() }
                    } ?: run {
                        getError().postValue(null)
                    }
                } else {
                    getError().postValue(response.errorMessage())
                }
            }
        })
    }

    /**
     * Null deals give an empty list; a null or "all" category returns the list unchanged; any
     * other category keeps the deals whose categoryType equals that category's type.
     */
    private fun filterByCategory(deals: List<Deal>?, categoryType: Category?): List<Deal> =
            (deals ?: emptyList()).let { deals ->
                if (categoryType == null || categoryType == Category.all()) {
                    deals
                } else {
                    deals.filter { deal -> deal.categoryType() == categoryType.type() }
                }
            }

    /**
     * Each source triggers a recompute with the latest value of the other, so a new deal list
     * keeps the current category and a new category uses the current deals.
     */
    init {
        filteredDeals.addSource(deals) { newDeals ->
            filteredDeals.value = filterByCategory(newDeals, selectedCategory.value)
        }

        filteredDeals.addSource(selectedCategory) { newCategoryType ->
            filteredDeals.value = filterByCategory(deals.value, newCategoryType)
        }
    }

    fun getCategories(): LiveData<List<Category>> {
        return categories
    }

    fun getDeals(): LiveData<List<Deal>> {
        // Fetches only while no deals are held and returns the filtered list rather than the raw
        // one.
        if (deals.value == null) fetchDeals()
        return filteredDeals
    }

    fun getFeaturedDeals(): LiveData<List<Deal>> {
        return featuredDeals
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getError(): SingleLiveEvent<String> {
        return error
    }

    fun selectCategory(category: Category) {
        selectedCategory.value = category
    }
}
