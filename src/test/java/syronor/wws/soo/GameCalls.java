package syronor.wws.soo;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import syronor.stubs.ShadowAppView;

/** Waits for the game stand-in to receive a call; the view hands calls to its GL thread. */
final class GameCalls {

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
