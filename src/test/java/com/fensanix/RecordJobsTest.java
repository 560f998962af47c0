package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.QaRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The personal record jobs (个人记录) on MainContentActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest {

	static ListView list(MainContentActivity a) {
		return (ListView) a.findViewById(R.id.record_list);
	}

	static QaRecord item(MainContentActivity a, int i) {
		return (QaRecord) list(a).getAdapter().getItem(i);
	}

	/** Drags a finger over a view from y0 to y1 and lets go. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Scrolls with the finger until the last row shows. */
	static void scrollToEnd(ListView l) {
		for (int i = 0; i < 10 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			drag(l, l.getHeight() - 20, 20);
	}

	@Test
	public void myRecordsLoadThroughSavedConditionRefreshAndPage() throws Exception {
		String token = Jobs.newUser();
		long book = Jobs.book(token, 100101).AutoId;
		for (int i = 1; i <= 11; i++)
			Jobs.record(token, book, i, 1, 1, 1, 8);
		MainContentActivity a = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		StubServer.waitFor(() -> list(a).getAdapter() != null && list(a).getCount() == 10);
		// newest first (the saved condition sorts by time, descending)
		assertEquals(11, item(a, 0).RelatedQuestionPageNum);
		System.out.println(Screens.text(a));
		Screens.png(a, "records-list");

		Jobs.record(token, book, 12, 1, 1, 1, 8);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.refreshable_view);
		drag(swipe, 20, 400);
		assertTrue(swipe.isRefreshing());
		// the spinner's view animation, which hands the pull on when it ends, does not run here
		Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
		l.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
		StubServer.waitFor(() -> item(a, 0).RelatedQuestionPageNum == 12);

		scrollToEnd(list(a));
		StubServer.waitFor(() -> list(a).getCount() == 12);
		assertEquals(1, item(a, 11).RelatedQuestionPageNum);
		scrollToEnd(list(a));
		StubServer.waitFor(() -> "没有更多的内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list(a).getCount());
	}
}
