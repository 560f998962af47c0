package com.fensanix.view;

/**
 * Events of TwImageGridWidget: the add cell was tapped, or a picture was deleted.
 */
public interface IPicGridEventListener {

	public void AddPicBtnClick(int picType);

	public void DeletePicCompleted(int picType, long picId);
}
