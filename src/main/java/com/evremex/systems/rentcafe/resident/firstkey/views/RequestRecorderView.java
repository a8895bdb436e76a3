package com.evremex.systems.rentcafe.resident.firstkey.views;

import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;

/**
 * The voice memo recorder of a request; the request screens use only its listener contract.
 */
public class RequestRecorderView {

	public interface RequestRecorderListener {
		void onRecorderStartedRecording();

		void onRecorderSavedRecording(RequestRecording recording);

		boolean canAddNewRecording();

		boolean hasAudioPermission();

		void requestAudioPermission();
	}
}
