/*
 * Loads the server's myCS.html page for the logged-in member into a WebView, with the same
 * loading, back-key and JavaScript bridge layout as MyCenter. The page stays hidden behind a
 * progress bar until the client reports that the load finished or failed. Only the two image
 * callbacks are intercepted, and both use type 0 in MainActivity. Image data and upload results go
 * back to the page through the selbmpfile and uploadbmp JavaScript functions.
 */
package com.yf.qf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class MyHelp extends Fragment {
	ProgressBar loading_view;
	public String url;
	private WebView webview;
	MainActivity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view =  inflater.inflate(R.layout.accept_help, container, false);
		activity = (MainActivity)getActivity();
		webview = view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		String url_ = "";
		if (activity!=null) {
			url_ = activity.getLoginfo();
		}
		// An empty id is used when the fragment has no activity.
		url_ = UtilQf.WEB+"/CharityAPP/mobieweb/myCS.html?member_id="+ url_;
		webview.loadUrl(url_);
		webview.setWebViewClient(new HelpWebViewClient());

		loading_view = view.findViewById(R.id.loading_view);
		
		webview.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		
		webview.setOnKeyListener( new View.OnKeyListener() {
	
	    @Override
	
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	
	        // Consumes back only while the WebView has history; otherwise it returns false so the
	        // activity handles it.
	        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	
	        	webview.goBack();
	
	            return true;
	
	        }
	
	        return false;
	
	    }
	
	}
	);
		
		return view;
	}
	
public void uploadCallBack(String filename)
{
	// escape for use inside a single-quoted JavaScript string
	String safeName = filename == null ? null : filename.replace("\\", "\\\\").replace("'", "\\'");
	// A null name reaches the page as the text 'null'.
	webview.loadUrl("javascript:uploadbmp('"+safeName+"')");
	
}
public void logInLoadUrl(String url_) {
	String url = "";
	if (activity!=null) {
		url = activity.getLoginfo();
	}

	url = UtilQf.WEB+"/CharityAPP/mobieweb/myCS.html?member_id="+ url;
	String currentUrl = webview.getUrl();
	// Skips the reload when the WebView already shows this exact URL.
	if (currentUrl==null || !currentUrl.equals(url))
	{
		webview.loadUrl(url);	
	}
}

public void loadUrl(String data_file)
{
	Bitmap bm = BitmapFactory.decodeFile(data_file);
    byte[] post_Data=UtilQf.Bitmap2Bytes(bm);

    // NO_WRAP keeps the Base64 text free of line breaks inside the quoted JavaScript argument.
    String str_data64 = new String(Base64.encode(post_Data, Base64.NO_WRAP));

    webview.loadUrl("javascript:selbmpfile('"+str_data64+"')");
}
	private class HelpWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = false;
			// A matched callback returns true so the WebView stays on the page; any other URL
			// returns false and loads normally.
			if(url.contains("callback4MySelfBrowseBmp")){
				flag = true;
				activity.setType(0);   //界面调用此方法在跳转
			}else if(url.contains("callback4MySelfUpload")){
				try {
					activity.uploadFile(0);
				} catch (Exception e) {
					e.printStackTrace();
					// Upload errors are reported as a toast.
					Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
				}
				flag = true;
			}
			return flag;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading_view.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
        }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	 super.onPageStarted(view, url, favicon);
         }

         @Override
         public void onReceivedError(WebView view, int errorCode,
                 String description, String failingUrl) {
         super.onReceivedError(view, errorCode, description, failingUrl);
         webview.setVisibility(View.VISIBLE);
      	 loading_view.setVisibility(View.GONE);
    		
         }
		 


	     }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
