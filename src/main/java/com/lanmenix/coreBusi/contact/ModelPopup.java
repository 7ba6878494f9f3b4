package com.lanmenix.coreBusi.contact;

/**
 * The head-photo menu of the profile screen: choose a photo, take one, pick a model head, or
 * cancel. Screens that offer the menu implement OnDialogListener.
 */
public class ModelPopup {

	public interface OnDialogListener {
		void onChoosePhoto();

		void onTakePhoto();

		void onModel();

		void onCancel();
	}
}
