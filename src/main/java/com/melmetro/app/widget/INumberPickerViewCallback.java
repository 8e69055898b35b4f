package com.melmetro.app.widget;

/**
 * Told by a NumberPickerView when the picker is dismissed, with the chosen value and its index.
 */
public interface INumberPickerViewCallback {
	void numPickerDismissed(String selection, int selectionIndex);
}
