/*
 * Lists the conferences the user owns, loading pages through the shared list view model and
 * binding each one's title, start time and cover. onResume and delete success both call
 * loadData(true), and the loadForumWebinarList LiveData feeds updateData. Tapping a row opens the
 * forum and edit opens the meeting editor. Delete goes through the view model, whose
 * operationSuccess and operationFail observers close the progress indicator. The bottom button
 * starts conference creation, and the assist action opens the draft container filtered to the
 * forum type.
 */
package com.welranex.nques.question.meet.list.forum;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.BaseListFragment;
import com.welranex.nques.question.meet.list.DraftContainerActivity;
import com.welranex.nques.question.meet.list.MeetTimeCheck;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.toast.WelranexSuccess2Toast;

public class UserForumListFragment extends BaseListFragment<EventsDto> {
    private MeetTimeCheck mMeetTimeCheck;

    public static UserForumListFragment newInstance() {
        return new UserForumListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_my_conference);
    }

    @Override
    public void initView() {
        super.initView();
        mMeetTimeCheck = new MeetTimeCheck();
        // Gives the base layout's bottom button the forum icon and creation label, and
        // onCreateClick handles its tap.
        setBottomBtnIcon(R.drawable.ui_component_forum_icon,"Create a Conference");
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadForumWebinarList.observe(this,data->{
            updateData(data);
        });
        mViewModel.operationSuccess.observe(this,data->{
            hideProgressLoading();
            // Refreshing from offset 0 after a delete keeps the paging offset in step with the
            // server list.
            loadData(true);
            WelranexSuccess2Toast.show(requireContext(), "Delete Success");
        });
        mViewModel.operationFail.observe(this,data->{
            hideProgressLoading();
            ToastUtils.show(getText(R.string.delete_failed));
        });   }

    @Override
    public void onAssistClick() {
        // Drafts are shown in a separate container activity, chosen here by the forum type
        // constant.
        DraftContainerActivity.go(requireActivity(),Router.QuestionRouter.TYPE_FORUM);
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.nq_item_user_meet;
    }

    @Override
    public void absOnBindView(int posittion, RecyclerViewHelper.WelranexViewHolder holder) {
        EventsDto item = mDataList.get(posittion);
        final TextView tv_forumName = holder.findView(R.id.tv_forum_name);
        final ImageView ivCover = holder.findView(R.id.iv_cover);
        final TextView tvTime = holder.findView(R.id.tv_time);
        tv_forumName.setText(item.getTitle());
        // The server time string is first parsed and then reformatted as weekday, month, day, hour
        // and minute.
        tvTime.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(item.getActivityStartTime())));
        // Without an attachment, the default cover drawable is loaded with the same corner radius
        // of 6, so every row keeps the same shape.
        if (item.getAttachment() == null) {
            GlideSDK.showCornerByUrl(requireContext(), ivCover, R.drawable.common_meet_default_cover_bg, 6);
        } else {
            GlideSDK.showCornerByUrl(requireContext(), ivCover, item.getAttachment().getUrl(), 6);
        }

        // Only the last row swaps separators: with 5 items, position 4 hides bottom_line and shows
        // bottom_line2. Both branches set both views because recycled holders keep whatever the
        // previous row left visible.
        if (posittion == mDataList.size()-1) {
            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
            holder.findView(R.id.bottom_line2).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
            holder.findView(R.id.bottom_line2).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The offset is 0 on refresh, otherwise the current row count. For example, 10 loaded
        // conferences mean the next page starts at 10.
        mViewModel.loadForumWebinarList(true,isRefresh?0:DataUtils.getSize(mDataList));
    }

    @Override
    public void onItemClick(int pos) {
        super.onItemClick(pos);
        EventsDto item = mDataList.get(pos);
        if (item != null) {
            // The row's item is null-checked before its id is used; if it is null the tap does
            // nothing beyond the base handling.
            Router.MeetRouter.goForum(requireActivity(),item.getId());
        }
    }

    @Override
    public void onItemEdit(int position) {
        EventsDto eventsDto = mDataList.get(position);
        if (eventsDto != null)  {
            // The editor is started with REQUEST_CODE_EDIT, and the reload in onResume shows any
            // changes on return.
            Router.MeetRouter.goEditMeet(requireActivity(),REQUEST_CODE_EDIT, eventsDto.getId(),0);
        }
    }

    @Override
    public void onItemDelete(int position) {
        EventsDto eventsDto = mDataList.get(position);
        if (eventsDto != null)  {
            // The progress indicator stays up until one of the operation observers set in
            // absInitDataObserve hides it.
            showProgressLoading();
            mViewModel.deleteForumWebinar(eventsDto.getId());
        }

    }

    @Override
    public void onCreateClick() {
        Router.MeetRouter.goCreateMeet(requireActivity(),0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading the first page on every resume also covers returning from the create, edit and
        // forum screens.
        loadData(true);
    }

}
