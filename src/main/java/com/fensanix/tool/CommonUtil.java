package com.fensanix.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class CommonUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, "" or text with a line break (single-line input only). */
	public static boolean isNullOrEmptyOrContainEnter(String s) {
		return isNullOrEmpty(s) || s.contains("\n") || s.contains("\r");
	}

	public static String GetUUIDString() {
		return UUID.randomUUID().toString();
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The question number as text. Row version 1001 books are numbered page, big and small question
	 * (qNums[1], [2]); 1002 books page, question and variant (qNums[2], [4]); other books by their
	 * own level names. Levels with no number (0) are left out, e.g. "页号12 大题号3 小题号2".
	 */
	public static String getQuestionNumText(long bookRowVer, long pageNum, int[] qNums, String[] qNumNames) {
		String[] names = qNumNames;
		int[] levels;
		String text = "";
		if (bookRowVer == 1001 || bookRowVer == 1002) {
			text = "页号" + pageNum;
			names = bookRowVer == 1001 ? new String[] { "", "大题", "小题" } : new String[] { "", "", "题", "", "变式" };
			levels = bookRowVer == 1001 ? new int[] { 1, 2 } : new int[] { 2, 4 };
		} else {
			levels = new int[qNums == null ? 0 : qNums.length];
			for (int i = 0; i < levels.length; i++)
				levels[i] = i;
		}
		for (int i : levels) {
			if (qNums == null || i >= qNums.length || qNums[i] <= 0)
				continue;
			String name = names != null && i < names.length ? names[i] : "";
			text += (text.length() > 0 ? " " : "") + name + "号" + qNums[i];
		}
		return text;
	}
}
