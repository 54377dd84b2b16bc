/*
 * An ActionMode.Callback that is also told the position, id and new checked state whenever an
 * item's check changes.
 */
package com.cyrolor.ui.utils.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback {

    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked);
}
