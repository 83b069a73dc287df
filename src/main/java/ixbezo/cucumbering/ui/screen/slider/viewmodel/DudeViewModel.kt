/*
 * Holds the in-house campaign as LiveData. loadDudes reads it from InHouseAdsRepository in a
 * coroutine on the main thread and sets the result. Observers see nothing until a load ends.
 */
package ixbezo.cucumbering.ui.screen.slider.viewmodel

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.SmartApplication
import app.repository.InHouseAdsRepository
import ixbezo.cucumbering.data.model.AppModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads the stored in-house campaign for the slider; a missing campaign is delivered as null.
 */
class DudeViewModel(app: SmartApplication) : AndroidViewModel(app) {
    private val repository = InHouseAdsRepository(app)
    private val job = Job()
    /**
     * The scope is tied to job, so onCleared cancels any load still running and no value is set
     * after the ViewModel is gone.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val dudes = MutableLiveData<AppModel>()

    fun dudeData(): LiveData<AppModel> = dudes

    fun loadDudes() {
        scope.launch {
            dudes.value = repository.getCampaign()
        }
    }

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    /**
     * The factory is needed because the constructor takes SmartApplication. It returns a
     * DudeViewModel whatever class is asked for.
     */
    class Factory(private val app: SmartApplication) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DudeViewModel(app) as T
    }
}
