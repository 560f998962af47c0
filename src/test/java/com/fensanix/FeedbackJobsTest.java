/*
 * Uses the main screen's 意见反馈 part to send feedback and check the list. It checks that the list
 * starts empty, that an empty message is refused, and that the one message sent then shows with
 * its contact line.
 */
package com.fensanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Feedback (意见反馈): sending one and seeing it listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackJobsTest {

	@Test
	public void sendFeedbackAndSeeItListed() throws Exception {
		Users.demo();
		MainContentActivity main = ClassJobsTest.main("意见反馈");
		// Nothing has been sent yet, so the empty view must become visible before the test counts
		// any rows.
		StubServer.waitFor(() -> main.findViewById(R.id.noFeedBackView).getVisibility() == View.VISIBLE);

		shadowOf(main).clickMenuItem(R.id.submitFeedback);
		Ui.positive();
		// Confirming the dialog with nothing typed must give this toast and add no feedback.
		Ui.toast("反馈内容不能为空");

		shadowOf(main).clickMenuItem(R.id.submitFeedback);
		((EditText) Ui.dialog().findViewById(R.id.contactInfoView)).setText("tester@example.com");
		((EditText) Ui.dialog().findViewById(R.id.messageView)).setText("希望增加按章节导出的功能");
		Ui.png("feedback-send");
		Ui.positive();
		// "提交成功" shows, and at once the list reloads ("正在刷新" in the same toast)
		ListView list = (ListView) main.findViewById(R.id.feedBack_list);
		StubServer.waitFor(() -> list.getCount() == 1);
		// The row shows the message and, on the next line, the contact under the 联系方式 label.
		assertTrue(Screens.text(main).contains("希望增加按章节导出的功能\n联系方式: tester@example.com"));
		Screens.png(main, "feedback-list");
	}
}
