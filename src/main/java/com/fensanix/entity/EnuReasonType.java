package com.fensanix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a question is recorded, one bit each in a reason mask.
 */
public enum EnuReasonType {
	Error(8, "错题"), Difficult(4, "难点"), Key(2, "重点"), Good(32, "点赞"), Misprint(16, "印错"), Other(1, "其他");

	private final int value;
	private final String text;

	private EnuReasonType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getName() {
		return text;
	}

	/** The reasons whose bit is set in reasonType, in the order above. */
	public static List<EnuReasonType> getReasonTypeList(int reasonType) {
		List<EnuReasonType> list = new ArrayList<EnuReasonType>();
		for (EnuReasonType t : values()) {
			if ((reasonType & t.value) != 0)
				list.add(t);
		}
		return list;
	}
}
