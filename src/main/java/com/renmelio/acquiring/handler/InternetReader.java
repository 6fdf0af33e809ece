package com.renmelio.acquiring.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.ConnectionManager;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.gui.BasicDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.fenvavo.utils.network.util.HttpResponseEntityContentToStringConverter;

/**
 * Base of the handlers that post a message built by XmlManager to the server and handle its
 * reply. A reply with result code 31 goes to isSessionTimeout, any other reply to
 * requestFinished, and a failed exchange to onNetworkError; all three run on the request thread.
 */
public abstract class InternetReader {

	private static final String TAG = "ekv_net";
	private static final String RESULT_CODE = "ResultCode";
	private static final String RESULT_CODE_SUCCESS = "00";
	private static final String RESULT_CODE_SESSION_EXPIRED = "31";

	protected MasterForm context;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected String reqbody;
	protected int reconnects = 0;
	protected boolean flag = false;

	public InternetReader(MasterForm context) {
		this.context = context;
	}

	/**
	 * Posts the message on a new thread and hands the outcome to the callbacks.
	 */
	public void doAsyncRequest(final String xml, final String url) {
		reqbody = xml;
		new Thread(new Runnable() {
			public void run() {
				String response;
				try {
					response = readResponse(postRequest(xml, url));
				} catch (IOException e) {
					CustomLog.d(TAG, "request failed " + e);
					onNetworkError(e);
					return;
				}
				if (RESULT_CODE_SESSION_EXPIRED.equals(getResultCode(response))) {
					isSessionTimeout();
				} else {
					requestFinished(response);
				}
			}
		}).start();
	}

	/**
	 * Posts the message on the calling thread; returns the reply, or null when the exchange
	 * failed.
	 */
	public String doSyncRequest(String xml, String url) {
		reqbody = xml;
		try {
			return readResponse(postRequest(xml, url));
		} catch (IOException e) {
			CustomLog.d(TAG, "request failed " + e);
			return null;
		}
	}

	/**
	 * Returns null when the exchange failed.
	 */
	protected HttpResponse executeRequestAsync(String xml, String url) {
		try {
			return postRequest(xml, url);
		} catch (IOException e) {
			CustomLog.d(TAG, "request failed " + e);
			return null;
		}
	}

	protected String convertStreamToString(InputStream inputStream) throws IOException {
		return HttpResponseEntityContentToStringConverter.convertStreamToString(inputStream);
	}

	public void requestFinished(String response) {
		CustomLog.d(TAG, "response " + response);
	}

	public void onNetworkError(IOException e) {
		CustomLog.d(TAG, "network error " + e.getMessage());
	}

	public void isSessionTimeout() {
		CustomLog.d(TAG, "session expired");
	}

	/**
	 * SessionTimeout of a parsed reply in seconds, 0 when the reply has none.
	 */
	protected int getSessionTimeout(ContentValues cv) {
		Integer sessionTimeout = cv.getAsInteger("SessionTimeout");
		return sessionTimeout != null ? sessionTimeout : 0;
	}

	/**
	 * Продление сессии
	 *
	 * @param time - время сессии; 0 не продлевает
	 */
	protected void prolongSession(long time) {
		if (0 != time) {
			SessionController.getInstance().sessionProlongation(time);
		}
	}

	private HttpResponse postRequest(String xml, String url) throws IOException {
		HttpClient client;
		try {
			client = ConnectionManager.getHttpClient();
		} catch (Exception e) {
			throw new IOException(e);
		}
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Config.connectionTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), Config.connectionTimeout);
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(xml, "UTF-8"));
		CustomLog.d(TAG, "request, length " + xml.length());
		return client.execute(post);
	}

	/**
	 * Reads the whole reply; it is also kept in Config.response. A successful reply moves the
	 * message number on.
	 */
	private String readResponse(HttpResponse response) throws IOException {
		String body = convertStreamToString(response.getEntity().getContent());
		Config.response = body;
		if (RESULT_CODE_SUCCESS.equals(getResultCode(body))) {
			Login.incMsgNum();
		}
		return body;
	}

	private static String getResultCode(String response) {
		Document doc = getDomElement(response);
		if (doc == null || doc.getDocumentElement() == null) {
			return null;
		}
		return getValue(doc.getDocumentElement(), RESULT_CODE);
	}

	public static boolean checkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void showNetworkError(Context context) {
		showBasicError(context, context.getString(R.string.error_no_internet_connection));
	}

	public static void showBasicError(Context context, String message) {
		showBasicError(context, message, null, null);
	}

	public static void showBasicError(Context context, String message, Runnable onClose) {
		showBasicError(context, message, onClose, null);
	}

	/**
	 * Shows the message in a BasicDialog on the main thread; onClose runs when it is closed and
	 * may be null. A null buttonText keeps the dialog's own button text.
	 */
	public static void showBasicError(final Context context, final String message, final Runnable onClose,
			final String buttonText) {
		Runnable show = new Runnable() {
			public void run() {
				BasicDialog dialog = new BasicDialog(context);
				dialog.setMessage(message);
				dialog.setButton(onClose);
				if (buttonText != null) {
					dialog.setButtonText(buttonText);
				}
				dialog.show();
			}
		};
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(show);
		} else if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * Parses a reply; returns null when it is not an XML document.
	 */
	public static Document getDomElement(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			CustomLog.d(TAG, "not an XML document " + e.getMessage());
			return null;
		}
	}

	/**
	 * Text of the first element with the given name inside item, "" when there is none.
	 */
	public static String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return "";
		}
		StringBuilder value = new StringBuilder();
		for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}
}
