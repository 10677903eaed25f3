package com.welranex.widget.recyclerview.adapter.fakeadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * fakeAdapter接口
 *
 * @param <T>
 */
public interface FakeAdapter<T extends RecyclerView.ViewHolder> {
  /**
   * 获取ViewHolder
   */
  RecyclerView.ViewHolder getViewHolder(ViewGroup parent);

  /**
   * 绑定数据
   */
  void bindView(T holder, int position);

  /**
   * 获取当前适配器长度
   * 1.如果是多条数据-则返回data.size()
   * 2.如果是单条数据-则返回1
   */
  int getItemCount();

  /**
   * 获取名称
   */
  String getName();

  /**
   * fake 适配器隐藏
   * 父适配器会取消显示
   */
  void hide();

  /**
   * fake 适配器显示
   * 父适配器会恢复
   */
  void show();

  /**
   * 获取是否隐藏
   */
  boolean isHide();

  /**
   * 绑定一个真实Adapter
   */
  void setParent(AbsFakeParentAdapter parent);

  /**
   * 自己刷新自己
   */
  void notifySelfDataSetChanged();

  /**
   * 刷新全部(没有的数据也刷新)
   */
  void notifyAllDataSetChanged();
}
