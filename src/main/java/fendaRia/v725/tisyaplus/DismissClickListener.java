/*
 * Click handler that closes the one dialog passed in at construction; the e-PIN status dialog's
 * close button uses it.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final EPinView epinView;
    final Dialog dialog;

    DismissClickListener(EPinView epinView, Dialog dialog) {
        this.epinView = epinView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();

    }
}
