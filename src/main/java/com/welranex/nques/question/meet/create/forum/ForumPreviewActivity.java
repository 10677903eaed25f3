/*
 * Shows a read-only preview of a forum. It reuses the forum detail list adapter with title,
 * main-info and tab-info sub-adapters. go turns a ForumDto into JSON under the "data" extra and
 * starts this screen for a result. onCreate builds the list, then getForumByLocal parses that
 * extra and fills the sub-adapters and the title bar. As the list scrolls, the title bar text
 * fades in while the first item moves off screen, and the back-to-edit button closes the screen.
 */
package com.welranex.nques.question.meet.create.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.detail.adapter.ForumAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumMainFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumTabInfoFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumTitleFakeAdapter;
import com.welranex.widget.titlebar.TitleBar;

public class ForumPreviewActivity extends BaseSSActivity {
    private RecyclerView mRvBody;

    private ForumAdapter mForumAdapter;

    private ForumTitleFakeAdapter mTitleFakeAdapter;
    private ForumMainFakeAdapter mTopFakeAdapter;

    private ForumTabInfoFakeAdapter mForumTabInfoFakeAdapter;

    private ForumDto mForum;

    /**
     * This screen never sets a result before finishing, so the caller's onActivityResult for
     * requestCode receives RESULT_CANCELED.
     */
    public static void go(Activity context, int requestCode, ForumDto forum) {
        Intent intent = new Intent(context, ForumPreviewActivity.class);
        Gson gson = new Gson();
        intent.putExtra("data", gson.toJson(forum));
        context.startActivityForResult(intent, requestCode);
    }
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRecyclerView needs mRvBody and mTitleBar already bound. It must run before
        // getForumByLocal, which fills the sub-adapters it creates.
        initRecyclerView();
        getForumByLocal();

    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_forum_preview;
    }

    @Override
    public void bindView() {
        mRvBody = findView(R.id.rv_body);
        mTitleBar = findView(R.id.title_bar);

    }

    @Override
    public void setListener() {
        findView(R.id.btn_back_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView(){
        mForumAdapter = ForumAdapter.create(this, mRvBody);

        mTitleFakeAdapter = new ForumTitleFakeAdapter(this, "");
        mTopFakeAdapter = new ForumMainFakeAdapter(this);
        mForumTabInfoFakeAdapter = new ForumTabInfoFakeAdapter(this);
        // The sub-adapters are registered before complete() so the parent adapter can build its
        // sections from them. They are kept in fields because showForumDetail fills them later.
        mForumAdapter.setForumTitleFakeAdapter(mTitleFakeAdapter)
                .setForumMainFakeAdapter(mTopFakeAdapter)
                .setForumTabInfoFakeAdapter(mForumTabInfoFakeAdapter)
                .complete();

        mRvBody.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast requires the RecyclerView to use a LinearLayoutManager.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int topPosition = mLayoutManager.findFirstVisibleItemPosition();

                //第一项完整可见时隐藏标题，部分滚出时按滚出比例渐显，其余情况完全显示
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mTitleBar.getTitle().setAlpha(0f);
                } else if (topPosition == 0) {
                    View toView = mLayoutManager.findViewByPosition(topPosition);
                    // y is how far the first item's top has moved above the list top. For example,
                    // a 400 px item scrolled up 100 px gives alpha 100 / 400 = 0.25. With an empty
                    // list both positions are NO_POSITION (-1), so the else branch shows the title
                    // fully.
                    int y = (int) Math.abs(toView.getY());
                    int itemHeight = toView.getHeight();
                    float alpha = (float) y / itemHeight;
                    mTitleBar.getTitle().setAlpha(alpha);
                } else {
                    mTitleBar.getTitle().setAlpha(1f);
                }
            }
        });
    }

    private void showForumDetail(ForumDto forum){
        String title = StringUtils.standardPrint(forum.getTitle());
        mTitleFakeAdapter.setTitle(title);
        mTopFakeAdapter.setData(forum);

        // Only the agenda and document tabs are passed for the preview.
        mForumTabInfoFakeAdapter.setData(forum, ForumTabInfoFakeAdapter.TAB_AGENDA, ForumTabInfoFakeAdapter.TAB_DOC);

        // The title bar gets the raw title, while the header section gets the
        // StringUtils.standardPrint version. Making the title visible here leaves how much of it
        // shows to the alpha set by the scroll listener.
        mTitleBar.getTitle().setText(forum.getTitle());
        mTitleBar.getTitle().setVisibility(View.VISIBLE);

    }

    /**
     * 读取 Intent 中传入的论坛数据并显示
     */
    private void getForumByLocal(){
        // Requires the screen to have been opened through go, which stores the ForumDto JSON under
        // "data".
        String json = getIntent().getStringExtra("data");

        Gson gson = new Gson();
        mForum = gson.fromJson(json,ForumDto.class);
        showForumDetail(mForum);
        // The sub-adapters were filled after the list was set up, so the whole list is redrawn
        // once here.
        mForumAdapter.notifyDataSetChanged();
    }
}
