/*
 * Supplies one row that holds nested lists: the event's attendees, built from an AgendaDto, and a
 * trace list. setData and setTraceData only store their values. bindView reads them to build or
 * refresh the nested RecyclerViews in that single row, so new data shows only after the row is
 * bound again.
 */
package com.welranex.nques.question.forum.agenda.adapter.fake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaUserDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.List;

@Deprecated
public class AgendaMainFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

	/**
	 * getCount returns this, so the section always supplies exactly one row.
	 */
	private static final int TOP_ITEM_COUNT = 1;
	/**
	 * Compared with each attendee's type to choose the label prefix.
	 */
	private static final int SPEECH_TYPE = 2;
	private static final int POSTER_TYPE = 3;
	private AgendaDto mData;
	private Context mContext;
	private List<TraceDto> mTraceList;

	public AgendaMainFakeAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
		// The nested views are looked up on every bind because the holder may be recycled. Each
		// setter decides whether its nested list needs an adapter or only a refresh.
		RecyclerView rvAgenda = holder.findView(R.id.rv_agenda);
		RecyclerView rvImgLoad = holder.findView(R.id.rv_img_load);
		RecyclerView rvTrace = holder.findView(R.id.rv_trace);
		setAgenda(rvAgenda);
		setTrace(rvTrace);

	}

	/**
	 * Returns without binding when setData has not been called, so the attendee list stays empty
	 * or keeps its earlier content.
	 */
	private void setAgenda(RecyclerView rvAgenda) {
		if (mData == null) return;
		List<AgendaUserDto> agendas = mData.getAttendees();
		// The inner adapter keeps the attendee list read on the first bind. Later binds only call
		// notifyDataSetChanged, which shows changes made inside that same list object.
		if (rvAgenda.getAdapter() == null) {
			RecyclerViewHelper.quickInitRecyclerView(
					rvAgenda,
					LinearLayoutManager.VERTICAL,
					R.layout.nq_item_forum_agenda,
					new RecyclerViewHelper.ListCounter(agendas),
					10,
					0,
					new RecyclerViewHelper.BindViewHolderProxy() {
						@Override
						public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
							AgendaUserDto dto = agendas.get(position);
							TextView tvTitle = holder.findView(R.id.tv_title);
							TextView tvTime = holder.findView(R.id.tv_time);
							TextView tvPersonType = holder.findView(R.id.tv_person_type);
							TextView tvPersonName = holder.findView(R.id.tv_person_name);
							TextView tvBrief = holder.findView(R.id.tv_brief);

							tvTitle.setText(dto.getTopic());
							tvTime.setText(DateUtils.getFormatDuration(dto.getStartDT(), dto.getEndDT()));
							tvPersonName.setText(dto.getName());
							tvBrief.setText(dto.getIntroduction());

							// Type 2 gets the speaker label. Every other value, including 3 and
							// any unknown type, falls through to the poster label.
							if (dto.getType() == SPEECH_TYPE) {
								tvPersonType.setText("Speaker: ");
							} else {
								tvPersonType.setText("Poster: ");
							}
						}
					});
		} else rvAgenda.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Builds the adapter from the current mTraceList, rebuilds it when a new list has been set,
	 * and otherwise only refreshes it on later binds.
	 */
	private void setTrace(RecyclerView rvTrace) {
		// The tag holds the list reference last handed to the nested adapter, and the != check
		// compares identity, not contents. If setTraceData passes a new list object, the nested
		// adapter is rebuilt. Passing the same object again, even after edits to it, leads only to
		// a refresh.
		if (rvTrace.getAdapter() == null || rvTrace.getTag(R.id.rv_trace) != mTraceList) {
			Utils.setTraceRecyclerView(rvTrace, mTraceList);
			// The tag is stored after the setup so the next bind can detect a replaced list.
			rvTrace.setTag(R.id.rv_trace, mTraceList);
		} else
			rvTrace.getAdapter().notifyDataSetChanged();
	}

	@Override
	public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
		// Inflates against the parent without attaching it, which RecyclerView requires because it
		// adds the view itself.
		return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_agenda_top, parent, false));

	}

	@Override
	public int getCount() {
		return TOP_ITEM_COUNT;
	}


	/**
	 * Takes effect on the next bind, which the caller has to bring about, for example with a
	 * notify on the parent adapter.
	 */
	public void setTraceData(List<TraceDto> mTraceList) {
		this.mTraceList = mTraceList;
	}

	public void setData(AgendaDto agendaDto) {
		mData = agendaDto;
	}
}
