/*
 * Single-row spacer child that shows a blank view spanning the full width at a fixed height, given
 * in pixels to the constructor. Nothing is bound, so the row only adds vertical space.
 */
package com.welranex.widget.recyclerview.adapter.fakeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welranex.widget.recyclerview.RecyclerViewHelper;

public class VerticalSpaceFakeAdapter extends AbsSingleFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

  private Context mContext;
  private int mHeight;

  public VerticalSpaceFakeAdapter(Context context, int height) {
    this.mContext = context;
    this.mHeight = height;
  }

  @Override
  public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
    // The view is built from the constructor's context rather than from the parent view's context.
    final View view = new View(this.mContext);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.mHeight));
    return new RecyclerViewHelper.WelranexViewHolder(view);
  }

  @Override
  public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
    //nothing.
  }
}
