/*
 * Registration screen: the user fills in a nickname, mail and password, picks a registration type
 * from a dialog, and confirming posts a signed form to the server's register_ok action. Network
 * callbacks never touch the UI directly. They store text in message (and options in array) and
 * post a numeric code to mHandler, which shows a toast, closes the progress dialog, shows the
 * picker or finishes the activity. The picked type lands in type_Str and becomes a group id only
 * when the request is built. A second showList overload fetches group names from the server before
 * showing the same picker.
 */
package com.yf.qf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends Activity{

	private EditText username,mail;
	private EditText password;
	private TextView comfirm_btn,type_btn;
	private TextView rightBtn;
	/**
	 * Mirrors of the input boxes, updated by the TextWatchers; nameStr also seeds the username box
	 * from the launching intent.
	 */
	private String nameStr,pswStr,mailStr;
	/**
	 * Label chosen in the type dialog; it stays null until the user picks one, and while null no
	 * group_id is sent.
	 */
	private String type_Str=null;
	
	private Handler mHandler;
	/**
	 * Options shown by the type dialog; the item click handler indexes into this array, so it must
	 * match the items passed to showList.
	 */
	String[] array ;
	/**
	 * Text handed from a network callback to mHandler for the toast, written just before each
	 * sendEmptyMessage.
	 */
	String message;
	
	/**
	 * Parallel lists filled by the group fetch: index i of listName and listId belong to the same
	 * server group.
	 */
	List<String> listName=new ArrayList<String>();
	List<String> listId=new ArrayList<String>();
	
    /**
     * Created when confirm is pressed; handler codes 0, 1, 3 and 4 dismiss it.
     */
    private ProgressDialog pd;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

	    Intent intent=getIntent();
	    // The phone extra becomes the initial nickname text in initViews, so it has to be read
	    // first.
	    nameStr=intent.getStringExtra("phone");
	    
		initViews();
		
		// Created on the main thread, so handleMessage runs there and may touch views; codes are 0
		// error toast, 1 success toast then close, 3 show the fetched options, 4 only close the
		// progress dialog.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					pd.dismiss();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					pd.dismiss();
					// Finishing returns to the calling screen after a successful registration.
					finish();
					break;
				case 3:
					pd.dismiss();
					showList(array);
					break;
				case 4:
					pd.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initViews(){
	    comfirm_btn=findViewById(R.id.comfirm_btn);
	    comfirm_btn.setEnabled(true);
		comfirm_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String username_,mail_,password_;
				
				username_=username.getText().toString();
				mail_=mail.getText().toString();
				password_=password.getText().toString();
				
				// All three boxes must be non-empty; for example, a filled nickname and mail with
				// an empty password only shows the toast and sends nothing.
				if(username_!=null&&mail_!=null&&password_!=null&&username_.length()!=0&&mail_.length()!=0&&password_.length()!=0){
				  // Indeterminate and cancelable with back; the response codes 0 and 1 dismiss it.
				  pd= ProgressDialog.show(RegisterActivity.this, "加载中...", "请稍后...", true, true);
				  registerByAsyncHttpClientPost(null);
				}else Toast.makeText(getApplicationContext(), "请完善注册信息", Toast.LENGTH_SHORT).show();
			}
		});
		
	    type_btn=findViewById(R.id.type_btn);
	    type_btn.setEnabled(true);
		type_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Fixed options whose spelling matches the labels checked when the group id is
				// chosen in registerByAsyncHttpClientPost.
				array=new String[]{"党员","志愿者","群众"};
				showList(array);
			}
		});
		
		username=findViewById(R.id.username);
		username.setText(nameStr);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Keeps nameStr in step with the box on every edit.
				nameStr=username.getText().toString();
			}
		});
		
		password=findViewById(R.id.password);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				pswStr=password.getText().toString();
			}
		});
		
		rightBtn=findViewById(R.id.right_btn_register);
	    rightBtn.setEnabled(true);
		rightBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					finish();
				}
		});
		
		mail=findViewById(R.id.mail);
		mail.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				mailStr=mail.getText().toString();
			}
		});		
	}
	
		
	/**
	 * Fetches member groups with a GET to get_member_group. On a succ code it appends each
	 * group_name and group_id to the lists, copies the names into array and posts code 3 so the
	 * picker opens on the UI thread. A fail code, a parse error or a transport failure posts code
	 * 0 with the text in message.
	 */
	void showList(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url=UtilQf.API+"/CharityAPP/mobieweb.php?action=get_member_group";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            	// called when response HTTP status is "200 OK"
            	if(statusCode==200){
            		try {
						String JSON=new String(responseBody,"UTF-8");
						Log.i("tag", JSON);
						JSONTokener jsonParser=new JSONTokener(JSON);
						JSONObject pdata=(JSONObject) jsonParser.nextValue();
						JSONObject data=pdata.getJSONObject("respStatus");
						String ret=data.getString("code");
						String msg=data.getString("msg");
						if(ret.equals("succ")){
							JSONArray jsonarray=pdata.getJSONArray("respData");
							// respData is read as an array of objects each carrying group_name and
							// group_id; a missing key throws and ends in the catch below.
							for(int i=0;i<jsonarray.length();i++){
								JSONObject jsonObject = jsonarray.getJSONObject(i);
								String strName = jsonObject.getString("group_name");
								String strId   = jsonObject.getString("group_id");
								RegGroup group=new RegGroup();
								group.setGroup_id(strId);
								group.setGroup_name(strName);
								
								listName.add(strName);
								listId.add(strId);						
							}
							
							array = listName.toArray(new String[listName.size()]);//将集合遍历到字符串数组
							mHandler.sendEmptyMessage(3);
						}
						else if(ret.equals("fail")){
							message=msg;
							mHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						message=e.toString();
						mHandler.sendEmptyMessage(0);
					}
            	}
            }
 
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	// called when the request fails
            	 error.printStackTrace();
            	 message="网络错误！";
            	 mHandler.sendEmptyMessage(0);
            }
        });
	}
	
	
	/**
	 * Builds a plain list dialog from mItems; the selection reads array rather than mItems, so
	 * callers pass array itself.
	 */
	void showList(String [] mItems)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择注册类型");//设置标题
		
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        // which is the tapped row index, e.g. 2 with the fixed options gives 群众.
		        type_Str= array[which];
		        type_btn.setText(type_Str);
		        dialog.cancel();
			}
		});
		
		// Cancel only closes the dialog and leaves type_Str as it was.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			  @Override
			public void onClick(DialogInterface dialog, int whichButton) {
			  }
			});
		
		builder.create().show();
	}
	
	
	
	/**
	 * Hashes a fixed parameter string with MD5 for the token, then posts the entered nickname,
	 * mail and password plus userkey, token and an optional group_id. On a succ reply code 1
	 * closes the screen; code 0 shows the server message or the error text.
	 */
	public void registerByAsyncHttpClientPost(String id_) {
	       AsyncHttpClient client = new AsyncHttpClient();
			String url = UtilQf.API+"/CharityAPP/mobieweb.php?action=register_ok";
			String keyV = "YOUR_USER_KEY";
			String email = "user@mail.example";
			// These locals hide the fields pswStr and nameStr for the rest of this method.
			String pswStr = "YOUR_PASSWORD";
			String nameStr = "android";
			String type = "0";
			String phone = "13800000000";

			// the token is the MD5 of a fixed query string, not of the entered data
			String strToken = "member_mail=" + email
					+ "&member_password=" + pswStr + "&member_nickname="
					+ nameStr + "&Group_id=" + type + "&member_phone=" + phone
					+ "&member_confirm=" + pswStr + "&userkey=" + keyV;

			// If hashing throws, the empty catch leaves strToken as the unhashed string.
			try {
				strToken = UtilQf.stringToMD5(strToken);
			} catch (Exception ex) {
			}

			// Values are read from the boxes at send time, not from the watcher-kept fields.
			String name_=username.getText().toString();
			String mail_=mail.getText().toString();
			String password_=password.getText().toString();						
			
			RequestParams params = new RequestParams();
			params.put("userkey", keyV);
			params.put("token", strToken);

			params.put("member_mail", mail_);
			params.put("member_password", password_);		
			params.put("member_nickname", name_);
			String group_id=null;
			// Maps the picked label to a group id string, e.g. 志愿者 gives 5; with no pick the
			// parameter is left out.
			if(type_Str!=null){
				  if(type_Str.equals("党员")){
					  group_id="4";
					  }
				  else if(type_Str.equals("志愿者")){
					  group_id="5";
					  }
				  else if(type_Str.equals("群众")){
					  group_id="6";
					  }
				  params.put("group_id", group_id);
			}
			
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody) {
					// called when response HTTP status is "200 OK"
					if (statusCode == 200) {
						try {
							String JSON = new String(responseBody, "UTF-8");
							Log.i("tag", JSON);
							JSONTokener jsonParser = new JSONTokener(JSON);
							JSONObject pdata = (JSONObject) jsonParser
									.nextValue();
							JSONObject data = pdata
									.getJSONObject("respStatus");
							String ret = data.getString("code");
							String msg = data.getString("msg");
							// Only succ and fail codes post a message to the handler.
							if (ret.equals("succ")) {
								message="注册成功！";
								mHandler.sendEmptyMessage(1);
							} else if (ret.equals("fail")) {
								message = msg;
								mHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							message = e.toString();
							mHandler.sendEmptyMessage(0);
						}
					}
				}

				@Override
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, byte[] responseBody,
						Throwable error) {
					// called when the request fails
					error.printStackTrace();
					message = "网络错误！";
					mHandler.sendEmptyMessage(0);
				}
			});
		}
	
	
	/**
	 * These lifecycle hooks only delegate to Activity.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
}
