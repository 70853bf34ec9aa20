/*
 * STAND-IN for the native game library "main" (the game's engine and renderer), which can't be
 * had here. A Robolectric shadow of AppView: it takes the place of AppView's native methods,
 * records each call with its arguments in calls (the name first), prints it, and answers true
 * from onSurfaceChanged. robolectric.properties applies it wherever the app runs under
 * Robolectric.
 */
package syronor.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import syronor.wws.soo.AppSound;
import syronor.wws.soo.AppStorage;
import syronor.wws.soo.AppView;

@Implements(AppView.class)
public class ShadowAppView extends ShadowGLSurfaceView {

	public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

	private static void record(Object... call) {
		List<Object> c = Arrays.asList(call);
		calls.add(c);
		System.out.println("game: " + c);
	}

	@Implementation
	protected void onCreateView(AppStorage storage, boolean isBigEndian, AppSound sound, int language, int device,
			boolean legacySdk) {
		record("onCreateView", storage, isBigEndian, sound, language, device, legacySdk);
	}

	@Implementation
	protected void onTouchEventView(int action, int id, float x, float y) {
		record("onTouchEventView", action, id, x, y);
	}

	@Implementation
	protected void onKeyDownView(int keyCode) {
		record("onKeyDownView", keyCode);
	}

	@Implementation
	protected void onKeyUpView(int keyCode) {
		record("onKeyUpView", keyCode);
	}

	@Implementation
	protected void onSurfaceCreated() {
		record("onSurfaceCreated");
	}

	@Implementation
	protected boolean onSurfaceChanged(int width, int height) {
		record("onSurfaceChanged", width, height);
		return true;
	}

	@Implementation
	protected void onDrawFrame() {
		record("onDrawFrame");
	}

	@Implementation
	protected void onFinisingView() {
		record("onFinisingView");
	}

	@Implementation
	protected void onLowMemoryView() {
		record("onLowMemoryView");
	}

	@Implementation
	protected void onProcess() {
		record("onProcess");
	}

	@Implementation
	protected void onBillingResult(int result, int points, String errorCode) {
		record("onBillingResult", result, points, errorCode);
	}
}
