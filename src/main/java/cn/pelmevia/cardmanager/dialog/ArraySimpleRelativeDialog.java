/*
 * A SimpleRelativeDialog subclass whose constructor passes only the parent layout on to the
 * superclass.
 */
package cn.pelmevia.cardmanager.dialog;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class ArraySimpleRelativeDialog extends SimpleRelativeDialog {

	public ArraySimpleRelativeDialog(RelativeLayout parent, String[] strings) {
		super(parent);
	}

}
