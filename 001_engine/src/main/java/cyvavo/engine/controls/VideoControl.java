/*
 * Plays a movie file from the "stimuli/" folder through MoviePlayer and draws each frame as a
 * textured quad in immediate-mode OpenGL. setVideo keeps the raw path, and setVideoEval then takes
 * the evaluated name and opens the player; render and cleanup need that player. Only play, stop,
 * getStatus and render change status. When render finds no new frame, a registered finish listener
 * gets the timestamp and the video stops; setEndPageOnFinish registers a listener that stores it
 * in Events.videoEventReceived.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.videoDevice.IOnVideoFinishedListener;
import cyvavo.engine.graphics.Graphics;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;

import java.awt.Color;
import java.io.File;

import net.indiespot.media.MoviePlayer;

import org.lwjgl.opengl.GL20;

public class VideoControl extends BaseControl {

	public enum Status {
		IDLE,
		LOADED,
		PLAYING,
		STOPPED,
		ERROR
	}

	public VideoControl(String name) {
		super(ControlType.VIDEO, name);
	}

	String videoOrig;
	boolean endPage = false;
	MoviePlayer moviePlayer;

	public String getVideoEval() {
		return video;
	}

	String video;

	public void setVideoEval(String value) throws Exception {
		try {
			video = value;
			// Any failure, including a missing file, is rethrown as one exception that holds both
			// the raw and the evaluated name.
			if (!(new File("stimuli/" + video).exists()))
				throw new Exception("");
			File movieFile = new File("stimuli/" + video);
			moviePlayer = new MoviePlayer(movieFile);

		} catch (Exception ex) {
			throw new Exception("Can`t load video: " + videoOrig + "\nEvaluated to: " + video + "\n" + ex.getMessage());
		}
	}

	public String getOrigVideo() {
		return videoOrig;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String path) {
		videoOrig = path;
	}

	Color overlayColor = Color.WHITE;
	public void setOverlayColor(Color overlayColor) {
		this.overlayColor = overlayColor;
	}
	
	public Color getOverlayColor() {
		return overlayColor;
	}

	int rotation = 0;

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void play() throws Exception {
		status = Status.PLAYING;
	}

	public void stop() throws Exception {
		status = Status.STOPPED;
	}

	Status status = Status.IDLE;;

	public Status getStatus() throws Exception {
		// An exit request from the graphics layer forces STOPPED before the status is returned.
		if (GraphicsNanoVG.statCheckForExit())
			stop();
		return status;
	}

	public boolean getEndPageOnFinish() {
		return endPage;
	}

	/**
	 * Passing false does not remove a listener that is already registered.
	 */
	public void setEndPageOnFinish(boolean endPage) {
		if (endPage)
			registerOnVideoFinishedListener(new OnVideoFinishedListener());
		this.endPage = endPage;
	}

	boolean keepVideoOnEnd = true;

	public void setKeepVideoOnEnd(boolean keep) {
		keepVideoOnEnd = keep;
	}

	IOnVideoFinishedListener onVideoFinishedListener;

	/**
	 * Holds a single listener; each registration replaces the one before.
	 */
	public void registerOnVideoFinishedListener(IOnVideoFinishedListener onVideoFinishedListener) {
		this.onVideoFinishedListener = onVideoFinishedListener;

	}

	class OnVideoFinishedListener implements IOnVideoFinishedListener {
		@Override
		public void onVideoFinished(long timeStamp) {
			Events.videoEventReceived = timeStamp;
		}
	}
	
	public void render() {
		moviePlayer.tick();
		GL20.glEnable(GL20.GL_TEXTURE_2D);

		// no new frame: the video has ended
		if (!moviePlayer.syncTexture(5)) {
			if (onVideoFinishedListener != null) {
				onVideoFinishedListener.onVideoFinished(Timing.getTimeStamp());
				status = Status.STOPPED;
				return;
			} else if (!keepVideoOnEnd) {
				status = Status.STOPPED;
				return;
			}
		}

		GL20.glEnable(GL20.GL_BLEND);			
		GL20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
			GL20.glPushMatrix();
			GL20.glMatrixMode(GL20.GL_PROJECTION);
			GL20.glLoadIdentity();
			// Ortho projection with top at 0 maps vertices straight to screen pixels with the
			// origin at the top left.
			GL20.glOrtho(0, Graphics.getScreenWidth(), Graphics.getScreenHeight(), 0, -1, 1);
			GL20.glMatrixMode(GL20.GL_MODELVIEW);
			GL20.glLoadIdentity();

		GL20.glBegin(GL20.GL_QUADS);
		
		// With the default texture environment this colour multiplies the frame, so white leaves
		// it unchanged.
		GL20.glColor4f(getOverlayColor().getRed()/255f, getOverlayColor().getGreen()/255f, getOverlayColor().getBlue()/255f, 1);
		float wRatio = (float)getWidth()/moviePlayer.movie.width();
		float hRatio = (float)getHeight()/moviePlayer.movie.height();
		// Aspect-preserving fit: an 800×600 box with a 1920×1080 movie gives ratios 0.417 and
		// 0.556, so the quad is 800×450 and starts at the aligned top-left corner.
		float minRatio = Math.min(wRatio, hRatio);
		float wMovie = moviePlayer.movie.width()*minRatio;
		float hMovie = moviePlayer.movie.height()*minRatio;
		float xMovie = (float) getAlignedX(false);
		float yMovie = (float) getAlignedY(false);
		
		GL20.glTexCoord2f(0, 0);	GL20.glVertex3f(xMovie+ 0*wMovie, yMovie+0*hMovie, 0);
		GL20.glTexCoord2f(1, 0);	GL20.glVertex3f(xMovie+ 1*wMovie, yMovie+0*hMovie, 0);
		GL20.glTexCoord2f(1, 1);	GL20.glVertex3f(xMovie+ 1*wMovie, yMovie+1*hMovie, 0);
		GL20.glTexCoord2f(0, 1);	GL20.glVertex3f(xMovie+ 0*wMovie, yMovie+1*hMovie, 0);
		GL20.glEnd();
		GL20.glDisable(GL20.GL_BLEND);			

		GL20.glDisable(GL20.GL_TEXTURE_2D);
		
		GL20.glPopMatrix();

		GL20.glFlush();
	}

	@Override
	public void cleanup() throws Exception {
		moviePlayer.close();
	}

}
