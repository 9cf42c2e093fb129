package app.recycler.animation;

import androidx.core.view.ViewPropertyAnimatorCompat;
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
  void onAnimationPrepared(RecyclerView.ViewHolder holder);

  /**
   * On animation cleared.
   *
   * @param holder the holder
   */
  void onAnimationCleared(RecyclerView.ViewHolder holder);

  /**
   * On animation started.
   *
   * @param holder   the holder
   * @param itemInfo the item info
   */
  void onAnimationStarted(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat itemInfo);

  /**
   * On animation finished.
   *
   * @param holder   the holder
   * @param itemInfo the item info
   */
  void onAnimationFinished(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat itemInfo);

}
