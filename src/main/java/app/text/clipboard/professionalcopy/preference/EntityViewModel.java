/*
 * Holds one observable pair of integers in a ViewModel, so the value outlives configuration
 * changes of its owner.
 */
package app.text.clipboard.professionalcopy.preference;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class EntityViewModel extends ViewModel
{
    public final MutableLiveData<Pair<Integer, Integer>> selection = new MutableLiveData<>();
}
