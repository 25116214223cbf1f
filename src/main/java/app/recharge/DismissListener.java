/*
 * Click listener that dismisses the dialog it was constructed with; here it closes the reseller
 * details dialog.
 */
package app.recharge;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {
  final ResellerAdapter.ResellerViewHolder holder;
  final Dialog dialog;

  DismissListener(ResellerAdapter.ResellerViewHolder holder, Dialog dialog) {
	  this.holder = holder;
	  this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
		 dialog.dismiss();

  }
}
