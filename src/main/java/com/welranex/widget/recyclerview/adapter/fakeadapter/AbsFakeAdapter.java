package com.welranex.widget.recyclerview.adapter.fakeadapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for a fake adapter with a variable item count. The parent adapter gives each fake adapter
 * one contiguous range of positions and one view type.
 */
public abstract class AbsFakeAdapter<T extends RecyclerView.ViewHolder> implements FakeAdapter<T> {
  protected boolean mIsHide = false;
  protected AbsFakeParentAdapter mParent;
  protected int state = NORMAL_STATE;
  public static final int NORMAL_STATE = 0;
  public static final int ERROR_STATE = 1;
  public static final int EMPTY_STATE = 2;

  @Override
  public String getName() {
    return getClass().getSimpleName();
  }

  /**
   * A hidden adapter reports 0, so the parent gives it an empty range but still gives it a view
   * type.
   */
  @Override
  public int getItemCount() {
    if (mIsHide) {
      return 0;
    }
    return getCount();
  }

  /**
   * Real item count, used only while the adapter is shown.
   */
  public abstract int getCount();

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

  /**
   * Requires setParent first, through addFakeAdapter. While the count is unchanged it refreshes
   * only this adapter's positions: one item uses notifyItemChanged, other lengths use a range
   * change. A changed count refreshes the whole list.
   */
  @Override
  public void notifySelfDataSetChanged() {
    if (this.mParent == null) {
      throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
    }
    AbsFakeParentAdapter.FakeAdapterViewTypeRange fakeAdapterViewTypeRange = this.mParent.getItemFakeAdapterViewTypeRange(this);
    if (fakeAdapterViewTypeRange == null) {
      throw new RuntimeException("Can't find this fake adapter in parent");
    }
    // The range holds the count that the list last asked for; after hide, show or new data it is
    // stale, and only a full refresh keeps the list consistent.
    if (fakeAdapterViewTypeRange.getLength() != getItemCount()) {
      mParent.notifyDataSetChanged();
    }
    else if (fakeAdapterViewTypeRange.getLength() == 1) {
      mParent.notifyItemChanged(fakeAdapterViewTypeRange.getStart());
    }
    else {
      mParent.notifyItemRangeChanged(fakeAdapterViewTypeRange.getStart(), fakeAdapterViewTypeRange.getLength());
    }
  }

  /**
   * Refreshes the whole parent list, including other fake adapters' items.
   */
  @Override
  public void notifyAllDataSetChanged() {
    if (this.mParent == null) {
      throw new RuntimeException("Can't notifySelf because this fakeAdapter not attach one real parent adapter.");
    }
    mParent.notifyDataSetChanged();

  }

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
