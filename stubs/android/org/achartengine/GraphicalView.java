// Stand-in for AChartEngine's GraphicalView (org.achartengine.GraphicalView): a plain View; the app
// only declares a field of this type.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

	public GraphicalView(Context context) {
		super(context);
	}
}
