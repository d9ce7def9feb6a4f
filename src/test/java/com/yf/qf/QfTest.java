/*
 * Robolectric tests that drive the activities end to end against QfApiStub, an HTTP server started
 * in this JVM on the port of UtilQf.API before each test. start returns the already running
 * instance after its first call, so members and uploads pile up across tests. The page fragments
 * are driven by handing URLs to their WebView's client, as if a page link had been followed.
 * Activities are chained by taking the next started Intent from a shadow and building the target
 * activity from it. Replies come back asynchronously, so waitFor keeps idling the main looper
 * until the expected state appears.
 */
package com.yf.qf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.QfApiStub;

@RunWith(RobolectricTestRunner.class)
public class QfTest {
	/**
	 * Expected WebView URLs are these prefixes followed by the member id, with nothing after them
	 * when no one is logged in.
	 */
	private static final String CENTER = UtilQf.WEB + "/CharityAPP/mobieweb/myself.html?member_id=";
	private static final String HELP = UtilQf.WEB + "/CharityAPP/mobieweb/myCS.html?member_id=";
	/**
	 * Outlives each test, so member ids are worked out from its list size rather than fixed.
	 */
	private QfApiStub stub;

	@Before
	public void startStub() throws Exception {
		// UtilQf.API must name an explicit port; URI.getPort gives -1 for a URL without one, which
		// the server cannot bind.
		stub = QfApiStub.start(URI.create(UtilQf.API).getPort());
	}

	/** MainActivity as Android's launcher starts it, for the member saved under memberId (none for null). */
	private static MainActivity launch(String memberId) {
		if (memberId != null) {
			// Saved before the activity is built, so the fragments' first load already sees this
			// id.
			RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.LOGINFO, 0).edit()
					.putString(MainActivity.MEMBER_ID, memberId).commit();
		}
		// Also checks that the manifest's launcher entry is MainActivity.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yf.qf");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup runs the create, start, resume and visible steps, so the fragments and their views
		// exist on return.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private static Fragment fragment(MainActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentById(id);
	}

	private static WebView webview(Fragment page) {
		return page.getView().findViewById(R.id.webview);
	}

	/** The page follows one of its links. */
	private static void link(Fragment page, String url) {
		// Calls the page's WebViewClient directly, so the fragment's own link handling runs as it
		// would for a click in the page; the return value is ignored.
		shadowOf(webview(page)).getWebViewClient().shouldOverrideUrlLoading(webview(page), url);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about 5 s, before the final assertion fails; each round idles
		// the main looper so posted callbacks and Handler messages run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private String addMember(String name, String password) {
		Map<String, String> member = new HashMap<>();
		member.put("member_nickname", name);
		member.put("member_mail", name + "@example.org");
		member.put("member_password", password);
		stub.members.add(member);
		// The new member's id is its 1-based place in the stub's list, which is what login_ok
		// returns for it.
		return String.valueOf(stub.members.size());
	}

	@Test
	public void startShowsEachPageForTheSavedMember() {
		MainActivity main = launch(null);
		assertEquals("", main.getLoginfo());
		assertEquals(CENTER, webview(fragment(main, R.id.fragement_mycenter)).getUrl());

		// A second launch reads the id saved just before, showing that the page URLs use the
		// stored id when the activity is created.
		main = launch("7");
		Fragment center = fragment(main, R.id.fragement_mycenter), help = fragment(main, R.id.fragement_myhelp);
		assertTrue(center.isVisible());
		assertTrue(help.isHidden());
		assertEquals(CENTER + "7", webview(center).getUrl());

		main.findViewById(R.id.rbFour).performClick();
		// Fragment transactions commit asynchronously; idling the looper applies the hide and show
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(help.isVisible());
		assertTrue(center.isHidden());
		assertEquals(HELP + "7", webview(help).getUrl());
	}

	@Test
	public void loginFromThePageThenQuit() throws Exception {
		String id = addMember("lee", "pw1");
		MainActivity main = launch(null);
		Fragment center = fragment(main, R.id.fragement_mycenter), help = fragment(main, R.id.fragement_myhelp);
		// This link on MyCenter is expected to start LoginActivity for a result.
		link(center, UtilQf.WEB + "/x#callback4LoginCharity");
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		type(login, R.id.tel, "lee");
		type(login, R.id.password, "pw1");
		login.findViewById(R.id.comfirm_btn).performClick();
		// Login finishes only after the stub replies and the what-1 message is handled, hence the
		// wait.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Delivers the login result to MainActivity by hand; with a request code other than
		// PICK_BMP this reloads both pages, which must now carry the new id.
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		assertEquals(CENTER + id, webview(center).getUrl());
		assertEquals(HELP + id, webview(help).getUrl());

		// Quitting is expected to clear the saved id and open login again.
		link(center, UtilQf.WEB + "/x#callback4QuitCharity");
		assertEquals("", main.getLoginfo());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
		addMember("kim", "pw2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tel, "kim");
		// Only the name is filled in, so the empty-field check answers at once, with no request
		// and nothing to wait for.
		login.findViewById(R.id.comfirm_btn).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.password, "wrong");
		login.findViewById(R.id.comfirm_btn).performClick();
		// The stub answers a wrong password with this msg, which LoginActivity shows unchanged.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.LOGINFO, 0)
				.getString(MainActivity.MEMBER_ID, ""));
	}

	@Test
	public void registerFromTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tel, "wang");
		login.findViewById(R.id.regist).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		assertEquals("wang", text(register, R.id.username));

		register.findViewById(R.id.type_btn).performClick();
		// Picks the second entry of the type dialog; the test expects that entry to label the
		// button 志愿者 and to register with group_id 5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("志愿者", text(register, R.id.type_btn));
		type(register, R.id.mail, "wang@example.org");
		type(register, R.id.password, "pw3");
		register.findViewById(R.id.comfirm_btn).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// The newest entry in the stub's list is the member just registered.
		Map<String, String> member = stub.members.get(stub.members.size() - 1);
		assertEquals("wang", member.get("member_nickname"));
		assertEquals("wang@example.org", member.get("member_mail"));
		assertEquals("pw3", member.get("member_password"));
		assertEquals("5", member.get("group_id"));
	}

	@Test
	public void registerRefusesEmptyFieldAndTakenName() throws Exception {
		addMember("zhao", "pw4");
		int members = stub.members.size();
		// Starts RegisterActivity directly with a phone extra, the same hand-off the login
		// screen's regist button makes.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", "zhao")).setup().get();
		type(register, R.id.mail, "zhao2@example.org");
		// The password is still empty, so the screen is expected to refuse without sending
		// anything.
		register.findViewById(R.id.comfirm_btn).performClick();
		assertEquals("请完善注册信息", ShadowToast.getTextOfLatestToast());

		type(register, R.id.password, "pw4");
		register.findViewById(R.id.comfirm_btn).performClick();
		waitFor(() -> "用户名或邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// A refused registration must not add a member.
		assertEquals(members, stub.members.size());

		// This button is expected to close the screen without registering.
		register.findViewById(R.id.right_btn_register).performClick();
		assertTrue(register.isFinishing());
	}

	@Test
	public void pickAndUploadAPictureOnBothPages() throws Exception {
		File png = File.createTempFile("bmp", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 3x2 PNG, whose size is checked after the picture comes back through the page.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = launch("3");
		// The same pick and upload run on MyCenter and then, after switching tabs, on MyHelp,
		// because MainActivity routes results to whichever page is visible.
		for (int id : new int[] { R.id.fragement_mycenter, R.id.fragement_myhelp }) {
			if (id == R.id.fragement_myhelp) {
				main.findViewById(R.id.rbFour).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Fragment page = fragment(main, id);
			link(page, UtilQf.WEB + "/x#callback4MySelfBrowseBmp");
			IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			assertEquals("image/*", pick.intent.getType());
			shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			String url = webview(page).getUrl();
			assertTrue(url, url.startsWith("javascript:selbmpfile('"));
			// 23 is the length of javascript:selbmpfile(' and 2 drops the closing '); what remains
			// is expected to be Base64 of the picture.
			byte[] shown = Base64.decode(url.substring(23, url.length() - 2), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(shown, 0, shown.length);
			assertEquals(3, bitmap.getWidth());
			assertEquals(2, bitmap.getHeight());

			// The text after ! is expected to become up_id; the stub names uploads
			// up_id_type_filename, hence the check for the 7_ prefix.
			link(page, UtilQf.WEB + "/x#callback4MySelfUpload!7");
			waitFor(() -> webview(page).getUrl().startsWith("javascript:uploadbmp('"));
			String name = webview(page).getUrl().replaceAll("^javascript:uploadbmp\\('|'\\)$", "");
			assertTrue(name, name.startsWith("7_"));
			// The stub keeps multipart bytes as ISO-8859-1 text, which maps each byte to one char
			// and back, so the stored bytes match the file exactly.
			assertArrayEquals(Files.readAllBytes(png.toPath()), stub.uploads.get(name));
			// MyCenter's loadUrl_ is expected to show the given file in the page as well.
			if (page instanceof MyCenter) {
				((MyCenter) page).loadUrl_(png.getPath());
				waitFor(() -> webview(page).getUrl().startsWith("javascript:selbmpfile('"));
			}
		}
	}
}
