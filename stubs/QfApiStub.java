/*
 * Stand-in for the charity site's API (<qf.api>/CharityAPP/mobieweb.php?action=...), for tests and tries
 * on this machine: it keeps members and uploaded files in memory and answers register_ok, login_ok and
 * upload_bmp as the app reads them. Run alone: java stubs/QfApiStub.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QfApiStub {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static QfApiStub running;

	/** Members in the order they registered: the member id is the place in this list, from 1. */
	public final List<Map<String, String>> members = new ArrayList<>();
	/** Uploaded files under the names given back. */
	public final Map<String, byte[]> uploads = new HashMap<>();

	public static synchronized QfApiStub start(int port) throws IOException {
		if (running == null) {
			QfApiStub stub = new QfApiStub();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/CharityAPP/mobieweb.php", stub::handle);
			server.start();
			running = stub;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("QF API stand-in on http://127.0.0.1:" + args[0]);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String action = query == null ? "" : query.replaceFirst("^action=", "");
		Map<String, String> form = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		read(ex, form, files);
		String code = "fail", msg = "", data = "null";
		switch (action) {
		case "register_ok":
			msg = "用户名或邮箱已被注册";
			if (find("member_nickname", form.get("member_nickname")) < 0 && find("member_mail", form.get("member_mail")) < 0) {
				members.add(form);
				code = "succ";
				msg = "";
			}
			break;
		case "login_ok":
			int i = find("member_nickname", form.get("member_nickname"));
			if (i >= 0 && members.get(i).get("member_password").equals(form.get("member_password"))) {
				code = "succ";
				data = "{\"member_id\":\"" + (i + 1) + "\"}";
			} else {
				msg = "用户名或密码错误";
			}
			break;
		case "upload_bmp":
			msg = "没有文件";
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				String name = form.get("up_id") + "_" + form.get("type") + "_" + file.getKey();
				uploads.put(name, file.getValue());
				code = "succ";
				msg = "";
				data = "{\"file_name\":\"" + name + "\"}";
			}
			break;
		default:
			msg = "未知操作";
		}
		byte[] out = ("{\"respStatus\":{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"},\"respData\":" + data + "}")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private int find(String key, String value) {
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).get(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Reads a url-encoded or multipart body: its fields into form, its files (by file name) into files. */
	private static void read(HttpExchange ex, Map<String, String> form, Map<String, byte[]> files) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			return;
		}
		for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher filename = FILENAME.matcher(part.substring(0, head));
			if (filename.find()) {
				files.put(filename.group(1), content);
			} else {
				form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
