/*
 * A view model that ViewModelFactory serves; no screen asks for it yet.
 */
package model;

import androidx.lifecycle.ViewModel;

public class StreakViewModel extends ViewModel {
}
