/*
 * Hosts two fragments, MyHelp and MyCenter, each in its own container. MyCenter shows first, and
 * the bottom RadioGroup switches between them: rbFour shows MyHelp and any other button shows
 * MyCenter. The logged-in member id lives in the "loginfo" preferences under "member_id";
 * LoginActivity writes it, getLoginfo reads it and logOut clears it. Picture upload is a sequence
 * of calls: setUpid stores the id, setType opens an image picker, onActivityResult stores the
 * picked path and hands it to the visible fragment, and uploadFile posts that file and passes the
 * returned file name to the visible fragment. Any activity result with a request code other than
 * PICK_BMP counts as a return from login and reloads both fragments.
 */
package com.yf.qf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends FragmentActivity {

	/**
	 * Preference file and key shared with LoginActivity; MEMBER_ID is also the JSON key in the
	 * login reply.
	 */
	static final String LOGINFO = "loginfo";
	static final String MEMBER_ID = "member_id";
	private static final int PICK_BMP = 1;

	private MyHelp myHelp;
	private MyCenter myCenter;
	private int type;
	/**
	 * Sent as up_id on the next upload; it stays null until setUpid is called.
	 */
	private String upId;
	/**
	 * Local path of the last picked picture, which uploadFile needs. It is null until a pick
	 * succeeds, and a later pick whose path cannot be resolved sets it back to null.
	 */
	private String bmpPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		myHelp = new MyHelp();
		myCenter = new MyCenter();
		// Both fragments are added once here with MyHelp hidden, so later tab switches only hide
		// and show them and neither is recreated.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragement_myhelp, myHelp)
				.add(R.id.fragement_mycenter, myCenter)
				.hide(myHelp).commit();

		RadioGroup bottomRg = findViewById(R.id.bottomRg);
		// The listener is set only after this check, so the initial selection does not fire
		// onCheckedChanged.
		bottomRg.check(R.id.rbFive);
		bottomRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean help = checkedId == R.id.rbFour;
				getSupportFragmentManager().beginTransaction()
						.hide(help ? myCenter : myHelp)
						.show(help ? myHelp : myCenter).commit();
			}
		});
	}

	public String getLoginfo() {
		// An empty string, not null, means that no member is logged in.
		return getSharedPreferences(LOGINFO, MODE_PRIVATE).getString(MEMBER_ID, "");
	}

	public void logOut() {
		getSharedPreferences(LOGINFO, MODE_PRIVATE).edit().remove(MEMBER_ID).commit();
	}

	/**
	 * requestCode is only echoed back; onActivityResult treats any code other than PICK_BMP as a
	 * login return.
	 */
	public void login(int requestCode) {
		startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
	}

	public void setUpid(String upId) {
		this.upId = upId;
	}

	public void setType(int type) {
		this.type = type;
		// Lets the user choose an image from any content provider; the choice comes back in
		// onActivityResult under PICK_BMP.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_BMP);
	}

	public void uploadFile(int type) throws FileNotFoundException {
		// A picture must be picked first; the exception message is the text for the user.
		if (bmpPath == null) {
			throw new FileNotFoundException("请先选择图片");
		}
		RequestParams params = new RequestParams();
		// The stored id is sent as is, so a logged-out user sends an empty string.
		params.put("member_id", getLoginfo());
		params.put("up_id", upId);
		params.put("type", String.valueOf(type));
		// A File value makes RequestParams send a multipart body with this as a file part; put
		// itself throws FileNotFoundException if the file does not exist.
		params.put("file", new File(bmpPath));

		new AsyncHttpClient().post(UtilQf.API + "/CharityAPP/mobieweb.php?action=upload_bmp", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String JSON = new String(responseBody, "UTF-8");
					Log.i("tag", JSON);
					JSONObject pdata = (JSONObject) new JSONTokener(JSON).nextValue();
					JSONObject data = pdata.getJSONObject("respStatus");
					if (data.getString("code").equals("succ")) {
						String fileName = pdata.getJSONObject("respData").getString("file_name");
						// The reply goes to whichever fragment is visible when it arrives, because
						// isHidden is checked only at that moment.
						if (myHelp.isHidden()) {
							myCenter.uploadCallBack(fileName);
						} else {
							myHelp.uploadCallBack(fileName);
						}
					} else {
						Toast.makeText(getApplicationContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code reloads both fragments whatever the result code, so a cancelled
		// login reloads them too.
		if (requestCode != PICK_BMP) {
			myHelp.logInLoadUrl(null);
			myCenter.logInLoadUrl(null);
		} else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			bmpPath = pathOf(data.getData());
			if (myHelp.isHidden()) {
				myCenter.loadUrl(bmpPath);
			} else {
				myHelp.loadUrl(bmpPath);
			}
		}
	}

	private String pathOf(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are resolved through the MediaStore DATA column; when there is no cursor or
		// no row, the result is null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
