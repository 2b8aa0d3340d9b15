/*
 * Stand-in for the phone's camera: a capture Player that is its own VideoControl. The live view
 * draws nothing; getSnapshot gives a real JPEG of the asked size, drawn from the picture file that
 * the system property camera.picture names, or else from a plain frame of its own.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * Unlike MMAPI, where start on an unrealized Player first realizes and prefetches it and on a
 * closed Player throws IllegalStateException, start here sets STARTED from any state; added
 * listeners are ignored, so no events arrive.
 */
final class CapturePlayer implements Player, VideoControl {

	private int state = UNREALIZED;

	public void realize() {
		if (state == UNREALIZED) state = REALIZED;
	}

	public void prefetch() {
		if (state < PREFETCHED) state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) state = PREFETCHED;
	}

	public void deallocate() {
		if (state == PREFETCHED) state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/**
	 * Only the short name "VideoControl" returns the control here, while MMAPI also accepts
	 * "javax.microedition.media.control.VideoControl".
	 */
	public Control getControl(String type) {
		return "VideoControl".equals(type) ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public int getDisplayWidth() {
		return 160;
	}

	public int getDisplayHeight() {
		return 120;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setVisible(boolean visible) {
	}

	/** imageType is "encoding=jpeg&width=W&height=H". */
	public byte[] getSnapshot(String imageType) throws MediaException {
		int width = 160, height = 120;
		String[] pairs = (imageType == null ? "" : imageType).split("&");
		try {
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].startsWith("width=")) width = Integer.parseInt(pairs[i].substring(6));
				if (pairs[i].startsWith("height=")) height = Integer.parseInt(pairs[i].substring(7));
				if (pairs[i].startsWith("encoding=") && !pairs[i].equals("encoding=jpeg"))
					throw new MediaException("Unsupported encoding: " + pairs[i]);
			}
			BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = frame.createGraphics();
			String picture = System.getProperty("camera.picture");
			BufferedImage scene = picture == null ? null : ImageIO.read(new File(picture));
			if (scene != null) {
				g.drawImage(scene, 0, 0, width, height, null);
			} else {
				g.setColor(new Color(0x4A7FB5));
				g.fillRect(0, 0, width, height);
				g.setColor(Color.WHITE);
				g.drawRect(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(frame, "jpeg", out);
			return out.toByteArray();
		} catch (NumberFormatException e) {
			throw new MediaException("Bad snapshot size: " + imageType);
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
	}
}
