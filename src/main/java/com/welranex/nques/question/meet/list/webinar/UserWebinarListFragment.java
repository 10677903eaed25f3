/*
 * Lists the user's webinars as a paged list on BaseListFragment and routes each row action: a tap
 * opens the online meeting, edit opens the meet editor, delete calls the view model, and the
 * bottom button starts creating a webinar. The assist title opens the draft container for webinar
 * drafts. Pages arrive through loadData and the loadForumWebinarList observer. Delete outcomes
 * arrive on operationSuccess and operationFail, and both hide the progress indicator that
 * onItemDelete shows.
 */
package com.welranex.nques.question.meet.list.webinar;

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

public class UserWebinarListFragment extends BaseListFragment<EventsDto> {

    public static UserWebinarListFragment newInstance(){
        return new UserWebinarListFragment();
    }

    private MeetTimeCheck mMeetTimeCheck;

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_my_webinar);
    }

    @Override
    public String getAssistTitle() {
        return getString(R.string.draft);
    }

    @Override
    public void onAssistClick() {
        DraftContainerActivity.go(requireActivity(),Router.QuestionRouter.TYPE_WEBINAR);
    }

    @Override
    public void initView() {
        super.initView();

        mMeetTimeCheck = new MeetTimeCheck();

        setBottomBtnIcon( R.drawable.ui_component_webinar_icon , "Create a Webinar" );
    }

    @Override
    public void absInitDataObserve() {
        mViewModel.loadForumWebinarList.observe(this,eventsDtos -> {
            updateData(eventsDtos);
        });

        // A successful delete hides the progress indicator, reloads from offset 0 and shows a
        // success toast.
        mViewModel.operationSuccess.observe(this,s->{
            hideProgressLoading();

            loadData(true);

            WelranexSuccess2Toast.show(requireContext(),"Delete Success");
        });

        mViewModel.operationFail.observe(this,s->{
            hideProgressLoading();
            ToastUtils.show(getText(R.string.delete_failed));
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.nq_item_user_meet;
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        EventsDto eventsDto = this.mDataList.get(position);

        TextView tv_name = holder.findView(R.id.tv_forum_name);
        ImageView iv_cover = holder.findView(R.id.iv_cover);
        TextView tv_time = holder.findView(R.id.tv_time);

        tv_name.setText( eventsDto.getTitle() );

        // The start time arrives in the server format, is parsed, and is then reformatted as
        // weekday, month, day and time.
        tv_time.setText(DateUtils.FORMAT_EEE_MMM_DD_HH_MM(DateUtils.PARSE_SERVER_FORMAT_TIME(eventsDto.getActivityStartTime())));

        // Without an attachment, the cover falls back to the default meet drawable. Either way,
        // the image is drawn with corner value 6.
        if( eventsDto.getAttachment()==null ){
            GlideSDK.showCornerByUrl(requireContext(), iv_cover, R.drawable.common_meet_default_cover_bg, 6);
        }else {
            GlideSDK.showCornerByUrl(requireContext(), iv_cover, eventsDto.getAttachment().getUrl(), 6);
        }

        // Only the last row switches to bottom_line2. Both branches set both lines because holders
        // are recycled, and a row that was once last would otherwise keep the wrong line.
        if(position == this.mDataList.size() - 1) {
            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
            holder.findView(R.id.bottom_line2).setVisibility(View.VISIBLE);
        }else {
            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
            holder.findView(R.id.bottom_line2).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData(boolean refresh) {
        super.loadData(refresh);
        // The offset is 0 on refresh and otherwise the current list size. For example, with 15
        // rows loaded, loadData(false) asks for rows from offset 15.
        mViewModel.loadForumWebinarList(false,refresh ? 0 : DataUtils.getSize(mDataList));
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // A null entry is skipped, so the tap then does nothing beyond the base handling.
        EventsDto data = this.mDataList.get(position);
        if( data!=null ){
            Router.OnlineMeetingRouter.goOnlineMeeting(requireActivity(),data.getId());
        }
    }

    @Override
    public void onItemEdit(int position) {
        EventsDto data = this.mDataList.get(position);
        if( data!=null ){
            // The meet editor is opened with REQUEST_CODE_EDIT so that the result comes back to
            // this fragment.
            Router.MeetRouter.goEditMeet(requireActivity(),REQUEST_CODE_EDIT,data.getId(),1);
        }
    }

    @Override
    public void onItemDelete(int position) {
        EventsDto data = this.mDataList.get(position);
        if( data!=null ){
            showProgressLoading();
            mViewModel.deleteForumWebinar(data.getId());
        }
    }

    @Override
    public void onCreateClick() {
        Router.MeetRouter.goCreateMeet(requireActivity(),1);
    }

    /**
     * Reloads from the start on every resume, so changes made on screens opened from this list
     * appear on return.
     */
    public void onResume() {
        super.onResume();

        loadData(true);
    }

}
