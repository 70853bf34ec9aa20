package syronor.wws.soo;

import static org.junit.Assert.fail;

import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import syronor.stubs.ShadowAppView;

/** Reaches the Java side as the native game does through JNI, and waits for what the game receives. */
final class Jni {

	/** Opens the game screen with window focus; the game stand-in's record starts empty. */
	static ActivityController<AppActivity> open() {
		ShadowAppView.calls.clear();
		return Robolectric.buildActivity(AppActivity.class).setup().windowFocusChanged(true);
	}

	/** Writes files/se/x.ogg, an SE in the game's internal storage, holding "internal". */
	static File internalSE(AppActivity activity) throws Exception {
		File file = new File(activity.getFilesDir(), "se/x.ogg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "internal".getBytes());
		return file;
	}

	static AppView view(AppActivity activity) {
		return (AppView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls the private method of that name and number of arguments. */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Reads the private field of that name, declared by the object's class or a superclass. */
	static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(target);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Waits for the game to receive a call; the view hands calls to its GL thread. */
	static void await(Object... call) throws InterruptedException {
		List<Object> expected = Arrays.asList(call);
		for (int i = 0; i < 500; i++) {
			if (ShadowAppView.calls.contains(expected)) {
				return;
			}
			Thread.sleep(10);
		}
		fail("game never received " + expected + "; it received " + ShadowAppView.calls);
	}
}
