/*
 * Connects an OpenGL ES 2.0 surface to a native game library loaded from "main". The constructor
 * gathers the locale, device model, byte order and SDK level and passes them, with the storage and
 * sound objects, to native setup. It then installs an ES 2 context factory, a config chooser and a
 * continuously running renderer. Touch and key input is turned into small integer codes on the UI
 * thread and forwarded with queueEvent, so every native input handler runs on the GL thread. The
 * renderer drives native processing and drawing only after native code accepts the surface size
 * and while the window has focus. The private helpers post to the UI thread with runOnUiThread
 * when they touch the activity, and dialog answers are read back by polling fields.
 */
package syronor.wws.soo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import jp.syronor.sendmail.SendMail;

import syronor.sample.pac.inapp.savePreData;

public class AppView extends GLSurfaceView implements AppActivity.BillingResultCallback {
	static {
		System.loadLibrary("main");
	}

	/**
	 * SHA-256 digest that isCrackedApp compares with getSignature's result; it is 32 bytes long,
	 * the length of a SHA-256 digest.
	 */
	private static final byte SYRONOR_SIGNATURE[] = { 23, 82, -32, 54, -117,
			-72, -40, 15, 39, 9, 1, 16, -85, 102, -41, 123, -123, 111, -79,
			-125, -47, -89, -4, -86, -100, 126, 37, -73, -80, 8, -26, 45 };

	/**
	 * Bit flags, one per logical button, sent to onKeyDownView and onKeyUpView; convertKeyCode
	 * sets exactly one bit for a mapped key, or none.
	 */
	private static final int KEY_NONE = 0;
	private static final int KEY_UP = 1 << 0;
	private static final int KEY_LEFT = 1 << 1;
	private static final int KEY_RIGHT = 1 << 2;
	private static final int KEY_DOWN = 1 << 3;
	private static final int KEY_FIRE = 1 << 4;
	private static final int KEY_BACK = 1 << 5;
	private static final int KEY_MENU = 1 << 6;
	private static final int KEY_HOME = 1 << 7;
	private static final int KEY_SEARCH = 1 << 8;
	private static final int KEY_X = 1 << 12;
	private static final int KEY_Y = 1 << 13;
	private static final int KEY_L = 1 << 14;
	private static final int KEY_R = 1 << 15;
	private static final int KEY_START = 1 << 16;
	private static final int KEY_SELECT = 1 << 17;

	/**
	 * Touch phases, passed as the action argument of onTouchEventView.
	 */
	private static final byte TOUCH_DOWN = 0;
	private static final byte TOUCH_MOVE = 1;
	private static final byte TOUCH_UP = 2;
	private static final byte TOUCH_CANCEL = 3;

	/**
	 * The number in each value is what native onCreateView receives as language, so changing a
	 * number changes what native code is told.
	 */
	private enum Language {
		English(0), Japanese(1), Chinese_Simplified(2), Chinese_Traditional(
				3), Korean(4), Italian(5), French(6), German(7), Spanish(8), Portuguese(
				9), Dutch(10);

		private int value;

		private Language(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Passed as onCreateView's device argument; P_07C is chosen when Build.MODEL contains "P-07C".
	 */
	private enum Device {
		Default(0), P_07C(1);

		private int value;

		private Device(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Chooses an EGL config in two passes. It asks EGL for the configs that satisfy
	 * ATTRIBUTE_LIST, then returns the first whose depth and stencil sizes are at least the
	 * requested ones and whose RGBA sizes equal the requested ones exactly. It returns null if
	 * none matches.
	 */
	private static final class ConfigChooser implements EGLConfigChooser {
		private static final int EGL_OPENGL_ES2_BIT = 0x00000004;

		private static final int ATTRIBUTE_LIST[] = { EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		private int mRedSize;
		private int mGreenSize;
		private int mBlueSize;
		private int mAlphaSize;
		private int mDepthSize;
		private int mStencilSize;

		/**
		 * Scratch buffer for eglGetConfigAttrib; it is static, so all instances share one slot.
		 */
		private static int[] values = new int[1];

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Get the number of minimally matching EGL configurations
			int[] num_config = new int[1];

			// This first call passes a null array only to learn how many configs match.
			egl.eglChooseConfig(display, ATTRIBUTE_LIST, null, 0, num_config);

			final int numConfigs = num_config[0];

			// When nothing matches, this throws rather than returning null.
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			// Allocate then read the array of minimally matching EGL configs
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, ATTRIBUTE_LIST, configs, numConfigs, num_config);

			// Now return the first one that matches the requested sizes
			return chooseConfig(egl, display, configs);
		}

		private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			for (final EGLConfig config : configs) {
				final int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				final int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

				// With the constructor's request of 5,6,5,0, depth 0 and stencil 0, every config
				// passes this test, and the colour check below then demands exactly RGB565 with no
				// alpha bits.
				if ((d >= mDepthSize) && (s >= mStencilSize)) {

					final int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					final int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					final int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					final int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

					if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
						return config;
					}
				}
			}

			return null;
		}

		/**
		 * Returns defaultValue, which is 0 at every call site, when the query fails; 0 passes a
		 * depth or stencil minimum of 0 but fails any non-zero colour size.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

			if (egl.eglGetConfigAttrib(display, config, attribute, values)) {
				return values[0];
			}

			return defaultValue;
		}
	}

	private AppStorage storage;
	private AppSound sound;
	private Vibrator vibrator;

	private int depthBitSize;
	private int stencilBitSize;

	/**
	 * Written on the GL thread from native onSurfaceChanged's result and read by onTouchEvent and
	 * onDrawFrame; until it is true, touches are dropped and frames are skipped.
	 */
	private boolean surfaceChanged;

	public AppView(Context context) {
		super(context);

		storage = new AppStorage(context);
		sound = new AppSound(this, storage);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		depthBitSize = 0;
		stencilBitSize = 0;

		surfaceChanged = false;

		Language l = Language.English;
		// Chinese is told apart by language and country (zh_CN, zh_TW, with or without a script),
		// the others by the language code. Unlisted languages fall back to English.
		String lang = Locale.getDefault().getLanguage();
		Locale langCountry = new Locale(lang, Locale.getDefault().getCountry());

		// Locale.JAPANESE carries no country, so its toString() is the bare language code that
		// getLanguage() returns.
		if (lang.equals(Locale.JAPANESE.toString())) {
			l = Language.Japanese;
		} else if (langCountry.equals(Locale.SIMPLIFIED_CHINESE)) {
			l = Language.Chinese_Simplified;
		} else if (langCountry.equals(Locale.TRADITIONAL_CHINESE)) {
			l = Language.Chinese_Traditional;
		} else if (lang.equals(Locale.KOREAN.toString())) {
			l = Language.Korean;
		} else if (lang.equals(Locale.ITALIAN.toString())) {
			l = Language.Italian;
		} else if (lang.equals(Locale.FRENCH.toString())) {
			l = Language.French;
		} else if (lang.equals(Locale.GERMAN.toString())) {
			l = Language.German;
		} else if (lang.equals("es")) {
			l = Language.Spanish;
		} else if (lang.equals("pt")) {
			l = Language.Portuguese;
		} else if (lang.equals("nl")) {
			l = Language.Dutch;
		}

		Log.d(this.getClass().getPackage().toString(),
				Build.MODEL);
		Device d = Device.Default;
		if (Build.MODEL.contains("P-07C")) {
			d = Device.P_07C;
		}

		// The last flag tells native code whether SDK_INT <= GINGERBREAD_MR1 (10)
		onCreateView(storage, (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN),
				sound, l.getValue(), d.getValue(),
				(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1));

		// Requests an OpenGL ES 2 context. EGL10 has no constant for EGL_CONTEXT_CLIENT_VERSION,
		// so its key is declared here, and the value 2 selects ES 2.
		setEGLContextFactory(new EGLContextFactory() {
			private final static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

			@Override
			public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
				int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

				return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
			}

			@Override
			public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
				egl.eglDestroyContext(display, context);
			}
		});

		// depthBitSize and stencilBitSize are still 0 here, so any depth and stencil buffer is
		// accepted. GLSurfaceView requires the context factory and config chooser to be set before
		// setRenderer.
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, depthBitSize, stencilBitSize));

		Renderer renderer = new Renderer();

		setRenderer(renderer);

		// setRenderMode works only after setRenderer. Continuous mode calls onDrawFrame
		// repeatedly, whether or not anything changed.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onPause() {
		// Sound is paused before the GL thread is paused.
		sound.onPause();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sound resumes here only while the view has focus; otherwise onWindowFocusChanged resumes
		// it when focus returns.
		if (this.hasWindowFocus()) {
			sound.onResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			sound.onResume();
		} else {
			sound.onPause();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Native teardown is queued on the GL thread, so it runs after any input events queued before
	 * it.
	 */
	void onFinising() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				onFinisingView();
			}
		});
	}

	void onLowMemory() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				onLowMemoryView();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		// Until native code accepts a surface size, touches are reported as handled (true) but are
		// not forwarded.
		if (surfaceChanged) {

			int eventAction = event.getAction() & MotionEvent.ACTION_MASK;

			// A move event reports every pointer, so each id and position is copied now. The
			// MotionEvent can be recycled before the queued runnable runs on the GL thread.
			if (eventAction == MotionEvent.ACTION_MOVE) {
				final int count = event.getPointerCount();
				final int[] id = new int[count];
				final float[] x = new float[count];
				final float[] y = new float[count];

				for (int i = 0; i < count; ++i) {
					id[i] = event.getPointerId(i);
					x[i] = event.getX(i);
					y[i] = event.getY(i);
				}

				queueEvent(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < count; ++i) {
							onTouchEventView(TOUCH_MOVE, id[i], x[i], y[i]);
						}
					}
				});
			} else {
				int action = TOUCH_CANCEL;

				// Down and up of any pointer map to TOUCH_DOWN and TOUCH_UP; any other masked
				// action, such as ACTION_CANCEL or ACTION_OUTSIDE, becomes TOUCH_CANCEL. For
				// example, a second finger touching down gives ACTION_POINTER_DOWN, which is sent
				// as TOUCH_DOWN with that finger's id.
				switch (eventAction) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_3_DOWN:
					action = TOUCH_DOWN;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_POINTER_3_UP:
					action = TOUCH_UP;
					break;
				default:
					action = TOUCH_CANCEL;
				}

				// The action carries the pointer's index; the game is given the pointer's id.
				int index = event.getActionIndex();
				int id = event.getPointerId(index);

				float x = event.getX(index);
				float y = event.getY(index);

				final int touchAction = action;

				queueEvent(new Runnable() {
					@Override
					public void run() {
						onTouchEventView(touchAction, id, x, y);
					}
				});
			}
		}

		return ret;
	}

	/**
	 * Maps an Android key code to one KEY_ bit. The D-pad, letter keys and gamepad buttons share
	 * bits, and KEYCODE_DEL acts as back. An unmapped key gives KEY_NONE (0), and the callers
	 * still forward that 0 to native code.
	 */
	private int convertKeyCode(int keyCode) {
		int ret = KEY_NONE;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			ret |= KEY_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			ret |= KEY_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			ret |= KEY_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			ret |= KEY_RIGHT;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_F:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE:
			ret |= KEY_FIRE;
			break;
		case KeyEvent.KEYCODE_Q:
		case KeyEvent.KEYCODE_BUTTON_X:
			ret |= KEY_X;
			break;
		case KeyEvent.KEYCODE_E:
		case KeyEvent.KEYCODE_BUTTON_Y:
			ret |= KEY_Y;
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			ret |= KEY_L;
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			ret |= KEY_R;
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			ret |= KEY_START;
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			ret |= KEY_SELECT;
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			ret |= KEY_BACK;
			break;
		case KeyEvent.KEYCODE_MENU:
			ret |= KEY_MENU;
			break;
		case KeyEvent.KEYCODE_HOME:
			ret |= KEY_HOME;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			ret |= KEY_SEARCH;
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * The KeyEvent is not used. The key is converted on the calling thread, and only the resulting
	 * int is carried to the GL thread.
	 */
	public void onKeyDownEvent(int keyCode, KeyEvent msg) {
		final int convertedKeyCode = convertKeyCode(keyCode);

		queueEvent(new Runnable() {
			public void run() {
				onKeyDownView(convertedKeyCode);
			}
		});
	}

	public void onKeyUpEvent(int keyCode, KeyEvent msg) {
		final int convertedKeyCode = convertKeyCode(keyCode);

		queueEvent(new Runnable() {
			public void run() {
				onKeyUpView(convertedKeyCode);
			}
		});
	}

	/**
	 * Converts seconds to milliseconds with truncation: 0.25 becomes 250 ms, and any value below
	 * 0.001 becomes 0.
	 */
	private void vibrate(float sec) {
		vibrator.vibrate((long) (sec * 1000.0f));
	}

	/**
	 * The window flag has to be changed on the UI thread, so the change is posted there and this
	 * method returns without waiting for it.
	 */
	private void setKeepScreen(boolean isOn) {
		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isOn) {
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	private void finishRequest() {
		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	/**
	 * Handshake between the dialog helpers and a poller. The open methods clear dialogClosed; a
	 * button press or a cancel sets the result fields and then dialogClosed. The caller polls
	 * checkDialogClosed until it is true, then reads getDialogResult and getDialogResultText.
	 */
	private volatile boolean dialogClosed;
	private boolean dialogResult;
	/**
	 * Set only when the input dialog's OK button is pressed. After a cancel, it still holds an
	 * earlier dialog's text, or null if there was none.
	 */
	private String dialogResultText;

	private void openDialog(String title, String text, String ok, String cancel) {
		// Cleared before the dialog is posted, so a poll made right after this call sees it as
		// open even though it appears later on the UI thread.
		dialogClosed = false;

		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(text)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The result is written before the volatile dialogClosed,
										// so a thread that reads dialogClosed as true also sees
										// this result.
										dialogResult = true;
										dialogClosed = true;
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialogResult = false;
										dialogClosed = true;
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialogResult = false;
								dialogClosed = true;
							}
						}).show();
			}
		});

	}

	/**
	 * The text is shown as the editable initial value, not as a message.
	 */
	private void openInputDialog(String title, String text, String ok,
			String cancel) {
		dialogClosed = false;

		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText editText = new EditText(activity);
				editText.setText(text);
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setView(editText)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialogResult = true;
										dialogResultText = editText.getText()
												.toString();
										dialogClosed = true;
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialogResult = false;
										dialogClosed = true;
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialogResult = false;
								dialogClosed = true;
							}
						}).show();
			}
		});
	}

	private boolean checkDialogClosed() {
		return dialogClosed;
	}

	private boolean getDialogResult() {
		return dialogResult;
	}

	private String getDialogResultText() {
		return dialogResultText;
	}

	private void showToast(String msg) {
		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private AppActivity.BillingResult billingResult;

	/**
	 * Returns false only when starting the view activity throws, for example when no app can
	 * handle the URI. A null url starts nothing and returns true.
	 */
	private boolean openUri(String url) {
		if (url != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				getContext().startActivity(intent);
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The context must be an AppActivity. The outcome, delivered later through billingResult(...),
	 * is passed to native code on the GL thread.
	 */
	private void startBilling(String productId) {
		AppActivity activity = (AppActivity) getContext();
		billingResult = activity.startBilling(productId, this);
	}

	@Override
	public void billingResult(AppActivity.BillingResult result) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// The enum result becomes its numeric value for native code, alongside the points
				// and the error code.
				onBillingResult(result.result.getValue(), result.points, result.errorCode);
			}
		});
	}

	/**
	 * Debuggable builds skip the comparison. Otherwise, any digest other than SYRONOR_SIGNATURE,
	 * including null when lookup fails, returns true.
	 */
	private boolean isCrackedApp() {
		Context context = getContext();

		boolean isCrackedApp = false;

		if (!isDebug(context)) {
			byte[] sign = getSignature(context);
			if (!Arrays.equals(sign, SYRONOR_SIGNATURE)) {
				isCrackedApp = true;
			}
		}

		return isCrackedApp;
	}

	/**
	 * True when the installed package's flags include FLAG_DEBUGGABLE; false if the lookup fails.
	 */
	private boolean isDebug(Context context) {
		boolean isDebug = false;

	    final PackageManager packageManager = context.getPackageManager();
	    final ApplicationInfo applicationInfo;
	    try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				isDebug = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Unknown package: treat as not debuggable
		}

	    return isDebug;
	}

	/**
	 * Hashes the character form of the first signing certificate with SHA-256. When there are no
	 * signatures, an empty string is hashed instead; any exception makes the result null.
	 */
	private byte[] getSignature(Context context) {
		byte[] binarySignature = null;

		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);

			String hexSignature = "";

			if (packageInfo.signatures.length > 0) {
				hexSignature = packageInfo.signatures[0].toCharsString();
			}

			MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
			binarySignature = msgDigest.digest(hexSignature.getBytes());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return binarySignature;
	}

	/**
	 * On the UI thread, this reads an id from savePreData for this package and passes it, with
	 * appID and this view's handler, to SendMail.otoiawase.
	 */
	private void openContactAs(final String appID) {
		final Activity activity = (Activity) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				savePreData preData = new savePreData(getContext(), getContext().getPackageName());
				String resUuid = preData.resUuid();
				SendMail.otoiawase(getHandler(), getContext(), appID, resUuid);
			}
		});
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	private String getVersionName() {
		String versionName = null;

		try {
			Context context = getContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);

			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Entry points into the "main" library. Every one except onCreateView is called on the GL
	 * thread, through queueEvent or the renderer.
	 */
	private native void onCreateView(AppStorage storage, boolean isBigEndian,
			AppSound sound, int language, int device, boolean legacySdk);

	private native void onTouchEventView(int action, int id, float x, float y);

	private native void onKeyDownView(int keyCode);

	private native void onKeyUpView(int keyCode);

	private native void onSurfaceCreated();

	/**
	 * A false return keeps surfaceChanged false, which drops touches and skips frames until a
	 * later size change is accepted.
	 */
	private native boolean onSurfaceChanged(int width, int height);

	private native void onDrawFrame();

	private native void onFinisingView();

	private native void onLowMemoryView();

	private native void onProcess();

	private native void onBillingResult(int result, int points, String errorCode);

	private final class Renderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			AppView.this.onSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(AppView.this.onSurfaceChanged(width, height)) {
				surfaceChanged = true;
			} else {
				surfaceChanged = false;
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Both native calls are skipped without focus, so game processing stops along with
			// drawing.
			if (AppView.this.hasWindowFocus() && surfaceChanged) {
				AppView.this.onProcess();
				AppView.this.onDrawFrame();
			}
		}
	}
}
