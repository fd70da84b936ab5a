package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import event.RemoteEvent;

/**
 * Holds the events that the remote screen shows.
 */
public class RemoteViewModel extends ViewModel {
    /**
     * Starts with no value; an inactive observer gets only the latest event when it becomes
     * active.
     */
    public final MutableLiveData<RemoteEvent> event = new MutableLiveData<>();
}
