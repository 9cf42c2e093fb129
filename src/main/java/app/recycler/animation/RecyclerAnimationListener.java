package app.recycler.animation;

import androidx.core.view.r2_2;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks for the lifecycle of one view holder's item animation. Prepared and cleared take only
 * the holder, while started and finished also receive the item info.
 */
public interface RecyclerAnimationListener {

  /**
   * On animation prepared.
   *
   * @param holder the holder
   */
  void onAnimationPrepared(RecyclerView.e0_2 holder);

  /**
   * On animation cleared.
   *
   * @param holder the holder
   */
  void onAnimationCleared(RecyclerView.e0_2 holder);

  /**
   * On animation started.
   *
   * @param holder   the holder
   * @param itemInfo the item info
   */
  void onAnimationStarted(RecyclerView.e0_2 holder, r2_2 itemInfo);

  /**
   * On animation finished.
   *
   * @param holder   the holder
   * @param itemInfo the item info
   */
  void onAnimationFinished(RecyclerView.e0_2 holder, r2_2 itemInfo);

}
