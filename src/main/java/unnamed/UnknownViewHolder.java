/*
 * Placeholder row holder for entry types without a dedicated layout.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UnknownViewHolder extends RecyclerView.ViewHolder {
  public UnknownViewHolder(final View item) {
    super(item);
  }
}
