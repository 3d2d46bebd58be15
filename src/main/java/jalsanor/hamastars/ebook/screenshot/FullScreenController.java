/*
 * Holds one FullScreenActivity and forwards frame updates and close requests to it, so callers
 * need only the controller.
 */
package jalsanor.hamastars.ebook.screenshot;

public class FullScreenController {
	FullScreenActivity fullScreenActivity;
	public FullScreenController(FullScreenActivity fullScreenActivity)
	{
		this.fullScreenActivity = fullScreenActivity;
	}
	public void updateBackGround(byte[] buffer) {
		fullScreenActivity.updateBackGround(buffer);
	}
	public void onStop() {
		fullScreenActivity.stop();
	}

}
