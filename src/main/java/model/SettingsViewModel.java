/*
 * The view model of the word-search menu, where the next game is set up: the themes it can be
 * played with.
 */
package model;

import app.viewmodel.WordSearchViewModel;

public class SettingsViewModel extends WordSearchViewModel {
}
