/*
 * Shows a full-screen, title-less dialog holding a WebView that loads the static URL from SetUrl,
 * with a spinner while pages load and a close button in the top-right corner. Callers set the URL,
 * then call start, which builds the single static instance and shows it. Showing runs onCreate,
 * which reads that static instance and the URL, so SetUrl must come first. The close button and
 * the back key both end in close, which tears the dialog down and notifies the native side. The
 * host activity forwards its onPause, onResume and onActivityResult to the static methods here,
 * which pause the page's timers and deliver file-chooser picks to the page.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calreto.jellybricksaga.JellyBrickSaga;
import com.calreto.jellybricksaga.R;

import java.lang.reflect.Method;

public class WebViewDialog extends Dialog{
 
	private int m_nX;
	private int m_nY;
	private int m_nWidth;
	private int m_nHeight;
 
	/**
	 * Read by onCreate when the page is loaded, so it must be set before start shows the dialog.
	 */
	public static String mUrl;
	public static boolean mTodayBlocked = false;
	/**
	 * The one live dialog; start replaces it and close clears it, and the static lifecycle hooks
	 * do nothing while it is null.
	 */
	static WebViewDialog mDialog=null;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set by pauseBrowser and cleared by resumeBrowser, so each acts once per transition however
	 * often the hooks are called.
	 */
	private boolean m_IsPaused = false;

    /**
     * Request code for the chooser activity; onActivityResult passes on a pick only when it sees
     * this same code.
     */
    public final static int FILECHOOSER_RESULTCODE=300050;
	/**
	 * Static so the static onActivityResult can reach the page's pending upload callback; it is
	 * cleared after one answer.
	 */
	private static ValueCallback<Uri> mUploadMessage;
 
	/**
	 * Drives the spinner over the page: shown when a load starts, hidden on finish and also on
	 * error, so a failed load does not leave it spinning.
	 */
	WebViewClient mMyWebClient = new WebViewClient() {
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        startProgressBar();
	    }
 
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        stopProgressBar();
	    }
 
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description,
	            String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        stopProgressBar();
	    }
	};
 
	public static void SetUrl(String url, boolean todayblocked)
	{
		mUrl = url;
		mTodayBlocked = todayblocked;
	}
	
	public void SetWindow(int x, int y, int width, int height)
	{
		m_nX = x;
		m_nY = y;
		m_nWidth = width;
		m_nHeight = height;
	}
 
	public WebViewDialog(Context context) {
		super(context);
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater)JellyBrickSaga.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.webview, null);
		setContentView(layout);
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		// Uses the window of the static instance, which start has already assigned before show()
		// runs this method.
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		
		JellyBrickSaga.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pins the window at the origin and sizes it to the whole display in pixels, for example
		// 720 by 1280 on a 720x1280 screen.
		lp.x = 0;
		lp.y = 0;
		lp.width = metrics.widthPixels;
		lp.height = metrics.heightPixels;

		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Overview mode with a wide viewport lets pages lay out at their declared width and then
		// zoom out to fit the screen.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		
        mWebView.setWebViewClient(mMyWebClient);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.loadUrl(mUrl);
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        // Hidden until onPageStarted calls startProgressBar.
        mProgressBar.setVisibility(View.INVISIBLE);

        ImageButton okBtn = (ImageButton)findViewById(R.id.btnclose);

        // Sizes the close button as 80 pixels of a 720x1280 reference screen scaled to the real
        // one; on 1080x1920 that gives 1080*80/720 = 120 by 1920*80/1280 = 120 pixels.
        RelativeLayout.LayoutParams btnparam=new RelativeLayout.LayoutParams(metrics.widthPixels*80/720, metrics.heightPixels*80/1280);
        btnparam.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        btnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        
                
        okBtn.setLayoutParams(btnparam);
        okBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        	    // Clears the page cache before closing, because close drops this dialog's WebView
        	    // reference.
        	    mWebView.clearCache(true);
                WebViewDialog.close();
            }

        });
       // WebChromeClient (file chooser)
                mWebView.setWebChromeClient(new WebChromeClient(){ 
                // Each of the three openFileChooser overloads stores the page's callback and opens
                // a system chooser for any openable file type. The pick returns through the host
                // activity to onActivityResult, which answers that callback.
                public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {

                Log.w("abduction", "openFileChooser1");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("*/*");
                // Launches from the activity behind the WebView, so the result arrives in that
                // activity's onActivityResult.
                Activity activity = (Activity)mWebView.getContext();
                
                activity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
                activity.setResult(FILECHOOSER_RESULTCODE, i);
                }

                public void openFileChooser( ValueCallback<Uri> uploadMsg ){
                // Delegates with an empty accept type to the two-argument overload.
                openFileChooser( uploadMsg, "" );
                }
			                 
                public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType){
                    Log.w("abduction", "in onActivityResult2");
                mUploadMessage = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
         
                i.setType("*/*");
                Activity activity = (Activity)mWebView.getContext();
                activity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
                }
         
           });  
                

	}
 
	public void startProgressBar() {
	    Log.w("abduction", "startProgressBar");
	    
	    mProgressBar.setIndeterminate(true);
	    mProgressBar.setVisibility(View.VISIBLE);
	}
 
	public void stopProgressBar() {
	    mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Call this after SetUrl. The title feature and fullscreen flag are set before show(), because
	 * Android accepts requestWindowFeature only before the content is set in onCreate.
	 */
	public static void start(Context c, int x, int y, int width, int height) {
		mDialog = new WebViewDialog(c);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.SetWindow(x, y, width, height); 	
		mDialog.show();
	}
 
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    WebViewDialog.close();
	}
 
	/**
	 * Stops loading and drops the WebView before dismissing, then clears the static instance so
	 * the hooks become no-ops. The native notification goes out even when no dialog was open.
	 */
	public static void close() {
		if (mDialog != null) {    		
			mDialog.mWebView.stopLoading();
			mDialog.mWebView = null;
			mDialog.dismiss();
			mDialog = null;
    	}    	
		AMGNativeWrapper.nativeWebViewClosed();
	}
	
	   /**
	    * Skipped once close has cleared mWebView.
	    */
	   private void pauseBrowser() {
	        if ( !m_IsPaused ) {
	            if ( mWebView != null ) {
                    callHiddenWebViewMethod( mWebView, "onPause" );
                    mWebView.pauseTimers();
                    m_IsPaused = true;
	            }
	        }
	    }
	    
	    private void resumeBrowser() {
	        if ( m_IsPaused) {
                if ( mWebView != null ) {
                    callHiddenWebViewMethod( mWebView, "onResume" );                    
                    mWebView.resumeTimers();
                    m_IsPaused = false;
                }
            }  
	    }
	    /**
	     * Looks up a public no-argument WebView method by name through reflection and invokes it
	     * on mWebView. getMethod throws when no such method exists, and the empty catch absorbs
	     * that, so the call is simply skipped.
	     */
	    private void callHiddenWebViewMethod( WebView wv, String name ) {
	         try { 
	             Method method = WebView.class.getMethod( name ); 
	             if ( method != null && mWebView != null ) { 
	                 method.invoke( mWebView ); 
	             } 
	         } catch( Exception e ) { 
	         } 
	     }
	    
	    public static void onPause() {
	    	if (mDialog != null) {
	    		mDialog.pauseBrowser();
	    	}
	    }
	     
	    public static void onResume() {
	    	if (mDialog != null) {
	    		mDialog.resumeBrowser();
	    	}	
	    }
	    /**
	     * Acts only while a dialog is open and the request code matches the chooser's. A missing
	     * callback ends it early. Otherwise the callback gets the result, and a null tells the
	     * page nothing was chosen; clearing the callback afterwards means it is answered only
	     * once.
	     */
	    public static void onActivityResult( int requestCode, int resultCode, Intent intent ) {
	    Uri result;
        Log.w("abduction", "in onActivityResult");
        if( mDialog != null ) {
        if( requestCode == FILECHOOSER_RESULTCODE ) {
        if ( null == mUploadMessage ) {
        Log.w("abduction", "mUploadMessage == nullptr");
        return;
        }
        Log.w("abduction", "mUploadMessage ok");
        // No intent, or any result code other than RESULT_OK, gives null; otherwise the Uri of the
        // picked content.
        result = intent == null || resultCode != Activity.RESULT_OK ? null
           : intent.getData();
        if( intent == null || result == null )
        Log.w("abduction", "intent == null");
        
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
		}
		}
		
	 
	    }

}
