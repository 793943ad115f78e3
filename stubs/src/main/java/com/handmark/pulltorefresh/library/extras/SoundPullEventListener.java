// Small stand-in for the Android-PullToRefresh library (extras.SoundPullEventListener), written for this project.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.HashMap;

/** Plays a raw sound resource when the pull state changes to a state that has one. */
public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	private final Context mContext;
	private final HashMap<State, Integer> mSoundMap = new HashMap<State, Integer>();
	private MediaPlayer mCurrentMediaPlayer;

	public SoundPullEventListener(Context context) {
		mContext = context;
	}

	@Override
	public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction) {
		Integer resId = mSoundMap.get(state);
		if (resId == null) {
			return;
		}
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.release();
		}
		// create returns null when the sound cannot be played
		mCurrentMediaPlayer = MediaPlayer.create(mContext, resId);
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.start();
		}
	}

	public void addSoundEvent(State event, int resId) {
		mSoundMap.put(event, resId);
	}
}
