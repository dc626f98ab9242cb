/*
 * Builds a login form that checks its two text fields and sends them as query parameters of a GET
 * request through UtilHttpConnection. It reports the outcome to an OnLoginListener. HTTP results
 * come back through onHttpError and onHttpSuccess and are reposted to the handler made with this
 * view, so dialogs and listener calls run on that handler's thread. The listener's loading frame
 * is shown when a request is sent and hidden on every response path. On a successful login with
 * the remember box ticked, the username is saved to the activity's private preferences before
 * onLoginSuccess fires.
 */
package com.renmerix.mobile.android.expressway.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class ViewLogin extends RelativeLayout implements UtilHttpConnection.OnHttpListener
{
	/**
	 * Host callbacks: onShowLoadingFrame gets true when a request starts and false once any
	 * response has been handled.
	 */
	public interface OnLoginListener
	{
		public void onLoginSuccess();

		public void onShowLoadingFrame(boolean isShow);
	}

	private View v = null;
	private LayoutInflater vi = null;

	private Context context;

	private OnLoginListener listener;

	private EditText login_edit_username;
	private EditText login_edit_password;
	private TextView login_btn_forget_password;

	private ImageView view_login_btn_login;

	private CheckBox view_login_checkbox_remember;

	/**
	 * Bound to the looper of the thread that constructs the view; HTTP callbacks post onto it so
	 * widgets and dialogs are touched from that thread.
	 */
	Handler handler = new Handler();

	private UtilHttpConnection connection;

	private SharedPreferences sharedPref;

	private SharedPreferences.Editor editor;

	/**
	 * The listener is registered on the connection before init runs. The context is later cast to
	 * Activity, so it must be one when the remember box is used.
	 */
	public ViewLogin(Context context, OnLoginListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;

		vi = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.view_login, null);

		connection = new UtilHttpConnection(this.context);
		connection.setOnHttpListener(this);

		init();
	}

	private void init()
	{
		login_edit_username = (EditText) v.findViewById(R.id.login_edit_username);
		login_edit_password = (EditText) v.findViewById(R.id.login_edit_password);

		view_login_btn_login = (ImageView) v.findViewById(R.id.view_login_btn_login);

		login_btn_forget_password = (TextView) v.findViewById(R.id.login_btn_forget_password);

		view_login_checkbox_remember = (CheckBox) v.findViewById(R.id.view_login_checkbox_remember);

		SpannableString content = new SpannableString(context.getString(R.string.login_text_03));
		content.setSpan(new UnderlineSpan(), 0, context.getString(R.string.login_text_03).length(), 0);
		login_btn_forget_password.setText(content);

		view_login_btn_login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Four cases: both fields empty gives error_msg_003, and both filled sends the
				// request. Only the username empty gives error_msg_001, and only the password
				// empty falls to the last branch with error_msg_002.
				if (String.valueOf(login_edit_username.getText()).equalsIgnoreCase("") && String.valueOf(login_edit_password.getText()).equalsIgnoreCase(""))
				{
					Global.showAlertDialog(context, context.getString(R.string.error_msg_003));
				} else if (!String.valueOf(login_edit_username.getText()).equalsIgnoreCase("") && !String.valueOf(login_edit_password.getText()).equalsIgnoreCase(""))
				{
					login();
				} else if (String.valueOf(login_edit_username.getText()).length() == 0 && String.valueOf(login_edit_password.getText()).length() > 0)
				{
					Global.showAlertDialog(context, context.getString(R.string.error_msg_001));
				} else
				{
					Global.showAlertDialog(context, context.getString(R.string.error_msg_002));
				}
			}
		});

		// The layout was inflated without a parent, so it only appears once it is added as this
		// view's child.
		addView(v);
	}

	/**
	 * Passed as the only argument to connection.send on each request.
	 */
	private boolean LOGGER = false;

	/**
	 * The endpoint, parameter names and key value come from string resources, joined as name=value
	 * pairs with "&". Only the username and password are URL-encoded, so "a b" is sent as "a+b".
	 * The key and language are appended unchanged, and the loading frame is shown after send
	 * returns.
	 */
	private void login()
	{
		StringBuffer url = new StringBuffer();
		url.append(context.getString(R.string.api_login));
		url.append("?");
		url.append(context.getString(R.string.api_login_param_01) + "=" + context.getString(R.string.api_key_value));
		url.append("&");
		url.append(context.getString(R.string.api_login_param_02) + "=" + encodeParam(String.valueOf(login_edit_username.getText())));
		url.append("&");
		url.append(context.getString(R.string.api_login_param_03) + "=" + encodeParam(String.valueOf(login_edit_password.getText())));
		url.append("&");
		url.append("l=" + Global.getSettingLanguage(context));

		connection.setURL(url.toString(), "login");
		connection.setMethod(UtilHttpConnection.METHOD_GET);
		connection.send(LOGGER);

		if (listener != null)
		{
			listener.onShowLoadingFrame(true);
		}
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
	 * instead of being passed to callers.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * msg itself is not shown; the user sees the generic error_msg_004 text and the loading frame
	 * is hidden.
	 */
	@Override
	public void onHttpError(String msg)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Global.showAlertDialog(context, context.getString(R.string.error_msg_004));

				if (listener != null)
				{
					listener.onShowLoadingFrame(false);
				}
			}
		});
	}

	/**
	 * Hold the most recent parsed response; both are replaced on each success callback.
	 */
	private JSONParser json;
	private HashMap<String, Object> result;

	@Override
	public void onHttpSuccess(final String data, String connection_key)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					json = new JSONParser(data);
					result = json.convertJson2HashMap();

					// Two levels: res-code 200 means the call worked and code 200 means the login
					// was accepted. A missing key becomes the text "null" through String.valueOf
					// and fails both checks.
					if (String.valueOf(result.get("res-code")).equalsIgnoreCase("200"))
					{
						if (String.valueOf(result.get("code")).equalsIgnoreCase("200"))
						{
							if (view_login_checkbox_remember.isChecked())
							{
								// getPreferences reads the activity's own private preference file,
								// which is why the context has to be an Activity here.
								sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
								editor = sharedPref.edit();
								editor.putString(Global.STATE_LOGIN_USER, String.valueOf(login_edit_username.getText()));
								// commit writes synchronously, so the username is stored before
								// the listener hears of the success.
								editor.commit();
							}

							if (listener != null)
							{
								// The frame is hidden before onLoginSuccess is called.
								listener.onShowLoadingFrame(false);
								listener.onLoginSuccess();
							}
						} else
						{
							if (listener != null)
							{
								listener.onShowLoadingFrame(false);
							}
							// The server's description is shown as it is; if the key is absent the
							// dialog reads "null".
							Global.showAlertDialog(context, String.valueOf(result.get("description")));
						}
					} else
					{
						if (listener != null)
						{
							listener.onShowLoadingFrame(false);
						}
						Global.showAlertDialog(context, context.getString(R.string.error_msg_004));
					}
				} catch (JSONException e)
				{
					// A response that cannot be parsed is handled like a failed res-code: frame
					// hidden, generic error shown.
					e.printStackTrace();

					if (listener != null)
					{
						listener.onShowLoadingFrame(false);
					}
					Global.showAlertDialog(context, context.getString(R.string.error_msg_004));
				}
			}
		});
	}
}
