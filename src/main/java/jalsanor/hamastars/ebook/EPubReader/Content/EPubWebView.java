/*
 * A WebView that records whether its page has settled and how tall its scaled content is.
 * reloadPage and forAndBackwardOnPageFinished work as a pair. reloadPage saves the current URL and
 * loads about:blank; when forAndBackwardOnPageFinished is then given that blank URL, it clears
 * isPageLoaded and loads the saved URL. In paginated mode the height is sampled on a background
 * thread, and scroll positions go to an optional callback.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.content.Context;
import android.webkit.WebView;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;

public class EPubWebView extends WebView {

	private EPubWebView ePubWebView = null;

	public boolean isPageLoaded = true;

	public int currentContentHeight = -1;

	public EPubWebView(Context context) {
		super(context);

		ePubWebView = this;
	}

	public String nextLoadedUrl = "";

	/** getContentHeight() * getScale(), read on the main looper (a WebView takes calls on no other thread). */
	public float scaledContentHeight() {
		return EPubUtility.onMainLooper(() -> getContentHeight() * getScale());
	}

	public void reloadPage() {

		nextLoadedUrl = getUrl();
		this.setInitialScale(1);
		this.loadUrl("about:blank");
	}

	public void forAndBackwardOnPageFinished(String url){
		
		if (url.equals("about:blank")) {
			isPageLoaded = false;
			this.loadUrl(nextLoadedUrl);
			return;
		}

		if (EPubGlobalValue.fullScreenType == 0) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					int checkCount = 0;

					// Waits while the content is taller than a page and its height still matches
					// the last recorded value. It stops after 21 checks of 50 ms following the 400
					// ms start, about 1.45 s in all; content that fits in one page ends the loop
					// at once.
					while (scaledContentHeight() > EPubGlobalValue.webViewHeight && Math.abs(currentContentHeight - scaledContentHeight()) <= 1 && checkCount <= 20) {

						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						checkCount++;

					}
					currentContentHeight = (int) scaledContentHeight();
					isPageLoaded = true;
				}

			}).start();

		} else {

			// Other modes read the height at once, on the calling thread.
			currentContentHeight = (int) (ePubWebView.getContentHeight() * ePubWebView.getScale());
			isPageLoaded = true;
		}
	}

	/**
	 * Registered listeners will be called when the webview is scrolled
	 *
	 */
	public interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}

	private OnScrollChangedCallback onScrollChangedCallback;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null) {
			onScrollChangedCallback.onScroll(l, t);
		}
	}

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return onScrollChangedCallback;
	}

	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		this.onScrollChangedCallback = onScrollChangedCallback;
	}
}
