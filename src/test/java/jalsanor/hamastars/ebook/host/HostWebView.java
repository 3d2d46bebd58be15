package jalsanor.hamastars.ebook.host;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's WebView engine (robolectric.properties names it for the start and every test), in place of Robolectric's
 * engine that does nothing: a page load finishes as on a device (onPageStarted, onPageFinished posted to the main
 * looper), the view takes the layout parameters and the frame its parent gives it, and a page is laid out to fill the view, as a short page is:
 * getContentHeight() is the view's height at scale 1. The framework's WebView code in front of the engine stays, so
 * its calls are still taken on the main looper only.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	@RealObject
	private WebView webView;

	public HostWebView() {
		performSuccessfulPageLoadClientCallbacks();
	}

	@Implementation
	@Override
	public void ensureProviderCreated() {
		super.ensureProviderCreated();
		WebViewProvider engine = ReflectionHelpers.getField(webView, "mProvider");
		WebView.PrivateAccess view = webView.new PrivateAccess();
		Object delegate = engine.getViewDelegate();
		Object viewDelegate = proxy(WebViewProvider.ViewDelegate.class, (p, m, a) -> m.getName().equals("setFrame")
				? view.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]) : m.invoke(delegate, a));
		ReflectionHelpers.setField(webView, "mProvider", proxy(WebViewProvider.class, (p, m, a) -> switch (m.getName()) {
			case "getContentHeight" -> webView.getHeight();
			case "getScale" -> 1f;
			case "getViewDelegate" -> viewDelegate;
			default -> m.invoke(engine, a);
		}));
	}

	@Implementation
	@Override
	protected void setLayoutParams(ViewGroup.LayoutParams params) {
		webView.new PrivateAccess().super_setLayoutParams(params);
	}

	private static Object proxy(Class<?> type, InvocationHandler answer) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answer);
	}
}
