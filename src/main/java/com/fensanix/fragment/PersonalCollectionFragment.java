/*
 * Shows the user's collected questions in a drag-sortable list, fetched from ServiceApi with the
 * current sort settings each time the fragment resumes, and lets the user re-sort, reorder, remove
 * and export them as a generated document. The sort dialog writes sortElement, descend and
 * sortElementName, and its 确定 button starts a fresh fetch. Export runs in a fixed order: an export
 * entry point fills selectedQIds, showGenerateRulesDialog turns checkbox choices into genContent,
 * distinguishQuestionType and questionWithNo, and exportSortedQuestions sends all of these to the
 * service and then offers to open the returned file. ExportOption carries the checkbox state from
 * the last fetch into the rules dialog.
 */
package com.fensanix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.adapter.QuestionPaperAdapter;
import com.fensanix.dslv.DragSortListView;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalCollectionFragment extends Fragment {

	private TextView noRecordView;

	/**
	 * Host activity, cast in onCreateView; every toast, dialog and inflater used here comes from
	 * it, so the fragment must be attached to a HyActivityBase or the cast throws
	 * ClassCastException.
	 */
	private HyActivityBase mContext;
	/**
	 * Read once in onCreateView and passed to every service call in this class, so a different
	 * token only takes effect once the view is recreated.
	 */
	private String token;

	private DragSortListView recordListView;
	/**
	 * Replaced by a new instance on each fetch that returns questions, and stays null until the
	 * first such fetch.
	 */
	private QuestionPaperAdapter rAdapter;

	private Button filterBtn;
	/**
	 * Bit mask set from the last fetch and rebuilt when the rules dialog is confirmed: 0x20 pairs
	 * with questionWithNoCheck, 0x10 with isQuestionType, and 0x8, 0x4, 0x2, 0x1 with the four
	 * content checkboxes in the order given in genContent's comment.
	 */
	private int ExportOption;
	/**
	 * 0 sorts by 题号, 1 by 记录时间, 2 by 收藏时间, as set in showSortDialog; the default 0 matches the
	 * default sortElementName.
	 */
	private int sortElement;
	private String sortElementName = "题号";
	/**
	 * 0 is drawn with the up arrow and 1 with the down arrow; sent together with sortElement on
	 * every fetch.
	 */
	private int descend;
	// 生成的试题列表中是否区分试题类型
	private int distinguishQuestionType;
	// 导出内容：原题、答案、解析、备注的组合标志
	private int genContent;
	// 是否加入试题信息的题号
	private int questionWithNo;
	// 选中的试题列表
	private List<Long> selectedQIds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_personal_collection,
				container, false);
		getActivity().getWindow().setTitle("组卷夹");
		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		// show no record view if there's no record
		noRecordView = (TextView) rootView.findViewById(R.id.noReocrdView);

		recordListView = (DragSortListView) rootView
				.findViewById(R.id.record_list);
		// Dragging reorders only the adapter, through onDrop; that order still matters, since
		// export-all walks the list from top to bottom.
		recordListView.setDropListener(onDrop);
		recordListView.setDragEnabled(true);

		filterBtn = (Button) rootView.findViewById(R.id.filter_btn);
		filterBtn.setText("排序");
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSortDialog();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on each resume keeps the list current when the user comes back from other
		// screens, using the sort settings last confirmed.
		retrieveRecordList();

	}

	private void retrieveRecordList() {
		mContext.showToastMessage("正在刷新");
		ServiceApi sApi = new ServiceApi();
		sApi.QuestionPaper(token, sortElement, descend,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						// ResultCode 0 is success; any other code only shows result.Message,
						// leaving the current list untouched.
						if (result.ResultCode == 0) {
							// The cast relies on QuestionPaper delivering a QuestionPaperResult on
							// success.
							QuestionPaperResult temp = (QuestionPaperResult) result;
							// Kept so that showGenerateRulesDialog can pre-check its boxes from
							// the option stored on the server.
							ExportOption = temp.ExportOption;
							// An empty list empties the previous adapter, if any, and shows the
							// no-record view instead of the list.
							if (temp.QuestionList.length > 0) {
								hideNoRecordView();
								// A fresh adapter on each fetch replaces any earlier drag order
								// with the order the service returned.
								rAdapter = new QuestionPaperAdapter(mContext,
										R.layout.question_paper_item);
								rAdapter.addAll(temp.QuestionList);
								recordListView.setAdapter(rAdapter);
							} else {
								if (rAdapter != null) {
									rAdapter.clear();
								}
								showNoRecordView();
							}
						} else {
							mContext.showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
					}
				});
	}

	public void exportAllQuestionsToDocx() {
		// 导出全部试题
		if (recordListView.getCount() != 0) {
			// AutoIds are collected in the list's current order, so any drag reordering carries
			// into the export request.
			selectedQIds = new ArrayList<Long>();
			for (int i = 0; i < recordListView.getCount(); i++) {
				QaQuestion tr = rAdapter.getItem(i);
				selectedQIds.add(tr.AutoId);
			}

			// 生成规则
			showGenerateRulesDialog();

		} else {
			mContext.showToastMessage("暂无记录");
		}
	}

	/**
	 * With nothing checked it skips the choice dialog and exports every row; otherwise it asks
	 * whether to export all rows or only the checked ones.
	 */
	public void showExportQuestionsMethodDialog() {
		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {
			final List<Long> selectedQnoList = rAdapter
					.getSelectedQuestionIdList();
			if (selectedQnoList.size() <= 0) {
				// 未选中任何试题时导出全部试题
				selectedQIds = new ArrayList<Long>();
				for (int i = 0; i < recordListView.getCount(); i++) {
					QaQuestion tr = rAdapter.getItem(i);
					selectedQIds.add(tr.AutoId);
				}
				showGenerateRulesDialog();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View dialogView = mContext.getLayoutInflater().inflate(
						R.layout.view_export_questions_type, null);
				builder.setView(dialogView);
				final AlertDialog dialog = builder.create();
				Button exportAllBtn = (Button) dialogView
						.findViewById(R.id.exportAllBtn);
				Button exportSelectedbtn = (Button) dialogView
						.findViewById(R.id.exportSelectedbtn);

				exportAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedQIds = new ArrayList<Long>();
						for (int i = 0; i < recordListView.getCount(); i++) {
							QaQuestion tr = rAdapter.getItem(i);
							selectedQIds.add(tr.AutoId);
						}
						showGenerateRulesDialog();
						// The choice dialog is closed after the rules dialog has been opened.
						dialog.cancel();
					}
				});

				exportSelectedbtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Uses the checked-id list fetched when this method ran.
								selectedQIds = selectedQnoList;
								showGenerateRulesDialog();
								dialog.cancel();
							}
						});
				dialog.show();
			}

		}
	}

	/**
	 * Sends the state left by showGenerateRulesDialog plus the typed template name; on success
	 * result.Message is read as the path of the generated file.
	 */
	public void exportSortedQuestions(String PaperTemplateName) {
		// The four-argument show makes an indeterminate dialog the user cannot dismiss, so each of
		// the three callback branches cancels it.
		final ProgressDialog dialog = ProgressDialog.show(mContext, null,
				"正在生成个人练习册", true);
		ServiceApi sApi = new ServiceApi();
		sApi.GenerateQPaperDoc(token, distinguishQuestionType, selectedQIds,
				genContent, questionWithNo, PaperTemplateName,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							File f = new File(result.Message);
							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							mContext.showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});

	}

	/**
	 * The message names the file's parent directory; 确定 tries to open the file, 取消 only closes the
	 * dialog.
	 */
	private void showOpenPPDocDialog(final File f) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				"个人练习册生成完毕，已保存至" + f.getParent() + "目录下，是否打开？").setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tryOpenPdfFile(f);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	private void tryOpenPdfFile(File f) {
		MimeTypeMap.getSingleton().getMimeTypeFromExtension(".pdf");
		Intent intent = new Intent();
		// ACTION_VIEW with a file URI typed application/pdf; when no installed app handles that
		// type, startActivityForResult throws ActivityNotFoundException and the catch shows a
		// toast instead.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(f),
				"application/pdf");
		try {
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			mContext.showToastMessage("没有可以打开PDF文件的应用");
		}
	}

	/**
	 * Reuses the export-choice layout with relabeled buttons: 移除全部 goes on to the confirmation in
	 * clearRecordDialog, while 移除已选 deletes the checked rows straight away.
	 */
	public void showDeleteQuestionsMethodDialog() {
		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {

			rAdapter.getSelectedQuestionIdList();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View dialogView = mContext.getLayoutInflater().inflate(
					R.layout.view_export_questions_type, null);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();
			Button exportAllBtn = (Button) dialogView
					.findViewById(R.id.exportAllBtn);
			Button exportSelectedbtn = (Button) dialogView
					.findViewById(R.id.exportSelectedbtn);
			exportAllBtn.setText("移除全部");
			exportSelectedbtn.setText("移除已选");

			exportAllBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearRecordDialog();
					dialog.cancel();
				}
			});
			exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedQuestion();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Sends the checked ids with 0 as the second argument, then refetches on success so the list
	 * matches the server; with nothing checked it only shows a toast.
	 */
	public void deleteSelectedQuestion() {
		final List<Long> selectedQnoList = rAdapter
				.getSelectedQuestionIdList();
		if (selectedQnoList.size() > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.DeletePaperQues(token, 0, selectedQnoList,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								mContext.showToastMessage("删除成功");
								retrieveRecordList();
							} else {
								mContext.showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							mContext.showToastMessage("服务异常" + statusCode);
						}
					});
		} else {
			mContext.showToastMessage("请先选择若干试题记录");
		}
	}

	public void clearRecordDialog() {
		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示信息").setMessage("确定要移除全部吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ServiceApi sApi = new ServiceApi();
							// Passes 1 with a null id list, unlike the 0-with-ids call in
							// deleteSelectedQuestion.
							sApi.DeletePaperQues(token, 1, null,
									new IServiceCompletedListener() {
										@Override
										public void OnServiceSuccessCompleted(
												Result result) {
											if (result.ResultCode == 0) {
												// On success the adapter is emptied locally rather
												// than refetched, and the empty view replaces the
												// list.
												rAdapter.clear();
												rAdapter.notifyDataSetChanged();
												showNoRecordView();
											} else {
												mContext.showToastMessage(result.Message);
											}
										}

										@Override
										public void OnServiceFailed(int statusCode) {
											mContext.showToastMessage("服务异常"
													+ statusCode);
										}
									});

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Each of the three buttons selects its field and flips descend on every tap, even when
	 * switching from another field. Example: with sortElement 0 and descend 0, tapping
	 * recordTimeBtn gives sortElement 1, descend 1, and a white down arrow on that button.
	 */
	private void showSortDialog() {
		Resources res = getResources();
		Drawable img_up = res.getDrawable(R.drawable.ic_up);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so each arrow is
		// sized to its minimum dimensions first; the dark arrows are for filterBtn, the white ones
		// for the blue-highlighted dialog button.
		img_up.setBounds(0, 0, img_up.getMinimumWidth(),
				img_up.getMinimumHeight());
		Drawable img_down = res.getDrawable(R.drawable.ic_down);
		img_down.setBounds(0, 0, img_down.getMinimumWidth(),
				img_down.getMinimumHeight());
		Drawable img_up_white = res.getDrawable(R.drawable.ic_up_white);
		img_up_white.setBounds(0, 0, img_up_white.getMinimumWidth(),
				img_up_white.getMinimumHeight());
		Drawable img_down_white = res.getDrawable(R.drawable.ic_down_white);
		img_down_white.setBounds(0, 0, img_down_white.getMinimumWidth(),
				img_down_white.getMinimumHeight());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("排序");
		View dialogView = mContext.getLayoutInflater().inflate(
				R.layout.view_generate_rules, null);
		final Button questionIdBtn = (Button) dialogView
				.findViewById(R.id.questionIdBtn);
		final Button recordTimeBtn = (Button) dialogView
				.findViewById(R.id.recordTimeBtn);
		final Button collectTimeBtn = (Button) dialogView
				.findViewById(R.id.collectTimeBtn);
		// Taps change the fields at once; 取消 puts back the values the dialog opened with.
		final int oldSortElement = sortElement, oldDescend = descend;
		final String oldSortElementName = sortElementName;
		// The starting highlight mirrors the current fields so the dialog opens showing the active
		// sort; a value outside 0 to 2 leaves all three buttons as the layout defines them.
		if (sortElement == 0) {
			questionIdBtn.setTextColor(Color.WHITE);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.BLACK);
			questionIdBtn.setBackgroundResource(R.color.blue);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundDrawable(null);
			if (descend == 0) {
				questionIdBtn.setCompoundDrawables(null, null, img_up_white,
						null);
			} else {
				questionIdBtn.setCompoundDrawables(null, null, img_down_white,
						null);
			}
		}
		if (sortElement == 1) {
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.WHITE);
			collectTimeBtn.setTextColor(Color.BLACK);
			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundResource(R.color.blue);
			collectTimeBtn.setBackgroundDrawable(null);
			if (descend == 0) {
				recordTimeBtn.setCompoundDrawables(null, null, img_up_white,
						null);
			} else {
				recordTimeBtn.setCompoundDrawables(null, null, img_down_white,
						null);
			}
		}
		if (sortElement == 2) {
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.WHITE);
			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundResource(R.color.blue);
			if (descend == 0) {
				collectTimeBtn.setCompoundDrawables(null, null, img_up_white,
						null);
			} else {
				collectTimeBtn.setCompoundDrawables(null, null, img_down_white,
						null);
			}

		}
		questionIdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortElement = 0;
				sortElementName = "题号";
				questionIdBtn.setTextColor(Color.WHITE);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.BLACK);
				questionIdBtn.setBackgroundResource(R.color.blue);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundDrawable(null);
				if (descend == 0) {
					descend = 1;
					questionIdBtn.setCompoundDrawables(null, null,
							img_down_white, null);
				} else {
					descend = 0;
					questionIdBtn.setCompoundDrawables(null, null, img_up_white,
							null);
				}
			}
		});
		recordTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortElement = 1;
				sortElementName = "记录时间";
				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.WHITE);
				collectTimeBtn.setTextColor(Color.BLACK);
				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundResource(R.color.blue);
				collectTimeBtn.setBackgroundDrawable(null);
				if (descend == 0) {
					descend = 1;
					recordTimeBtn.setCompoundDrawables(null, null,
							img_down_white, null);
				} else {
					descend = 0;
					recordTimeBtn.setCompoundDrawables(null, null, img_up_white,
							null);
				}

			}
		});
		collectTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortElement = 2;
				sortElementName = "收藏时间";
				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.WHITE);
				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundResource(R.color.blue);
				if (descend == 0) {
					descend = 1;
					collectTimeBtn.setCompoundDrawables(null, null,
							img_down_white, null);
				} else {
					descend = 0;
					collectTimeBtn.setCompoundDrawables(null, null,
							img_up_white, null);
				}

			}
		});

		builder.setView(dialogView)
				// 添加按键
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// filterBtn takes the chosen field name and direction arrow, and
								// the refetch then applies the new sort.
								if (descend == 0) {
									filterBtn.setCompoundDrawables(null, null,
											img_up, null);
								} else {
									filterBtn.setCompoundDrawables(null, null,
											img_down, null);
								}
								filterBtn.setText(sortElementName);
								retrieveRecordList();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sortElement = oldSortElement;
						descend = oldDescend;
						sortElementName = oldSortElementName;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Pre-checks the boxes from ExportOption, and on 确定 rebuilds genContent,
	 * distinguishQuestionType, questionWithNo and ExportOption from them before starting the
	 * export with the typed template name.
	 */
	private void showGenerateRulesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("导出内容选项");
		View dialogView = mContext.getLayoutInflater().inflate(
				R.layout.view_generate_rules, null);
		LinearLayout exportOptionView = (LinearLayout) dialogView
				.findViewById(R.id.exportOptionView);
		LinearLayout sortView = (LinearLayout) dialogView
				.findViewById(R.id.sortView);
		// Only the export options are shown, because the layout also holds the sort buttons.
		sortView.setVisibility(View.GONE);
		exportOptionView.setVisibility(View.VISIBLE);
		final CheckBox originalQuestion = (CheckBox) dialogView
				.findViewById(R.id.originalQuestion);
		final CheckBox Answer = (CheckBox) dialogView.findViewById(R.id.Answer);
		final CheckBox Analytical = (CheckBox) dialogView
				.findViewById(R.id.Analytical);
		final CheckBox Remarks = (CheckBox) dialogView
				.findViewById(R.id.Remarks);
		final CheckBox isQuestionType = (CheckBox) dialogView
				.findViewById(R.id.isQuestionType);
		final CheckBox questionWithNoCheck = (CheckBox) dialogView
				.findViewById(R.id.questionWithNoCheck);
		final EditText PaperTemplateName = (EditText) dialogView
				.findViewById(R.id.PaperTemplateName);
		// Each box is checked only when its bit is set; a cleared bit leaves the box as the layout
		// defines it.
		if ((ExportOption & 0x20) == 0x20) {
			questionWithNoCheck.setChecked(true);
		}
		if ((ExportOption & 0x10) == 0x10) {
			isQuestionType.setChecked(true);
		}
		if ((ExportOption & 0x8) == 0x8) {
			originalQuestion.setChecked(true);
		}
		if ((ExportOption & 0x4) == 0x4) {
			Answer.setChecked(true);
		}
		if ((ExportOption & 0x2) == 0x2) {
			Analytical.setChecked(true);
		}
		if ((ExportOption & 0x1) == 0x1) {
			Remarks.setChecked(true);
		}

		builder.setView(dialogView)
				// 添加按键
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								int ori = 0, Ans = 0, Ana = 0, Rem = 0;
								if (originalQuestion.isChecked()) {
									ori = 0x8;
								}
								if (Answer.isChecked()) {
									Ans = 0x4;
								}
								if (Analytical.isChecked()) {
									Ana = 0x2;
								}
								if (Remarks.isChecked()) {
									Rem = 0x1;
								}
								// Example: original and answer checked plus question type gives
								// genContent 0x8 + 0x4 = 12 and ExportOption 12 + 0x10 = 28; the
								// bits never overlap, so these sums equal bitwise ORs.
								ExportOption = genContent = ori + Ans + Ana
										+ Rem;
								if (isQuestionType.isChecked()) {
									distinguishQuestionType = 1;
									ExportOption += 0x10;
								} else {
									distinguishQuestionType = 0;
								}
								if (questionWithNoCheck.isChecked()) {
									questionWithNo = 1;
									ExportOption += 0x20;
								} else {
									questionWithNo = 0;
								}

								// Uses the selectedQIds left by whichever export entry point
								// opened this dialog.
								exportSortedQuestions(PaperTemplateName
										.getText().toString());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The list and the empty-state text are swapped together, so only one of them is visible at a
	 * time.
	 */
	private void showNoRecordView() {
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}

	/**
	 * A drop onto the same position does nothing; otherwise the item is taken out and reinserted,
	 * and moveCheckState shifts check marks the same way so they stay with their rows.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				QaQuestion item = rAdapter.getItem(from);
				rAdapter.remove(item);
				// to indexes the list after removal. Example: moving from 1 to 3 in [A, B, C, D]
				// removes B to give [A, C, D], then inserts at 3 to give [A, C, D, B].
				rAdapter.insert(item, to);
				recordListView.moveCheckState(from, to);
			}
		}
	};

}
