/*
 * Hosts a WebView that loads a site URL from the arguments, runs an optional script when a page
 * finishes loading, and reveals the page only after the first load completes. A JavaScript bridge
 * named AndroidApp lets pages on the site's host hand an image URL back for sharing. File-chooser
 * requests from the page store their callback on the hosting WebViewActivity and open a camera or
 * gallery chooser whose result goes to that activity. The instance is retained, and ExtendedChrome
 * shares the flags array with initFragment and writes mPageUrl, which shareImage reads.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.webview.InternalWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class WebViewFragment extends Fragment {
	public static final String TAG = WebViewFragment.class.getName();

	private View mFragmentView;
	private WebView mWebView;
	/**
	 * Written on the UI thread by progress callbacks and read by shareImage, which WebView calls
	 * on its own thread.
	 */
	private volatile String mPageUrl;
	/**
	 * Set by getInstance and again for each new view; ExtendedChrome stores the page's file
	 * callbacks on it.
	 */
	WebViewActivity mWebViewActivity;
	public WebView GetWebView() {
		return mWebView;
	}

	/**
	 * URL and script go into the arguments, while the activity reference is a plain field that
	 * onCreateView refreshes.
	 */
	public static WebViewFragment getInstance(String siteUrl, String jScript, WebViewActivity webViewActivity) {
		WebViewFragment webViewFragment = new WebViewFragment();
		webViewFragment.mWebViewActivity = webViewActivity;
		Bundle bundle = new Bundle();
		bundle.putString("site_url", siteUrl);
		bundle.putString("process_script", jScript);
		webViewFragment.setArguments(bundle);

		return webViewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_webview, container, false);
		// The fragment is retained, so the activity it now belongs to is taken for each new view.
		mWebViewActivity = (WebViewActivity) getActivity();
		initFragment();

		return mFragmentView;
	}
	
	@Override
	public void onResume() {
		// With no site URL mWebView stays null; the resulting exception is caught and logged so
		// the lifecycle call still completes.
		try {
			mWebView.onResume();
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		try {
			mWebView.onPause();
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		super.onPause();
	}

	private void initFragment() {
		String siteUrl = getArguments().getString("site_url", null);
		// The script defaults to an empty string, so isEmpty is safe; an empty script sets
		// flags[0] false and nothing is run.
		String jScript = getArguments().getString("process_script", "");
		// flags[0]: script still has to be run, flags[1]: page already shown
		boolean[] flags = new boolean[]{!jScript.isEmpty(),false};
		if(!TextUtils.isEmpty(siteUrl)) {
			mWebView = (WebView) mFragmentView.findViewById(R.id.webView);
			// Kept invisible until the delayed reveal in ExtendedChrome.
			mWebView.setVisibility(View.INVISIBLE);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			mWebView.setWebViewClient(new InternalWebViewClient(getActivity(), siteUrl));
			mWebView.setWebChromeClient(new ExtendedChrome(flags,jScript,siteUrl));
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.loadUrl(siteUrl);
			// The name AndroidApp matches window.AndroidApp in the function injected on load
			// completion.
			mWebView.addJavascriptInterface(this, "AndroidApp");
		}
	}


	@JavascriptInterface
	public void shareImage(String url)   {
		// Only pages whose host equals the site URL's host may trigger a share; a subdomain counts
		// as a different host.
		if (!isSitePage(mPageUrl)) {
			return;
		}
		Bitmap icon;
		try{
			URL imageUrl = new URL(url);
			String protocol = imageUrl.getProtocol();
			// Only http and https image URLs are fetched; any other scheme returns without
			// sharing.
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				return;
			}
			icon = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream());
		} catch (Exception e) {
			return;
		}
		if (icon == null) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The image is re-encoded as JPEG at quality 100 whatever its original format.
		icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// The name is fixed, so each share overwrites the same file in the public Downloads
		// directory.
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ File.separator+"temporary_file.jpg";
		File f = new File(path);

		try {
			// createNewFile returns false if the file already exists; the write still proceeds and
			// replaces its contents.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			return;
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	private boolean isSitePage(String pageUrl) {
		Bundle args = getArguments();
		String siteUrl = args != null ? args.getString("site_url", null) : null;
		if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(siteUrl)) {
			return false;
		}
		String pageHost = Uri.parse(pageUrl).getHost();
		String siteHost = Uri.parse(siteUrl).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(siteHost);
	}



	class ExtendedChrome extends WebChromeClient {
		boolean[] flags;
		String siteUrl;
		String jScript;

		public ExtendedChrome(boolean[] f, String js, String su){
			flags = f;
			jScript = js;
			siteUrl = su;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Updated on every progress tick, so it tracks redirects and navigations.
			mPageUrl = view.getUrl();
			if (progress == 100) {
				// Defines sendImageUrl on the loaded page, which passes the result of the page's
				// imageToShare() to shareImage.
				view.loadUrl("javascript:function sendImageUrl(){" +
					"   var text = imageToShare();" +
					"   window.AndroidApp.shareImage(text);" +
					"}"
				);
				// flags[0] is cleared after the first completion, so the script runs once per view
				// even if later pages also reach 100.
				if (flags[0]){
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						view.evaluateJavascript(jScript,null);
						// JavaScript replace with a string pattern swaps only the first 'http:' in
						// each src.
						if (siteUrl.startsWith("https")) {
							view.evaluateJavascript("javascript:document.querySelectorAll('img').forEach(function(el){el.src = el.src.replace('http:','https:')});", null);
						}
					} else {
						// Before KitKat the script goes through a javascript: URL instead of
						// evaluateJavascript.
						view.loadUrl("javascript:" + jScript);
					}
				}

				// The first completion reveals the page, after the script (if any) has been sent.
				if (!flags[1]) {
					Handler handler = view.getHandler();
					// A detached view has no handler; returning here skips setting both flags, so
					// the next completion tries the reveal and script again.
					if (handler == null) return;
					handler.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									// The activity can be null after detach, and instanceof is
									// then false, so only the visibility changes.
									Activity activity = getActivity();
									if (activity instanceof WebViewActivity) {
										((WebViewActivity)activity).hideProgressBarAfterLoading();
									}
									view.setVisibility(View.VISIBLE);
								}
							}, 200);
					flags[1] = true;
				}
				flags[0]=false;
			}

		}


		/**
		 * These openFileChooser overloads are not public WebChromeClient API; older WebView
		 * versions call them by signature.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mWebViewActivity.mFilePathCallbackOneUri = uploadMsg;
			processPickImage();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mWebViewActivity.mFilePathCallbackOneUri = uploadMsg;
			processPickImage();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mWebViewActivity.mFilePathCallbackOneUri = uploadMsg;
			processPickImage();
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams) {
			mWebViewActivity.mFilePathCallback = filePathCallback;
			processPickImage();
			// Returning true means the stored callback must later be invoked by WebViewActivity
			// with the chosen file or null.
			return true;
		}

		private void processPickImage() {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
			pickIntent.setType("image/*");

			Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			Intent chooserIntent = Intent.createChooser(takePhotoIntent, "Виберіть або зробіть фото");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
			// Camera capture is the main choice, with the gallery picker as an extra option;
			// request code PICK_IMAGE_REQUEST is what the result handler receives.
			startActivityForResult(chooserIntent, WebViewActivity.PICK_IMAGE_REQUEST);
		}
	}
}
