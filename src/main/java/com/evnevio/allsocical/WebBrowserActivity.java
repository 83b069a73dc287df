/*
 * Hosts a full-screen WebView that opens a start page from the launching intent and lets the user
 * save videos and images from it through the system DownloadManager. Video links reach
 * processVideo in two ways: from script injected into the page, which calls the FBDownloader
 * bridge, or from a finished load whose URL holds ".mp4?". processVideo hands off to
 * showDownloadOptions, whose dialog choice either plays the video or enqueues an SD, HD or audio
 * download through downloadVideo. downloadType records the last download choice so
 * onRequestPermissionsResult can repeat it once storage permission is held. progressDialog is
 * shared by the choice handler, the completion receiver and pollRunnable, each of which may
 * dismiss it. Long-pressing an image offers a context-menu download.
 */
package com.evnevio.allsocical;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evnevio.allsocical.videoplayer.SimpleVideoPlayer;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.telegram.messenger.MainUtils;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import app.core.ads.AdsCloseListener;
import app.storage.AppUtils;
import app.analytics.AnalyticsLogger;
import app.remote.UrlSafeCodec;
import ixbezo.cucumbering.ui.screen.AdActivity2;

public class WebBrowserActivity extends AdActivity2 implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

	public WebView webView;
	TextView titleView;
	/**
	 * Request codes matched in onActivityResult: REQUEST_FILE_CHOOSER answers the WebView file
	 * chooser, and REQUEST_VIDEO_URL loads the "VideosUrl" extra that comes back with it.
	 */
	static int REQUEST_FILE_CHOOSER = 1001;
	static int REQUEST_VIDEO_URL = 1002;
	private ImageButton menuButton,videosButton;
	private ProgressBar progressBar;
	/**
	 * pollCount counts runs of pollRunnable and maxPolls caps them, so with the 100 ms delay
	 * polling stops after about 50 × 100 ms = 5 seconds even if the file never appears.
	 */
	private int pollCount    = 0;
	private int maxPolls = 50;
	private Handler handler = new Handler();
	/**
	 * Each run reads the path stored under the "CurrentFileDownload" preference. Once that file
	 * exists or the poll limit is reached, it dismisses progressDialog and stops; otherwise it
	 * posts itself again 100 ms later.
	 */
	private Runnable pollRunnable = new Runnable() {
		public void run() {
			pollCount++;
			String filePath = (String) Prefs.getValue("CurrentFileDownload","");
			File file = new File(filePath);
			if (pollCount == maxPolls || file.exists()) {
				if (progressDialog!=null){
					progressDialog.dismiss();
				}
				// Removes any still-pending post of this runnable, so no queued copy fires after
				// polling has ended.
				handler.removeCallbacks(pollRunnable);
				return;
			}
			handler.postDelayed(pollRunnable, 100);
		}
	};

	/**
	 * Replaces any start URL containing "facebook.com", so such pages always open at this mobile
	 * root.
	 */
	private String defaultUrl = "https://m.facebook.com";
    /**
     * Only dismisses progressDialog and does not look at which download finished, so any
     * completion broadcast closes it.
     */
    private BroadcastReceiver downloadReceiver;
	
	// Android File Upload
	private  ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from the WebView file chooser; onShowFileChooser sets it, and
	 * onActivityResult answers and clears it.
	 */
	public  ValueCallback<Uri[]> uploadMessageArray;

	Context browserContext;

	/**
	 * Most recent downloading dialog; it is replaced on each SD, HD or audio choice and dismissed
	 * by the completion receiver or pollRunnable.
	 */
	DownloadingVideoDialog progressDialog;
	final String facebookUrl = "https://m.facebook.com/";
	/**
	 * Fallback for the "URL_MESSAGE" preference when a messenger intent link is intercepted, and
	 * the URL given to MainUtils.setUserAgent during setup.
	 */
	final String messagesUrl = "https://m.facebook.com/messages/";
    /**
     * Storage permissions checked before every video or image download; the requests for them use
     * code 10101.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Start page; isRestrictedUrl also tests it and processVideo compares against it, and it is
     * reassigned when a messenger intent link is intercepted.
     */
    String homeUrl;
	String videoUrl;
	/**
	 * Last download option chosen (2 SD, 3 HD, 4 audio, 0 none yet), read by
	 * onRequestPermissionsResult to repeat that download after permissions are granted.
	 */
	int downloadType = 0;
	/**
	 * Taken from the "userAgent" extra; when empty, the WebView keeps whatever user agent
	 * MainUtils and the facebook check set.
	 */
	String userAgent;
	/**
	 * Opens the system details screen for this package so the user can grant permissions there by
	 * hand.
	 */
	private void openAppSettings() {
		startActivity(new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + this.getPackageName())));
	}

	/**
	 * Shows a denial alert whose second button either opens app settings (needToGoSetting true,
	 * labelled "Go Setting") or asks again with code 10101 ("Try again"); the cancel button only
	 * closes the alert.
	 */
	private void showPermissionDialog(boolean needToGoSetting){
		String goSettingTitle= "Go Setting";
		if (!needToGoSetting){
			goSettingTitle = "Try again";
		}
		AlertDialog.Builder alertDialog;
		// The Material alert theme exists only from Lollipop, so older devices get the builder's
		// default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialog = new AlertDialog.Builder(WebBrowserActivity.this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			alertDialog = new AlertDialog.Builder(WebBrowserActivity.this);
		}
		alertDialog.setTitle("Permission denied!");
		alertDialog.setMessage("This app need permission to run. Try again?");
		// A final copy lets the anonymous button listener read the flag.
		final boolean finalNeedToGoSetting = needToGoSetting;
		alertDialog.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setNegativeButton(goSettingTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
								int which) {
				if (finalNeedToGoSetting){
					openAppSettings();
				}else {

					ActivityCompat.requestPermissions(WebBrowserActivity.this, PERMISSIONS, 10101);
				}
			}
		});
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.show();
	}
	/**
	 * Enqueues a DownloadManager request that saves videoUrl as fname inside a
	 * "TeleVideosDownloaded" folder. Without storage permissions it only starts the permission
	 * request and returns, leaving the repeat to onRequestPermissionsResult. Any exception while
	 * building or enqueueing the request shows an error toast instead of the queued message.
	 */
	private void downloadVideo(String videoUrl,String fname){
        if (!AppUtils.hasPermissions(this,PERMISSIONS)){
            requestStoragePermission();
            return;
        }
        String folderPath = Environment.getExternalStorageDirectory()+ File.separator + "TeleVideosDownloaded";
        // From Android 11 (R) on, the folder sits in the app's own external files directory
        // instead of the shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File file = this.getExternalFilesDir(null);
            folderPath = file.getAbsolutePath()+ File.separator + "TeleVideosDownloaded";
        }
		File file = new File(folderPath);
		// mkdir creates only the last folder, so its parent must already exist.
		if (!file.exists()){
			file.mkdir();
		}

        try {
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(videoUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setMimeType("video/mp4");
            String fullPath = folderPath+ File.separator +fname;
            request.setDestinationUri(Uri.parse("file://"+fullPath));
            request.allowScanningByMediaScanner();//if you want to be available from media player
            // The notification stays visible after completion, so the user can open the file from
            // it.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            manager.enqueue(request);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Error Download "+e.getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }

		Toast.makeText(getApplicationContext(), getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Plain substring test: true when the URL contains "google.com", "youtu", "tu.be" or similar,
	 * or when homeUrl itself contains "youtu" or "google". The homeUrl case blocks every download
	 * for that page session. A null URL returns false; homeUrl must already be non-null, which
	 * onCreate ensures.
	 */
	boolean isRestrictedUrl(String url){
        if (url == null ){
            return  false;
        }
		if (url.contains("google.com") || url.contains("youtube.com") || url.contains("youtube") ||url.contains("tu.be")||url.contains("youtu")
		|| homeUrl.contains("youtu") || homeUrl.contains("google")){
			return true;
		}
		return false;
	}
	/**
	 * If AppUtils reports that the permissions can no longer be requested, shows the dialog in its
	 * "Try again" form. Otherwise it asks the system directly with code 10101, and the answer
	 * arrives in onRequestPermissionsResult.
	 */
	public void requestStoragePermission(){
		if (!AppUtils.canRequestPermissions(this,PERMISSIONS)) {
			showPermissionDialog(false);
		}else{
			ActivityCompat.requestPermissions(WebBrowserActivity.this, PERMISSIONS, 10101);
		}
	}

	public void initAds(){}

    /**
     * Opens a DownloadVideoDialog and acts on the choice it reports: 1 plays the trimmed URL in
     * SimpleVideoPlayer; 2 downloads that URL as SD; 3 downloads the "HD_VIDEO_LINK" preference; 4
     * downloads the "AUDIO_VIDEO_LINK" preference as .mp3.
     */
    public void showDownloadOptions(String url,String title,boolean isOnlyOption ){
		final String trimmedUrl = url.trim();
		// A restricted link ends here with only a toast, and no dialog opens.
		if (isRestrictedUrl(trimmedUrl)){
			Toast.makeText(getApplicationContext(),"Cannot download copyrighted material",Toast.LENGTH_SHORT).show();
			try {
				throw new Exception("copyrighted material: "+trimmedUrl);
			}catch (Throwable e) {
			}
			return;
		}
		final DownloadVideoDialog downloadSocialVideo = new DownloadVideoDialog(this, true, true,
				true, 0, url, title);
		downloadSocialVideo.setListener(new DownloadOptionListener() {

			@Override
			public void onChoiceView(int choice, View view) {

			}

			@Override
			public void onChoice(int choice) {
				if (choice == 1) {
					Intent videoPlayer = new Intent(browserContext, SimpleVideoPlayer.class);
					videoPlayer.putExtra("video", trimmedUrl);
					startActivity(videoPlayer);
				} else if (choice == 2) {
					// Recorded before downloading, so a later permission grant can repeat this
					// choice; the HD and audio branches do the same.
					downloadType = 2;
					// Timestamped names keep repeated downloads apart, e.g. "SD_FB" + millis +
					// ".mp4".
					String fileName = "SD_FB" + System.currentTimeMillis() + ".mp4";
                    downloadVideo(trimmedUrl, fileName);
					// The progress dialog appears only when permissions were already held, because
					// without them downloadVideo only asked for permission and enqueued nothing.
					boolean  isshow = AppUtils.hasPermissions(WebBrowserActivity.this,PERMISSIONS);
					if (isshow){
						progressDialog = new DownloadingVideoDialog(WebBrowserActivity.this,fileName,fileName,"");
						progressDialog.show();
					}
				} else if (choice == 3) {
					downloadType = 3;
					// The HD link comes from a preference rather than from the dialog's URL; when
					// it is empty, nothing is downloaded and no dialog is shown.
					String hdVideoLink = (String) Prefs.getValue("HD_VIDEO_LINK", "");
					String fileName = "HD_FB" + System.currentTimeMillis() + ".mp4";
					if (hdVideoLink.length() > 0 ){
						downloadVideo(hdVideoLink, fileName);
					}
					boolean  isshow = AppUtils.hasPermissions(WebBrowserActivity.this,PERMISSIONS);
					if (isshow && hdVideoLink.length() > 0){
						progressDialog = new DownloadingVideoDialog(WebBrowserActivity.this,fileName,fileName,"");
						progressDialog.show();
					}

				} else if (choice == 4) {
					downloadType = 4;
					// Download audio video
					String audioVideolink = (String)Prefs.getValue("AUDIO_VIDEO_LINK", "");
					String fileName = "Audio_FB" + System.currentTimeMillis() + ".mp3";
					// downloadVideo is called here even when the link is empty; only the progress
					// dialog depends on a non-empty link.
					downloadVideo(audioVideolink, fileName);
					boolean  isshow = AppUtils.hasPermissions(WebBrowserActivity.this,PERMISSIONS);
					if (isshow && audioVideolink.length() > 0){
						progressDialog = new DownloadingVideoDialog(WebBrowserActivity.this,fileName,fileName,"");
						progressDialog.show();
					}

				}
			}
		});
		downloadSocialVideo.show();

    }
	/**
	 * Routes results by request code. The file chooser result goes to the pending array callback,
	 * code 1 goes to the single-URI callback, and REQUEST_VIDEO_URL loads the returned URL after
	 * setting a matching user agent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQUEST_FILE_CHOOSER){
			if (uploadMessageArray == null)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {
				uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			}
			uploadMessageArray = null;
		}else if (requestCode == 1 )
		{
			if (uploadMessage == null)
				return;
			// A cancelled or empty result passes null, which tells the page that no file was
			// chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		}
		if (requestCode == REQUEST_VIDEO_URL){
			if (resultCode == RESULT_OK){
				// getStringExtra returns null when the extra is absent, so the returning screen
				// must always supply "VideosUrl" with RESULT_OK.
				String url = intent.getStringExtra("VideosUrl");
				if (url.length() > 0){
					MainUtils.setUserAgent(url,webView);
					webView.loadUrl(url);
				}
			}
		}
	}

	/**
	 * With history, it steps back at once and does not wait for the ad's close callback; with no
	 * history, the activity finishes only after the ad closes.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()){
			app.showAds(new AdsCloseListener() {
				@Override
				public void onAdClosed(boolean isShowAds) {
				}
			});
			webView.goBack();
		}else {
		    app.showAds(new AdsCloseListener() {
                @Override
                public void onAdClosed(boolean isShowAds) {
					finish();
                }
            });
		}
		
	}

	/**
	 * For the left menu image, requests an ad without delay and finishes at once, without waiting
	 * for that ad to close.
	 */
	@Override
	public void onClick(View v) {
		long timeNow = System.currentTimeMillis();
		if (v.getId() == R.id.imageMenuLeft){
			app.showAdsWithoutDelay(new AdsCloseListener() {
				@Override
				public void onAdClosed(boolean isShowAds) {
				}
			});
			finish();
		}
		
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web_browser);

		AnalyticsLogger.logScreen("web_browser_activity");
		menuButton = findViewById(R.id.imageMenuLeft);
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				app.showAds(new AdsCloseListener() {
					@Override
					public void onAdClosed(boolean isShowAds) {
						finish();
					}
				});
			}
		});

		titleView = findViewById(R.id.textTitle);

		browserContext = this;

		int theme = (int) Prefs.getValue("Theme", 0);
		homeUrl = "";
        final String packageName =  getPackageName();
		Bundle bundle = getIntent().getExtras();
		// Without extras, homeUrl stays empty and is later replaced by the default start page.
		if (bundle != null){
			// May be null; that case becomes empty further down, before homeUrl is used.
			homeUrl = bundle.getString("url_home");
			String title = bundle.getString("title");
			if (title !=null && title.length() > 0){
				titleView.setText(title);
			}

		}
		String userAgentExtra = bundle != null ? bundle.getString("userAgent") : null;
		if (userAgentExtra !=null && userAgentExtra.length() > 0){
			userAgent = userAgentExtra;
		}else {
			userAgent = "";
		}

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		LinearLayout toolbarLayout = findViewById(R.id.toolBarID);

		videosButton = findViewById(R.id.imageButtonVideos);
		videosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A 2000 ms debounce kept in preferences, so it holds across screens. For example,
				// last 10 000 and now 11 500 give a delta of 1500, so no new screen opens.
				long lastTime =(long) Prefs.getValue("Click_Time",0L);
				long currentTime = System.currentTimeMillis();
				long delta =  currentTime - lastTime;
				if (delta > 2000){
					Prefs.putValue("Click_Time",System.currentTimeMillis());
					startActivity(new Intent(WebBrowserActivity.this,VideoFolder.class));
				}
			}
		});
		downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (progressDialog!=null){
					progressDialog.dismiss();
				}
            }
        };
        // Registered here and released in onDestroy, so completions are seen only while this
        // activity exists.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		initBrowser();

		webView = findViewById(R.id.webView2);
		MainUtils.setUserAgent("",webView);
		// All settings are applied before the first loadUrl, so the start page already runs with
		// JavaScript, DOM storage and the chosen user agent.
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginState(PluginState.ON);
		MainUtils.setUserAgent(messagesUrl,webView);

        if (homeUrl == null) homeUrl = "";

        if (homeUrl.contains("facebook.com")){
			homeUrl = defaultUrl;
		}
		if (homeUrl.length() > 0 && !homeUrl.contains("http")){
            homeUrl = "https://"+homeUrl;
        }
		// A non-empty user agent from the intent is applied here, but the facebook branch below
		// overrides it again for such pages.
		if(userAgent.length() > 0){
			webView.getSettings().setUserAgentString(userAgent);
		}
		
		// Exposes the activity's @JavascriptInterface method, processVideo, to page script under
		// the name FBDownloader; the script injected in onLoadResource calls it.
		webView.addJavascriptInterface(this, "FBDownloader");
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setDomStorageEnabled(true);
		
		progressBar = findViewById(R.id.myProgressBar);
		progressBar.setVisibility(View.VISIBLE);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setLoadWithOverviewMode(true); 
		
		webView.getSettings().setMediaPlaybackRequiresUserGesture(true);

		if (homeUrl.length() > 0 ){
			if (homeUrl.toLowerCase().contains("facebook")){
				webView.getSettings().setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 4.1.1; en-gb; Build/KLP)"
								+ " AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
			}
		}
		webView.addJavascriptInterface(this, "FBDownloader");
		BrowserChromeClient chromeclient = new BrowserChromeClient();
		webView.setWebChromeClient(chromeclient);
		// Hex MD5 of the package name, passed to MainUtils.AO2_facebook_Authen_login before the
		// first load.
		final String d = UrlSafeCodec.md5Hex(packageName);

		WebViewClient viewClient = new WebViewClient(){

			// The injection block below is unconditional, so it runs for every resource the page
			// loads, which also reaches elements added after the first load. Elements already
			// handled lost their data-sigil and are not matched again.
			@Override
			public void onLoadResource(WebView view, String url) {
				URL myURL = null;
				try {
					// A malformed URL leaves myURL null, which only skips the .mp4 test.
					myURL = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				int serviceID = (int)Prefs.getValue("service",1);
				if (myURL!=null && (myURL.getPath().endsWith(".mp4") || myURL.getPath().endsWith(".mp4/") || url.contains(".mp4?"))) {
					String fileName = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
				}
				{
					// Defines and runs prepareVideo. Each div whose data-sigil contains
					// "inlineVideo" has its data-store JSON parsed and gets an onClick that calls
					// FBDownloader.processVideo(src, videoID); deleting data-sigil marks it as
					// done.
					webView.loadUrl("javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');"
							+ "for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;"
							+ "if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);console.log(el[i].dataset.store);"
							+ "el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
					// Also sets prepareVideo as window.onload, so elements present when the page
					// finishes loading are handled.
					webView.loadUrl("javascript:void(window.onload=prepareVideo)");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A direct .mp4 link goes straight to processVideo, titled with its file name:
				// ".../abc.mp4?x=1" gives "abc".
				if(url.contains(".mp4?")) {
					String filename = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
					processVideo(url,filename);
				}
				progressBar.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		    }
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the bar on errors too, so a failed load does not leave it showing.
				progressBar.setVisibility(View.GONE);
			}

			@SuppressLint("InlinedApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				boolean isIgnoreURL = true;
				if(extension != null) {
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String type = mime.getMimeTypeFromExtension(extension);
					if (type != null) {
						if ( type.toLowerCase().contains("video")  || extension.toLowerCase().contains("mov") || extension.toLowerCase().contains("mp4")){
							isIgnoreURL = false;
						}
					}
					if (isIgnoreURL) {
						view.loadUrl(url);
					}
				}
				// A URL containing both "intent" and "messenger" also loads the saved messages
				// URL; making it homeUrl means processVideo ignores it and isRestrictedUrl tests
				// it.
				if (url.contains("intent") && url.contains("messenger")){
					final String messageUrl = (String)Prefs.getValue("URL_MESSAGE",messagesUrl);
					homeUrl = messageUrl;
					view.loadUrl(messageUrl);
				}
				return isIgnoreURL;
			}
			
		};
		webView.setWebViewClient(viewClient);
		
		// Long-presses on the WebView now reach onCreateContextMenu, which offers image downloads.
		registerForContextMenu(webView);
        initAdSdk();
        initAds();
		// Resets the "fb_api_login" flag to 0 on every launch.
		Prefs.putValue("fb_api_login", 0);
		int isOK = (int)Prefs.getValue("fb_api_login",0);
		// An empty start URL falls back to the Google home page.
		if (homeUrl.length() == 0){
			homeUrl = "https://google.com/" ;
		}
		MainUtils.AO2_facebook_Authen_login(d);
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(homeUrl);

		Boolean isShowed =  (Boolean) Prefs.getValue("ShowHelp",true);
	}
	/**
	 * Adds items only for image hits, plain or inside a link, and other long-presses get nothing
	 * extra. The file name and folder are fixed when the menu opens, e.g. "fb_" + millis + ".jpg".
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final WebView.HitTestResult result = webView.getHitTestResult();
		if (result.getType() != WebView.HitTestResult.IMAGE_TYPE
				&& result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			return;
		}
		menu.setHeaderTitle("Download Image...");
		menu.setHeaderIcon(R.drawable.ic_download_white_36dp);
		
		final String name_image = "fb_"+ System.currentTimeMillis()+".jpg";
		// create directory to save pics
		// From Android 10 on, the download manager takes only the app's own external folder here.
		final File dir = new File((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getExternalFilesDir(null) : Environment.getExternalStorageDirectory()) + File.separator + "TelePhoto");
		if(!dir.exists()){
			dir.mkdir();
		}
		MenuItem downloadImageItem = menu.add(0, 1, 0, "Click to download");
		downloadImageItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Without permissions it asks for them and returns. The user must long-press again
				// after granting, because onRequestPermissionsResult only repeats video downloads.
				if (!AppUtils.hasPermissions(WebBrowserActivity.this,PERMISSIONS)){
					requestStoragePermission();
					return false;
				}

                // getExtra gives the hit's URL; anything URLUtil.isValidUrl rejects ends in the
                // error toast.
                String imageUrl = result.getExtra();
                if (URLUtil.isValidUrl(imageUrl)) {
                    // create request download then specified filepath
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                    request.setDestinationUri(Uri.parse("file://"+dir +File.separator+ name_image));
                    request.allowScanningByMediaScanner();//if you want to be available from media player
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // get service download image
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // enque download data for downloading
                    manager.enqueue(request);
                    // The toast confirms queueing only; the download itself finishes later.
                    Toast.makeText(WebBrowserActivity.this, "Image Downloaded Successfully...", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WebBrowserActivity.this, "Image Download Error...", Toast.LENGTH_LONG).show();
                }
				return false;
			}

		});		
		
	}
	/**
	 * Logs and auto-confirms JavaScript alerts so no dialog appears, calls _fully_loaded() and
	 * shows the WebView at 100% progress, and sends file inputs to the system chooser.
	 */
	private class BrowserChromeClient extends WebChromeClient {
		/** Custom message handler */
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("LogTag", message);
			// confirm() must be called when returning true, or the page's alert() call never
			// returns.
			result.confirm();
			return true;
		}
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				// If the page defines no _fully_loaded, the call fails only inside the page's
				// script.
				webView.loadUrl( "javascript:_fully_loaded()");
				webView.setVisibility(View.VISIBLE);
			}
			
		}
		@SuppressLint("InlinedApi")
				@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// A request that is still pending is answered with null first, so each callback gets
			// exactly one answer.
			if(uploadMessageArray != null) {
				uploadMessageArray.onReceiveValue(null);
				uploadMessageArray = null;
			}
			uploadMessageArray = filePathCallback;
			Intent intent = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
				intent = fileChooserParams.createIntent();
			}
			
			try {
				startActivityForResult(intent, REQUEST_FILE_CHOOSER);
			} catch (ActivityNotFoundException e) {
				// When no app can open the chooser intent, the callback is dropped and false is
				// returned, so the WebView handles it instead.
				uploadMessageArray = null;
				Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				return false;
			} 
			return true;
		}
		
	}

	
	private void initBrowser(){
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(downloadReceiver);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Called from page script through the FBDownloader bridge, off the UI thread, and from
	 * onPageFinished. It skips the start URL itself, and keeps videoUrl for permission repeats. It
	 * stores "NAME_VIDEO" and "URI_VIDEO", then opens the download options on the UI thread, where
	 * dialogs must be created.
	 */
	@JavascriptInterface
	// Function for processing download video
	public void processVideo(final String url ,final String title) {
		int serviceID = (int)Prefs.getValue("service",1);
		if (url.equals(homeUrl)){
			return;
		}
		videoUrl = url;
		Prefs.putValue("NAME_VIDEO",title + ".mp4");
		Prefs.putValue("URI_VIDEO", url );

		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String videoTitle = "HD_"+title + ".mp4";
					String hdFile = MainUtils.fbvideos+ File.separator +videoTitle;
					showDownloadOptions(url,title,false);
				}
			});
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	

	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reads the first clipboard item's text on every resume, guarding only against a missing
		// clipboard service or clip.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
		if (clipboard!=null) {
			ClipData data = clipboard.getPrimaryClip();
			if (data != null) {
				ClipData.Item item = data.getItemAt(0);
				if (item != null) {
					String txtURL = String.valueOf(item.getText());
				}
			}
		}
	}

	/**
	 * Ignores the request code and grant array and asks AppUtils instead. It shows the "Try again"
	 * dialog if the permissions can no longer be requested and the settings dialog if they are
	 * still missing. Once they are held, it repeats the download recorded in downloadType; type 2
	 * uses videoUrl, the last URL processVideo received. Example: choosing 3 without permission
	 * sets downloadType to 3, and after granting, a new HD_FB file is enqueued from the HD
	 * preference.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
        boolean isShown = AppUtils.canRequestPermissions(this,PERMISSIONS);
        if (!isShown){
            showPermissionDialog(false);
        }else
        {
            boolean hasAllPermissions  =  AppUtils.hasPermissions(this,PERMISSIONS);
            if (!hasAllPermissions ){
                showPermissionDialog(true);
            }else
            {
                String hdVideo = (String) Prefs.getValue("HD_VIDEO_LINK","");
                String videoAudioURL = (String) Prefs.getValue("AUDIO_VIDEO_LINK","");
                if (downloadType == 3 && hdVideo.length() > 0){
                    String fileName = "HD_FB"+System.currentTimeMillis()+".mp4";
                    downloadVideo(hdVideo,fileName);
                }else if (downloadType == 4 && videoAudioURL.length() > 0){
                    String fileName = "Audio_FB"+System.currentTimeMillis()+".mp3";
                    downloadVideo(videoAudioURL,fileName);
                }else if (downloadType == 2) {
                    String fileName = "SD_FB"+System.currentTimeMillis()+".mp4";
                    downloadVideo(videoUrl,fileName);
                }
            }
        }
	}
	
	
}
