/*
 * Builds a dimmed full-screen overlay holding a header image, a close button and a WebView that
 * loads a remote page, and attaches it to or detaches it from a parent layout on show and hide.
 * All state is static, so create must run before show or hide, and a later create replaces the
 * overlay and WebView. The page address carries this app's shortened package name, a list of
 * matching installed packages and the screen width. Store links opened in the page are passed to
 * the market app, and the WebView then goes back to the page.
 */
package app.itemstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrozo.swipedfruitslive.GameContextHolder;
import com.ralrozo.swipedfruitslive.GameView;
import com.ralrozo.swipedfruitslive.IGT_GameActivity;

public class MoreGamesPanel {
	private static boolean visible;
	static WebView webView;
	/**
	 * create keeps only the part up to and including '?' and rebuilds the query after it.
	 */
	private static String moreGamesUrl="https://moregames.example/mobileads/moregames/an/an_moregames_v2.php?" ;
	private static RelativeLayout parent;
	/**
	 * Package names joined by create, each followed by '~'.
	 */
	private static String installedList;

	private static RelativeLayout overlay;
	  
	 
	/**
	 * Returns the text between "?id=" and the next "&", or the end: "...?id=abc&x=1" and
	 * "...?id=abc" give "abc". If "?id=" is absent, substring throws, and onPageStarted catches
	 * that together with launch failures.
	 */
	private static String extractMarketId(String url) {
		String temp = url.replace(url.substring(0, url.indexOf("?id="))
				+ "?id=", "");
		if (temp.contains("&"))
			temp = temp
					.replace(temp.substring(temp.indexOf("&"), temp.length()), "");
		return temp;
	}

	public static boolean isVisible() {
		return visible;
	}

	/**
	 * Must alternate with hide: adding the overlay while it is still attached makes addView throw
	 * IllegalStateException.
	 */
	public static void show() {
		parent.addView(overlay);

		overlay.setVisibility(View.VISIBLE);
		visible = true;

	}

	static String getUrl() {
		return moreGamesUrl;
	}

	/**
	 * context must be an Activity because the display metrics come from its window manager; from
	 * API 17 the real metrics are used, which count the system bars.
	 */
	public static void create(Context context, int btnId, int headerId,
			RelativeLayout root) {
		DisplayMetrics displaymetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getRealMetrics(displaymetrics);
		} else {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
		}

		final int screenHeight = displaymetrics.heightPixels;
		final int screenWidth = displaymetrics.widthPixels;

		parent = root;

		// On a 1080 by 1920 screen the panel is 907 by 1536, the header 117 high (132:1024 of the
		// panel width), panelTop round(192 + 58.5) = 251, the left margin 86 and the close button
		// 101.
		int Width = Math.round(0.84f * screenWidth);
		int Height = Math.round(screenHeight * 0.8f);
		int headWidth = Math.round(Width);
		int headHeight = Math.round(headWidth * 132f / 1024f);
		int panelTop = Math.round((screenHeight - Height) / 2f + headHeight * 0.5f);
		int marginLeft = Math.round(0.08f * screenWidth);
		int marginTop = panelTop;
		final int closeSize = Math.round(0.09375f * screenWidth);

		overlay = new RelativeLayout(context);

		RelativeLayout moreGamesPanel = new RelativeLayout(context);
		ImageView moreGamesHeader = new ImageView(context);

		String tempApps = "";
		// Collects installed packages whose name contains either of two substrings and strips a
		// fixed prefix from each; two matches a and b give "a~b~".
		for (ApplicationInfo packageInfo : context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA)) {
			String packageName = packageInfo.packageName;
			if (packageName.contains("ralrozo") || packageName.contains("igt")) {
				tempApps += packageName.replace("com.ralrozo.an.", "") + "~";

			}
		}
		installedList = tempApps;

		overlay.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenHeight));
		overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
		RelativeLayout.LayoutParams moreGamesPanelLayoutParams = new RelativeLayout.LayoutParams(
				Width, Height);

		moreGamesPanelLayoutParams.leftMargin = marginLeft;
		moreGamesPanelLayoutParams.topMargin = marginTop;

		moreGamesHeader.setImageResource(headerId);
		RelativeLayout.LayoutParams header = new RelativeLayout.LayoutParams(
				headWidth, headHeight);
		// headWidth equals Width, so this reduces to marginLeft.
		header.leftMargin = Width / 2 - headWidth / 2 + marginLeft;
		header.topMargin = panelTop - headHeight;

		final Button closeButton = new Button(context);
		closeButton.setBackgroundResource(btnId);

		RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(
				closeSize, closeSize);
		// Centres the close button on the panel's top-right corner, raised 5 more pixels.
		closeBtnLayoutParams.leftMargin = Width + marginLeft - closeSize / 2;
		closeBtnLayoutParams.topMargin = panelTop - (closeSize / 2 + 5);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IGT_GameActivity.gameValues.getInt(134) == 1) {

					GameView.playSound(12);
				}
				hide();
				
			}
		});
		webView = new WebView(context);

		String pkg = context.getPackageName().replace("com.ralrozo.an.", "");

		// The parameters replace those of an earlier create.
		moreGamesUrl = moreGamesUrl.substring(0, moreGamesUrl.indexOf('?') + 1) + "src=" + pkg + "&insts=" + installedList + "&w="
				+ screenWidth;

		// Loading begins as soon as create runs, before the overlay is shown.
		webView.loadUrl(moreGamesUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Any address containing this text counts as a store link. Its id is sent to the
				// market app, and if that fails, one of two messages is posted depending on
				// whether a store app is installed.
				if (url.contains("play.google")) {
					Intent intent;

					try {
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ extractMarketId(url)));
						GameContextHolder.getContext().startActivity(intent);

					} catch (Exception e) {
						if (IGT_GameActivity.isPlayStoreInstalled(GameContextHolder.getContext()))
							IGT_GameActivity.messageHandler.sendEmptyMessage(10);
						else
							IGT_GameActivity.messageHandler.sendEmptyMessage(11);
						}
					
						// Runs after success and failure alike, so the WebView never stays on the
						// store page.
						webView.loadUrl(getUrl());
					

				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView load every link itself, so store links reach
				// onPageStarted.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// On a load error the view shows a page bundled in the app's assets.
				webView.loadUrl("about:blank");
				webView.loadUrl("file:///android_asset/errorpage.html");

			}
		});
		// Each side is 80 plus 10 percent of the screen, with each part truncated: 972 by 1728 on
		// 1080 by 1920, larger than the 907 by 1536 panel that holds it.
		RelativeLayout.LayoutParams webViewPlacement = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.8f) + (int) (screenWidth * 0.1f),
				(int) (screenHeight * 0.8f) + (int) (screenHeight * 0.1f));

		moreGamesPanel.addView(webView, webViewPlacement);

		overlay.addView(closeButton, closeBtnLayoutParams);
		overlay.addView(moreGamesHeader, header);
		overlay.addView(moreGamesPanel, moreGamesPanelLayoutParams);

		visible = false;
	}

	public static void hide() {
		// The overlay and WebView are kept, so show can add them again without another create.
		parent.removeView(overlay);
		overlay.setVisibility(View.INVISIBLE);
		visible = false;
	}
}
