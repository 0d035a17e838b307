/*
 * Dialog button listener whose click handler does nothing with the dialog or the pressed button.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
