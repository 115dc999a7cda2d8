/*
 * The app's start under Robolectric, run by Start (stubs/, the host harness): launches
 * LogoGrabMainActivity as Android would and prints each screen and dialog it shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.logograb.LogoGrabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class StartScreens {

	@Test
	public void start() {
		System.out.println("Backend replacement at " + System.getProperty("logograb.serverUrl"));
		Activity activity = Robolectric.buildActivity(LogoGrabMainActivity.class).setup().get();
		print(activity);
		TestSupport.waitFor("the start to end", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(activity).peekNextStartedActivity() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
					+ " [OK]");
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("OK pressed; the app " + (activity.isFinishing() ? "finished." : "goes on."));
		} else {
			System.out.println("Next screen: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Prints the activity's name and what its visible views show. */
	static void print(Activity activity) {
		StringBuilder shown = new StringBuilder();
		describe(activity.getWindow().getDecorView(), shown);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + shown);
	}

	private static void describe(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append("\n  text: ").append(((TextView) view).getText());
		} else if (id != null && !(view instanceof ViewGroup)) {
			shown.append("\n  ").append(view.getClass().getSimpleName()).append(' ').append(id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
