/*
 * Lets the user pick up to MAX_TOPIC topics from a server list, started for a result through go()
 * with the topics already chosen and returning the final selection under the TOPICS extra. Three
 * lists drive the screen: mServerTopicList holds the latest server response, mSelectedTopicList
 * the chips shown in the wrap layout, and mTopicList the server topics minus the selected ones,
 * which the adapter displays. Every change to the selection and every new response goes through
 * refreshViews(), which rebuilds the chips and the count hint and then filters the list again.
 * Searching from the keyboard or clearing the field reloads the server list with the typed filter
 * or with none.
 */
package com.welranex.nques.question.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicListDto;
import com.welranex.nques.question.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.layout.WrapLineLayout;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.text.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InputTopicsActivity extends BaseSSDialogActivity {
    /**
     * Cap checked when a topic is tapped; the hint shows how many of these remain.
     */
    public static final int MAX_TOPIC = 5;
    public static final String TOPICS = "TOPICS";
    private RecyclerView rv_topic;
    private TextView tv_topic_count_hint;
    private View tv_confirm;
    private ViewController view_controller;
    private WrapLineLayout wrap_lineLayout;
    private RecyclerViewHelper.WelranexAdapter adapter;
    private ArrayList<TopicDto> mServerTopicList = new ArrayList<>();
    /**
     * Refilled only in refreshRecyclerView() and read by the adapter through ListCounter, so every
     * change is followed by notifyDataSetChanged().
     */
    private ArrayList<TopicDto> mTopicList = new ArrayList<>();
    private ArrayList<TopicDto> mSelectedTopicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_title = findView(R.id.tv_title);
        tv_title.setText(getString(R.string.title_add_topics));
        // The request uses view_controller, so bindView() must have run by this point; the
        // response can arrive before or after the selection below is loaded, and both paths end in
        // refreshViews().
        getTopic("");
        Intent intent = getIntent();
        // The TOPICS extra must hold a list, because addAll throws NullPointerException on null;
        // go() puts its argument under this key.
        ArrayList<TopicDto> list = intent.getParcelableArrayListExtra(TOPICS);
        mSelectedTopicList.clear();
        mSelectedTopicList.addAll(list);
        refreshViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_input_topics;
    }

    @Override
    public void bindView() {
        view_controller = findView(R.id.view_controller);
        rv_topic = findView(R.id.rv_topic);
        tv_topic_count_hint = findView(R.id.tv_topic_count_hint);
        tv_confirm = findView(R.id.tv_confirm);
        // Initial hint for the full cap; refreshWrapLineLayout() replaces it with the remaining
        // count.
        tv_topic_count_hint.setText(getString(R.string.add_topic_max_count_tip, MAX_TOPIC));
        wrap_lineLayout = findViewById(R.id.wrap_lineLayout);
        adapter = RecyclerViewHelper.quickInitRecyclerView(this.<RecyclerView>findViewById(R.id.rv_topic), RecyclerView.VERTICAL, R.layout.nq_item_create_question_add_topic, new RecyclerViewHelper.ListCounter(mTopicList), 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(final int position,  RecyclerViewHelper.WelranexViewHolder holder) {
                TextView tv_add_topic = holder.findView(R.id.tv_add_topic);
                tv_add_topic.setText(""+mTopicList.get(position).getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With five topics already selected a tap only shows a toast; otherwise
                        // the topic is added and refreshViews() drops it from this list, so the
                        // same row cannot be added twice.
                        if (mSelectedTopicList.size() >= MAX_TOPIC){
                            ToastUtils.show(getString(R.string.add_maximum_topics,MAX_TOPIC));
                        }else {
                            mSelectedTopicList.add(mTopicList.get(position));
                            refreshViews();
                        }
                    }
                });
                // Only the last row swaps the separator for the bottom line, e.g. with 3 rows
                // position 2 shows bottom_line.
                if (position==mTopicList.size()-1){
                    holder.findView(R.id.line).setVisibility(View.GONE);
                    holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                }else{
                    holder.findView(R.id.line).setVisibility(View.VISIBLE);
                    holder.findView(R.id.bottom_line).setVisibility(View.GONE);
                }
            }
        });
        ClearEditText etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action starts a query; returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (i==EditorInfo.IME_ACTION_SEARCH){
                    hideSoftInput();
                    String query = textView.getText().toString();
                    getTopic(query);
                }
                return false;
            }
        });
        etSearch.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing reloads the unfiltered list, the same request onCreate makes.
                hideSoftInput();
                getTopic("");
            }
        });

    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent intent = new Intent();
                // Returns the selection in the order it was built, including topics passed in
                // through go().
                intent.putParcelableArrayListExtra(TOPICS,mSelectedTopicList);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void getTopic(String query){
        Map<String,Object> map = new HashMap<>();
        // Filter carries the typed query, empty for all topics; SkipCount 0 with MaxResultCount
        // 999 asks for a single page of up to 999 results, and no further pages are requested.
        map.put("Filter",query);
        map.put("SkipCount",0);
        map.put("MaxResultCount",999);
        // The controller is put into its loading state here and is shown or hidden again when the
        // response arrives.
        view_controller.load(true);
        mModel.get_topic(map,new ModelProxy.Response<TopicListDto>() {
            @Override
            public void onSuccessful(TopicListDto topicListDto) {
                view_controller.show();
                // The previous response is replaced rather than merged, so a search narrows the
                // list, while the selection is untouched and keeps topics missing from the new
                // results.
                mServerTopicList.clear();
                mServerTopicList.addAll(topicListDto.getItems());
                refreshViews();
            }

            @Override
            public void onError(Throwable error) {
                // On failure the old server list and the list built from it stay as they were.
                view_controller.hide();
            }
        });
    }

    private void refreshViews(){
        refreshWrapLineLayout();
        refreshRecyclerView();
    }

    private void refreshWrapLineLayout(){
        // Chips are rebuilt from scratch each time, so each delete listener captures the topic
        // currently at that position.
        wrap_lineLayout.removeAllViews();
        for (int i = 0; i < mSelectedTopicList.size(); i++) {
            final TopicDto topic = mSelectedTopicList.get(i);
            View v = LayoutInflater.from(this).inflate(R.layout.nq_item_create_question_topic_selected, null, false);
            TextView mTvName = v.findViewById(R.id.mTvName);
            ImageView mIvDelete = v.findViewById(R.id.mIvDelete);
            mTvName.setText(""+topic.getName());
            mIvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After removal, refreshViews() lets a topic with this id reappear in the list
                    // if the latest response contains it.
                    mSelectedTopicList.remove(topic);
                    refreshViews();
                }
            });
            wrap_lineLayout.addView(v, WrapLineLayout.LayoutParams.WRAP_CONTENT, WrapLineLayout.LayoutParams.WRAP_CONTENT);
        }
        // Remaining slots, e.g. 2 selected gives 5 - 2 = 3 in the hint.
        tv_topic_count_hint.setText(getString(R.string.add_topic_max_count_tip, MAX_TOPIC-mSelectedTopicList.size()));
    }

    private void refreshRecyclerView(){
        mTopicList.clear();
        mTopicList.addAll(mServerTopicList);
        // Hide server topics that are already selected
        if (mSelectedTopicList != null && mSelectedTopicList.size() > 0) {
            // Matching is by getId(), so a selected topic hides its server copy even when they are
            // different objects; each server topic is compared with the selected ones until the
            // first match, and server ids must not be null.
            Iterator<TopicDto> iterator = mTopicList.iterator();
            while (iterator.hasNext()){
                TopicDto topicDto = iterator.next();
                for (TopicDto selectedTopicDto : mSelectedTopicList) {
                    if (topicDto.getId().equals(selectedTopicDto.getId())){
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The caller reads the chosen topics from the TOPICS extra when requestCode returns with
     * RESULT_OK.
     */
    public static void go(Activity context, int requestCode, ArrayList<TopicDto> selectedTopic) {
        Intent intent = new Intent(context, InputTopicsActivity.class);
        intent.putParcelableArrayListExtra(TOPICS, selectedTopic);
        context.startActivityForResult(intent,requestCode);
    }

}
