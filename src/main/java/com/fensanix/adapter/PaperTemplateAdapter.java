package com.fensanix.adapter;

import android.content.Context;

import com.fensanix.entity.QaQuestion;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.ServiceApi;

/**
 * Questions of one paper template, shown like the question paper; the remove button takes the
 * question out of the template (ServiceApi.DeletePaperTemplateQuestion).
 */
public class PaperTemplateAdapter extends QuestionPaperAdapter {

	public PaperTemplateAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	protected void deleteQuestion(QaQuestion question, IServiceCompletedListener listener) {
		new ServiceApi().DeletePaperTemplateQuestion(token, question.PaperTemplateId, question.AutoId, listener);
	}
}
