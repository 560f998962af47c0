/*
 * Builds the question page from the QaRecord passed in the arguments under
 * RecordDetailActivity.CURRENT_RECORD. The preview text goes straight into a TextView, and the
 * picture URL for the record's OfficialQuestionId is loaded through showPreviewPic. The fragment
 * must be created with those arguments; without them the reads here throw.
 */
package com.fensanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.RecordDetailActivity;
import com.fensanix.entity.QaRecord;
import com.fensanix.service.ServiceApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The question page of RecordDetailActivity: the preview picture and text of the recorded
 * question.
 */
public class QuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_question, container, false);

		// The cast requires the host activity to be a HyActivityBase, which supplies the token for
		// the picture URL.
		HyActivityBase mContext = (HyActivityBase) getActivity();
		QaRecord record = getArguments().getParcelable(RecordDetailActivity.CURRENT_RECORD);

		((TextView) rootView.findViewById(R.id.questionTextView)).setText(record.OQPreviewText);
		showPreviewPic(mContext, (ImageView) rootView.findViewById(R.id.questionPicView),
				new ServiceApi().RetrieveQuestionPreviewPic(mContext.getToken(), record.OfficialQuestionId));

		return rootView;
	}

	/** Also used by ClassRecordDetailFragment. */
	public static void showPreviewPic(HyActivityBase context, ImageView imageView, String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared loader is initialised on each call, so it is ready even when nothing else has
		// set it up.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// A missing or failed URL shows ic_spirit; loaded pictures are cached both in memory and
		// on disk.
		imageLoader.displayImage(url, imageView, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_spirit)
				.showImageOnFail(R.drawable.ic_spirit).cacheInMemory(true)
				.cacheOnDisc(true).build());
	}
}
