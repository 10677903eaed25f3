/*
 * Combines several FakeAdapter children into one RecyclerView adapter, laying their rows end to
 * end in the order they were added. Each child gets a contiguous range of positions and a view
 * type equal to its index in the list, recorded in an index keyed by the child's class.
 * getItemCount sums the child counts and rebuilds that index, so lookups reflect the counts at the
 * last rebuild. Children must be added with addFakeAdapter before the list queries the adapter,
 * and binding turns a global position into the child's own position.
 */
package com.welranex.widget.recyclerview.adapter.fakeadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsFakeParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * The order here fixes both the row order and the view types, and onCreateViewHolder indexes
   * this list by view type.
   */
  protected List<FakeAdapter> mFakeAdapterList = new ArrayList<>();
  protected Map<Class, FakeAdapterViewTypeRange> mFastIndexer = new HashMap<>();
  private Context mContext;
  public AbsFakeParentAdapter(Context context){
    mContext = context;
  }

  @Override
  public int getItemCount() {
    int count = 0;
    for (FakeAdapter fakeAdapter : mFakeAdapterList) {
      count += fakeAdapter.getItemCount();
    }
    // The index is rebuilt on every count query, so position lookups match the count the
    // RecyclerView has just received.
    initFastIndexer();
    return count;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // View types are list indexes assigned by initFastIndexer, so get(viewType) returns the child
    // that owns that type.
    return getItemFakeAdapterByType(viewType).getViewHolder(parent);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    FakeAdapterViewTypeRange itemFakeAdapterViewTypeRange = getItemFakeAdapterViewTypeRange(position);
    FakeAdapter fakeAdapter = getItemFakeAdapterByPosition(position);
    // Subtracting the range start gives the child-local position; for example, global position 3
    // in a range starting at 2 binds child position 1.
    fakeAdapter.bindView(holder, (position - itemFakeAdapterViewTypeRange.start));
  }

  @Override
  public int getItemViewType(int position) {
    FakeAdapterViewTypeRange itemFakeAdapterViewTypeRange = getItemFakeAdapterViewTypeRange(position);
    if (itemFakeAdapterViewTypeRange == null) {
      throw new RuntimeException("getItemFakeAdapterViewTypeRange() return null!");
    }
    return itemFakeAdapterViewTypeRange.getViewType();
  }

  public FakeAdapter getItemFakeAdapterByPosition(int position) {
    FakeAdapterViewTypeRange itemFakeAdapterViewTypeRange = getItemFakeAdapterViewTypeRange(position);
    if (itemFakeAdapterViewTypeRange == null) {
      throw new RuntimeException("getItemFakeAdapterViewTypeRange() return null!");
    }
    return itemFakeAdapterViewTypeRange.getFakeAdapter();
  }

  public FakeAdapter getItemFakeAdapterByType(int viewType) {
    return mFakeAdapterList.get(viewType);
  }

  public void addFakeAdapter(FakeAdapter fakeAdapter) {
    mFakeAdapterList.add(fakeAdapter);
    fakeAdapter.setParent(this);
  }

  private FakeAdapterViewTypeRange getItemFakeAdapterViewTypeRange(int position) {
    for (FakeAdapter fakeAdapter : mFakeAdapterList) {
      FakeAdapterViewTypeRange range = mFastIndexer.get(fakeAdapter.getClass());
      //划范围
      if (position >= range.getStart() && position < range.getStart() + range.getLength()) {
        return range;
      }
    }
    throw new RuntimeException("FastIndexer can't find anything!");
  }

  public FakeAdapterViewTypeRange getItemFakeAdapterViewTypeRange(FakeAdapter fakeAdapter) {
    FakeAdapterViewTypeRange range = mFastIndexer.get(fakeAdapter.getClass());
    // A miss, such as a child added after the last count query, triggers a rebuild before the
    // second lookup.
    if (range == null) {
      initFastIndexer();
    }
    return mFastIndexer.get(fakeAdapter.getClass());
  }

  /**
   * Each child refreshes only its own range, and throws if it was never attached through
   * addFakeAdapter.
   */
  public void notifyDataSetChangedOnly(FakeAdapter... fakeAdapters) {
    for (FakeAdapter fakeAdapter : fakeAdapters) {
      fakeAdapter.notifySelfDataSetChanged();
    }
  }

  private void initFastIndexer() {
    mFastIndexer.clear();
    int start = 0;
    int viewType = 0;
    for (FakeAdapter fakeAdapter : mFakeAdapterList) {
      int count = fakeAdapter.getItemCount();

      FakeAdapterViewTypeRange range = new FakeAdapterViewTypeRange();
      range.setStart(start);
      range.setLength(count);
      range.setViewType(viewType);
      range.setFakeAdapter(fakeAdapter);
      mFastIndexer.put(fakeAdapter.getClass(), range);

      viewType++;
      start += count;
    }
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Snapshot of one child's place in the combined list, taken at the last index rebuild.
   */
  public static class FakeAdapterViewTypeRange {
    /**
     * 开始
     */
    private int start;
    /**
     * 总长度
     */
    private int length;
    /**
     * viewType
     */
    private int viewType;

    /**
     * 这个FakeAdapter 用于获取 ViewHolder和bindViewHolder、ItemCount、ItemType
     */
    private FakeAdapter fakeAdapter;

    public int getStart() {
      return start;
    }

    public void setStart(int start) {
      this.start = start;
    }

    public int getLength() {
      return length;
    }

    public void setLength(int length) {
      this.length = length;
    }

    public int getViewType() {
      return viewType;
    }

    public void setViewType(int viewType) {
      this.viewType = viewType;
    }

    public void setFakeAdapter(FakeAdapter fakeAdapter) {
      this.fakeAdapter = fakeAdapter;
    }

    public FakeAdapter getFakeAdapter() {
      return fakeAdapter;
    }
  }
}
