/*
 * Shows schools as single-line rows and filters them by typed text. setCandidateSchool stores the
 * full list. The rows shown change only when the filter publishes, which clears the adapter and
 * refills it with the matches.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.CandidateSchool;

import java.util.ArrayList;
import java.util.List;

/**
 * Schools to choose from. The filter keeps the schools whose name contains the typed text
 * anywhere, out of the full list given to setCandidateSchool.
 */
public class CandidateSchoolListAdapter extends HyArrayAdapter<CandidateSchool> {

	/**
	 * Starts empty, so filtering before setCandidateSchool yields no rows.
	 */
	private CandidateSchool[] schools = new CandidateSchool[0];

	public CandidateSchoolListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * Shown rows are not touched here; they follow the next filter run.
	 */
	public void setCandidateSchool(CandidateSchool[] schools) {
		this.schools = schools;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		((TextView) view.findViewById(R.id.itemTitleView)).setText(getItem(position).SchoolName);
		view.findViewById(R.id.itemDetailView).setVisibility(View.GONE);
		view.findViewById(R.id.itemNoteView).setVisibility(View.GONE);
		view.findViewById(R.id.itemActionBtn).setVisibility(View.GONE);
		view.findViewById(R.id.itemRefuseBtn).setVisibility(View.GONE);
		return view;
	}

	@Override
	public Filter getFilter() {
		return schoolFilter;
	}

	private Filter schoolFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint becomes "", and contains("") is true, so every named school
			// passes. Trimming lets " 一中 " match "一中".
			String text = constraint == null ? "" : constraint.toString().trim();
			List<CandidateSchool> list = new ArrayList<CandidateSchool>();
			for (CandidateSchool school : schools) {
				// Schools without a name never match.
				if (school.SchoolName != null && school.SchoolName.contains(text))
					list.add(school);
			}
			FilterResults results = new FilterResults();
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Turning off notify-on-change keeps clear and addAll from each redrawing the list.
			// ArrayAdapter's notifyDataSetChanged turns it back on after the single redraw below.
			setNotifyOnChange(false);
			clear();
			addAll((List<CandidateSchool>) results.values);
			notifyDataSetChanged();
		}
	};
}
