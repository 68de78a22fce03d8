/*
 * Callback for a RecyclerView view holder being recycled and for layout completing.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
  void onViewRecycled(RecyclerView.ViewHolder holder);

  void onLayoutComplete();
}
