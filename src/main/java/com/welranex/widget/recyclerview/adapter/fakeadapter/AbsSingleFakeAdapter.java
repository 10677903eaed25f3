/*
 * Base for a child adapter that contributes exactly one row, or none while hidden, so subclasses
 * supply only the holder and the binding. Its refresh compares the parent's recorded range length
 * with the current count to choose between a full refresh and a single-row update.
 */
package com.welranex.widget.recyclerview.adapter.fakeadapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 单bar适配器
 *
 */
public abstract class AbsSingleFakeAdapter<T extends RecyclerView.ViewHolder> implements FakeAdapter<T> {

  private static final int SINGLE_ITEM_COUNT = 1;

  protected boolean mIsHide = false;
  protected AbsFakeParentAdapter mParent;

  @Override
  public String getName() {
    return getClass().getSimpleName();
  }

  @Override
  public int getItemCount() {
    if (mIsHide) {
      return 0;
    }
    return SINGLE_ITEM_COUNT;
  }

  @Override
  public void hide() {
    this.mIsHide = true;
  }

  @Override
  public void show() {
    this.mIsHide = false;
  }

  @Override
  public boolean isHide() {
    return this.mIsHide;
  }

  @Override
  public void setParent(AbsFakeParentAdapter parent) {
    this.mParent = parent;
  }

  @Override
  public void notifySelfDataSetChanged() {
    if (this.mParent == null) {
      throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
    }
    // On a miss this may rebuild the parent's index, so it needs setParent to have been done
    // through addFakeAdapter.
    AbsFakeParentAdapter.FakeAdapterViewTypeRange fakeAdapterViewTypeRange = this.mParent.getItemFakeAdapterViewTypeRange(this);
    if (fakeAdapterViewTypeRange == null) {
      throw new RuntimeException("Can't find this fake adapter in parent");
    }
    // The range holds the count that the list last asked for; after hide or show it is stale, and
    // only a full refresh keeps the list consistent.
    if (fakeAdapterViewTypeRange.getLength() != getItemCount()) {
      mParent.notifyDataSetChanged();
    }
    else if (fakeAdapterViewTypeRange.getLength() == 1) {
      // The count and the recorded length are both 1, so only this one row is redrawn.
      mParent.notifyItemChanged(fakeAdapterViewTypeRange.getStart());
    }
    else {
      // This branch is reached only when both values are 0, that is, the adapter is still hidden
      // after the parent already saw it hidden, and it issues a range change of length 0.
      mParent.notifyItemRangeChanged(fakeAdapterViewTypeRange.getStart(), fakeAdapterViewTypeRange.getLength());
    }
  }

  @Override
  public void notifyAllDataSetChanged() {
    if (this.mParent == null) {
      throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
    }
    mParent.notifyDataSetChanged();
  }

  /**
   * The listener is only stored, and this class never calls it, so subclasses decide when onClick
   * fires.
   */
  public OnItemClickListener mOnItemClickListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public interface OnItemClickListener {
    /**
     * 点击一个Item
     */
    void onClick(int viewType);
  }
}
