/*
 * Collects a name and password, posts them to the site's login_ok action and, when the reply's
 * respStatus.code is "succ", saves respData.member_id in the MainActivity.LOGINFO preferences and
 * finishes with RESULT_OK. The HTTP callbacks never touch the views themselves. They put any text
 * to show in message and send what 0 or 1 to mHandler. On 0 the handler shows a toast, closes the
 * progress dialog and stays on this screen; on 1 it closes the dialog and returns RESULT_OK. The
 * regist button opens RegisterActivity, passing whatever is typed in tel as the "phone" extra.
 */
package com.yf.qf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity{

	private EditText tel;
	private EditText password;
	private TextView comfirm_btn,regist;

	/**
	 * Receives the outcome codes 0 and 1 from the login callbacks; it is created after initViews,
	 * which is enough because messages only follow a click.
	 */
	private Handler mHandler;
	/**
	 * Text for the what-0 toast; each callback writes it before sending 0, so the handler shows
	 * the latest outcome.
	 */
	String message;

	/**
	 * Assigned only by the confirm click just before a request starts, so a handler message never
	 * finds it unset.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		initViews();

		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					pd.dismiss();
					break;
				case 1:
					pd.dismiss();
					// The caller only learns success from this code; the member id itself travels
					// through SharedPreferences, not through a result Intent.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initViews(){
		tel=findViewById(R.id.tel);
		password=findViewById(R.id.password);

		comfirm_btn=findViewById(R.id.comfirm_btn);
		comfirm_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String tel_=tel.getText().toString();
				String password_=password.getText().toString();

				// Both fields must be non-empty, so a name with an empty password only shows a
				// toast and sends nothing; whitespace-only input still passes.
				if(tel_.length()!=0&&password_.length()!=0){
					// The last two arguments make the dialog indeterminate and cancelable, so the
					// user can close it while the request goes on and its reply is still handled.
					pd= ProgressDialog.show(LoginActivity.this, "加载中...", "请稍后...", true, true);
					loginByAsyncHttpClientPost(tel_,password_);
				}else Toast.makeText(getApplicationContext(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			}
		});

		regist=findViewById(R.id.regist);
		regist.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this, RegisterActivity.class);
				// The tel text, even when empty, goes to RegisterActivity as "phone".
				intent.putExtra("phone", tel.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * name_ is sent as member_nickname and password_ as member_password in a form POST; the reply
	 * is read as {"respStatus":{"code","msg"},"respData":{...}}.
	 */
	public void loginByAsyncHttpClientPost(String name_,String password_) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UtilQf.API+"/CharityAPP/mobieweb.php?action=login_ok";

		RequestParams params = new RequestParams();
		params.put("member_nickname", name_);
		params.put("member_password", password_);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				try {
					String JSON = new String(responseBody, "UTF-8");
					Log.i("tag", JSON);
					JSONTokener jsonParser = new JSONTokener(JSON);
					// The cast works only for a JSON object body; an array or plain value throws
					// here and, like any parse error, ends in the catch, which shows the exception
					// text.
					JSONObject pdata = (JSONObject) jsonParser.nextValue();
					JSONObject data = pdata.getJSONObject("respStatus");
					String ret = data.getString("code");
					if (ret.equals("succ")) {
						// MEMBER_ID serves both as the JSON key read here and as the preference
						// key written below.
						String memberId = pdata.getJSONObject("respData").getString(MainActivity.MEMBER_ID);
						// commit writes synchronously, so the id is stored before RESULT_OK is
						// sent and MainActivity.getLoginfo sees it when control comes back.
						getSharedPreferences(MainActivity.LOGINFO, MODE_PRIVATE).edit()
								.putString(MainActivity.MEMBER_ID, memberId).commit();
						mHandler.sendEmptyMessage(1);
					} else {
						// Any code other than "succ" shows the server's msg unchanged.
						message = data.getString("msg");
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					message = e.toString();
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// called when the request fails
				error.printStackTrace();
				// Any failed status or transport error gets this fixed text; the status code is
				// not shown.
				message = "网络错误！";
				mHandler.sendEmptyMessage(0);
			}
		});
	}
}
