package com.google.android.play.core.tasks;

/** Stand-in for play-core's task (com.google.android.play:core is not served here). */
public interface Task<T> {

	interface OnCompleteListener<T> {
		void onComplete(Task<T> task);
	}

	boolean isSuccessful();

	T getResult();

	Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
