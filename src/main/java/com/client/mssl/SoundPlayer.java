/*
 * Plays one media resource at a time from the class path on a background thread. play and resume
 * each create a new Player and start a thread that realizes it, prefetches it, sets the loop count
 * and a volume of 70, and starts playback. pause and stop close the player. The file name and loop
 * count kept by play let resume rebuild the same track.
 */
package com.client.mssl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.Log;

public class SoundPlayer implements Runnable {
	private Player player;
	private String fileName = null;
	private int loopCount = 0;
	private int volume = 70;
	private Thread thread;
	private boolean isPaused = false;

	/**
	 * synchronized, so two playback threads cannot set up the same player at once. A
	 * MediaException ends the attempt with no sound and no report.
	 */
	public final synchronized void run() {
		if (player != null) {
			try {
				player.realize();
				player.prefetch();
				player.setLoopCount(loopCount);
				VolumeControl control = (VolumeControl) player
						.getControl("VolumeControl");
				control.setLevel(volume);
				player.start();
				return;
			} catch (MediaException e) {
				return;
			}
		}
	}
	
	public final void play(String fileName, int loopCount)
			throws IOException, MediaException {
		// Calling play again for a track that is already running does nothing, so the music does
		// not restart.
		if (this.fileName != null && this.fileName.equals(fileName)
				&& player != null && player.getState() == Player.STARTED) {
			Log.info("重复播放了");
			return;
		}
		String mimeType = getMimeType(fileName);
		// fileName is stored before the type check, so an unsupported file still replaces the
		// remembered name before the NullPointerException is thrown.
		this.fileName = fileName;
		if (this.fileName != null && mimeType != null) {
			this.loopCount = loopCount;
			isPaused = false;
			// The previous player is closed before the new one is built, so only one player holds
			// the device at a time.
			if (player != null) {
				player.close();
				player = null;
			}
			player = Manager.createPlayer(
					getClass().getResourceAsStream(this.fileName), mimeType);
			if (thread != null) {
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
			return;
		}
		throw new NullPointerException("文件名不对");
	}

	// only endlessly looping playback is paused
	public final void pause() {
		if (player != null && player.getState() > Player.CLOSED
				&& loopCount == -1) {
			isPaused = true;
			stop();
		}
	}

	public final void resume() {
		// Resumes only if pause set the flag, and only for endless loops. The track is re-created
		// from the stored file name, because stop() closed the old player.
		if (isPaused && fileName != null && loopCount == -1) {
			isPaused = false;
			if (fileName == null) {
				throw new NullPointerException("notifyPlay");
			}
			InputStream in = getClass().getResourceAsStream(fileName);
			try {
				player = Manager.createPlayer(in, getMimeType(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			if (thread != null) {
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stop() {
		if (player != null && player.getState() != Player.CLOSED) {
			player.close();
			player = null;
			System.gc();
		}
		thread = null;
	}

	/**
	 * Takes the text after the last '.', in lower case, so "/bg.MID" maps to audio/midi. mpg and
	 * avi map to video/mpeg. A name with no '.' or an unknown extension returns null, which makes
	 * play throw.
	 */
	private static String getMimeType(String mediaFileName) {
		String mimeType = null;
		String mediaType;
		int position;
		if ((position = mediaFileName.lastIndexOf(46)) >= 0) {

			if (!(mediaType = mediaFileName.substring(position + 1)
					.toLowerCase()).equals("mpg")
					&& !mediaType.equals("avi")) {
				if (mediaType.equals("mid") || mediaType.equals("kar")
						|| mediaType.equals("wof")) {
					mimeType = "audio/midi";
				} else if (mediaType.equals("wav")) {
					mimeType = "audio/x-wav";
				} else if (mediaType.equals("jts")) {
					mimeType = "audio/x-tone-seq";
				} else if (mediaType.equals("txt")) {
					mimeType = "audio/x-txt";
				} else if (mediaType.equals("amr")) {
					mimeType = "audio/amr";
				} else if (mediaType.equals("awb")) {
					mimeType = "audio/amr-wb";
				} else if (mediaType.equals("gif")) {
					mimeType = "image/gif";
				} else {
					Log.info("不支持的格式");

				}
			} else {
				mimeType = "video/mpeg";
			}
		}
		return mimeType;
	}
}
