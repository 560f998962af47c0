package com.fensanix.view;

/**
 * Called when the user has changed the value of a QuesCardChsEditText cell.
 */
public interface QuesCardCellValueChangedListener {

	public void OnCellValChanged();
}
