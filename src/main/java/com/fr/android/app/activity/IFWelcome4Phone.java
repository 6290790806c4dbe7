/*
 * Shows the phone welcome image, then sends the user down one login route: VPN auto-login, an
 * external launch (the SDK4ZY link, outside or third-app login), a gesture-lock check, a
 * saved-credential login or the server page. onCreate starts this through loginAndGetReportList,
 * which runs exactly one branch based on the launching intent and the stored login data.
 * Asynchronous logins report to mHander, whose message code decides whether the screen just closes
 * or opens the server page. Gesture-lock and add-server results come back through
 * onActivityResult, which reuses the same login and server-page helpers.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.IFVersionHelper;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.base.IFUtils;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFContextManager;
import com.fr.android.vpn.IFVpnUtils;

/**
 * 欢迎界面
 * 自动登录
 *
 */
public class IFWelcome4Phone extends IFWelcome implements GestureDetector.OnGestureListener {
	/**
	 * Receives login results. What 0 starts the online manager and closes this screen, the main
	 * page being open. Every other value ends the welcome flow. What 5 skips the error toast and is passed on as
	 * showOfflineOperation.
	 */
	protected final Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == IFConstants.LOGIN_SUCCESS) {
				IFOnlineManager.getInstance().initManager(IFWelcome4Phone.this, IFLoginInfo.getInstance(IFWelcome4Phone.this).isAutoLogin());
				finish();
				return;
			}
			boolean showOfflineToast = msg.what == IFConstants.LOGIN_CONNECT_FAIL;
			if (!showOfflineToast) {
				IFUIMessager.toast(IFWelcome4Phone.this, IFLoginInfo.getLoginErrorInfo(msg, IFWelcome4Phone.this), IFUIConstants.TOAST_LENGTH_SHORT);
			}
			// Failure handling depends on how the app was launched, so the fromurl extra of the
			// starting intent is read again here.
			Intent startIntent = getIntent();
			// 如果是从SDK链接过来的
			if (isFromSdk4ZY(startIntent.getStringExtra("fromurl"))) {
				startLoginUserPassUI();
			} else if (IFWelcome.isOutAppUsing) {
				IFWelcome.isOutAppUsing = false;
				finish();
				int enterAnim = IFResourceUtil.getAnimId(IFWelcome4Phone.this, "slide_right_in");
				int exitAnim = IFResourceUtil.getAnimId(IFWelcome4Phone.this, "slide_left_out");
				overridePendingTransition(enterAnim, exitAnim);
			} else {
				Intent intent = new Intent(IFWelcome4Phone.this, IFServerPage.class);
				// A what of 1 also passes the id of the currently selected stored server.
				if (msg.what == 1) {
					intent.putExtra("id", IFDatabaseDealer.getSelectedServer(IFWelcome4Phone.this).getServerId());
				}
				intent.putExtra("showOfflineOperation", showOfflineToast);
				if (showOfflineToast) {
					// the offline offer logs in through the stored server's login pop-up
					intent.putExtra("server", IFDatabaseDealer.getSelectedServer(IFWelcome4Phone.this).getServerName());
				}
				startActivity(intent);
				int enterAnim = IFResourceUtil.getAnimId(IFWelcome4Phone.this, "slide_right_in");
				int exitAnim = IFResourceUtil.getAnimId(IFWelcome4Phone.this, "slide_left_out");
				overridePendingTransition(enterAnim, exitAnim);
				// Unlike the branch above, the server page is started and the transition set
				// before this screen finishes.
				finish();
			}
		}
	};

	@Override
	protected Handler getHander() {
		return mHander;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IFResourceUtil.getLayoutId(this, "welcome"));
		welcomeImageView = (ImageView) findViewById(IFResourceUtil.getId(this, "wrapFrWelcome"));
		showWelcomImage();
		// VPN use is reset before deciding whether to log in through the VPN or directly.
		IFContextManager.setUseVPN(false);
		if (IFVpnUtils.isVpnAutoLogin(this)) {
			doLoginVPN();
		} else {
			loginAndGetReportList();
		}
	}

	@Override
	protected void loginAndGetReportList() {
		IFFileDealer.createDir();
		// Launch sources are checked in a fixed order (the SDK4ZY link, an outside link, a third
		// app) and only the first match runs; the stored-credential path is reached only when none
		// match.
		if (isFromSdk4ZY(getIntent().getStringExtra("fromurl"))) {
			loginFromSdk4ZY();
		} else if (isFromoutSide()) {
			loginFromOutside();
		} else if (isFromThirdApp()) {
			loginFromThirdApp();
		} else {
			IFLoginInfo logininfo = IFLoginInfo.getInstance(this);
			// 判断是否是更新app后第一次打开
			if (IFVersionHelper.isNewVersion()) {
				doAutoLogin(true);
			} else if (!IFStringUtils.isEmpty(logininfo.getUsername()) && !IFStringUtils.isEmpty(logininfo.getPassword())) {
				// 自动登录前先判断是否设置手势密码
				if (IFContextManager.isUesGestureLock()) {
					Intent intent = new Intent();
					intent.setClass(this, IFGestureLockActivity.class);
					intent.putExtra("resetGesture", false);
					startActivityForResult(intent, IFUIConstants.GESTURE_LOCK_REQ_CODE);
				} else {
					// 如果已经自动登录过期了, 就直接进到服务器界面
					if (IFUtils.isExpired(logininfo.getAutoLoginExpireTime())) {
						gotoServerPage();
					} else {
                        // Logs in with the saved username and password; the outcome is delivered
                        // to mHander.
                        logininfo.login(this,mHander);
					}

				}
			} else {
				// A missing username or password leads to the same server page as the new-version
				// case.
				doAutoLogin(true);
			}

		}
	}
	//跳转登录界面
	protected void gotoServerPage() {
		// Opens the H5 or native server page with no server id and clears activities above it,
		// then slides in the new page and closes this screen.
		Intent intent = null;
		if(IFAppConstants.USE_H5_LOGINUI){
			intent = new Intent(this, IFServerPageCustom.class);
		}else {
			intent = new Intent(this, IFServerPage.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		int screenSlideR2L = IFResourceUtil.getAnimId(this, "slide_right_in");
		int screenSlideL2R = IFResourceUtil.getAnimId(this, "slide_left_out");
		overridePendingTransition(screenSlideR2L, screenSlideL2R);
		finish();
	}


	/**
	 * Works like gotoServerPage, except that the selected server's id goes into the id extra.
	 */
	@Override
	protected void doAutoLogin(boolean autoLogin) {
		Intent intent = null;
		if(IFAppConstants.USE_H5_LOGINUI){
			intent = new Intent(this, IFServerPageCustom.class);
		}else {
			intent = new Intent(this, IFServerPage.class);
		}
		intent.putExtra("id", IFDatabaseDealer.getSelectedServer(this).getServerId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		int iEnter = IFResourceUtil.getAnimId(this, "slide_right_in");
		int iExit = IFResourceUtil.getAnimId(this, "slide_left_out");
		overridePendingTransition(iEnter, iExit);
		finish();
	}

	/**
	 * GestureDetector callbacks: onDown returns true, marking a press as handled, while the others
	 * take no action and return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * This is called only when the activity handles the change itself instead of being recreated,
	 * so the welcome image is redrawn here for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showWelcomImage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful unlock logs in with saved credentials. Abandoning opens the server
		// page, and every other result goes to gotoCurrentServer with a code.
		if (requestCode == IFUIConstants.GESTURE_LOCK_REQ_CODE) {
			switch (resultCode) {
				case IFConstants.GESTURE_RESULT_ABANDONED:
					doAutoLogin(false);
					break;
				case IFConstants.GESTURE_RESULT_RETRY_TOO_MANY:
					gotoCurrentServer(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
					break;
				case IFConstants.GESTURE_RESULT_SWITCH_USER:
					gotoCurrentServer(IFConstants.GESTURE_RESULT_SWITCH_USER);
					break;
				case IFConstants.GESTURE_RESULT_FORGET_GESTURE:
					gotoCurrentServer(IFConstants.GESTURE_RESULT_FORGET_GESTURE);
					break;
				case IFConstants.GESTURE_RESULT_UNLOCK_SUCCESS:
					IFLoginInfo.getInstance(this).login(this, mHander);
					break;
				// An unlisted result code is handled like too many retries, so no login happens
				// without an unlock.
				default:
					gotoCurrentServer(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
					break;
			}
		} else if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE && resultCode == IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE) {
			// A successful add-server result carries the chosen path in the "server" extra, so data is
			// non-null here.
			String path = data.getStringExtra("server");
			// The chosen server path is mapped to its stored id, which loginZY then logs in with.
			String result = IFDatabaseDealer.getServerId(this, path);
			loginZY(result);
		}
		// The superclass is called after every request code, whether handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
