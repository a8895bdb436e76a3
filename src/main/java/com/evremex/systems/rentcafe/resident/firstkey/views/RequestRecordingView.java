package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays one request recording: play/stop toggles playback; delete reports the recording's index.
 */
public class RequestRecordingView extends LinearLayout {

	public interface PlayerStateChangedListener {
		void onPlayerDeletedRecording(int index);
	}

	private final TextView mTitle;
	private PlayerStateChangedListener mListener;
	private RequestRecording mRecording;
	private int mIndex;
	private MediaPlayer mPlayer;

	public RequestRecordingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.view_request_recording, this);
		mTitle = findViewById(R.id.lbl_view_request_recording_title);
		findViewById(R.id.btn_view_request_recording_play).setOnClickListener(v -> {
			if (mPlayer != null) {
				stopPlaying();
			} else {
				startPlaying();
			}
		});
		findViewById(R.id.btn_view_request_recording_delete).setOnClickListener(v -> {
			stopPlaying();
			if (mListener != null) {
				mListener.onPlayerDeletedRecording(mIndex);
			}
		});
	}

	public void setPlayerListener(PlayerStateChangedListener listener) {
		mListener = listener;
	}

	public void setRecording(RequestRecording recording, int index) {
		mRecording = recording;
		mIndex = index;
		mTitle.setText(getContext().getString(R.string.wo_recording, index + 1));
	}

	/** The recording is written to a cache file for the player, which stops at its end. */
	private void startPlaying() {
		try {
			final File file = new File(getContext().getCacheDir(), "request_recording_" + mIndex);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(Base64.decode(mRecording.getEncodedRecordingString(), Base64.DEFAULT));
			}
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(player -> stopPlaying());
			mPlayer.setDataSource(file.getPath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Common.logException(e);
			stopPlaying();
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
