/*
 * Edits a list of attendees shown as a horizontal row, with a title, an optional required marker
 * and an add control on the right. Callers fill the list with addPerson, addPersons or
 * removePerson. Each of these updates the shared list, pushes it into PersonAddAdapter, and shows
 * the right-hand add control only when there are four or more people. When a callback is
 * registered, taps on the adapter's add item, on a person or on the right-hand control go to
 * PersonAddCallback with the live list, and the caller decides how to add or edit.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DataUtils;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.adapter.PersonAddAdapter;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.widget.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PersonAddView extends LinearLayout implements View.OnClickListener {
    private FrameLayout mRightAddLayout;
    private RecyclerView mPersonAddList;
    private TextView mTitle;
    private TextView mTitleRequire;
    /**
     * The one list owned by this view, shared with the adapter and with every callback; it is
     * changed in place and only assigned in init.
     */
    private ArrayList<CreateAttendeeDto> mPersonList;
    private PersonAddAdapter mAddPersonAdapter;

    private PersonAddCallback personAddCallback;

    public PersonAddView(Context context) {
        super(context);
        init();
    }

    public PersonAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonAddView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_create_person_add_layout, this);
        mTitle = view.findViewById(R.id.tv_title);
        mTitleRequire = view.findViewById(R.id.tv_title_require);
        mRightAddLayout = view.findViewById(R.id.fl_right_add);
        mRightAddLayout.setOnClickListener(this);

        mPersonAddList = view.findViewById(R.id.rv_person_list);
        mPersonAddList.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.HORIZONTAL, 12.0F, 0));
        mPersonAddList.setNestedScrollingEnabled(false);
        mPersonAddList.setItemAnimator(null);
        mPersonAddList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAddPersonAdapter = new PersonAddAdapter();
        mPersonAddList.setAdapter(mAddPersonAdapter);
        // operationListener is a field initializer, so it is already assigned when the
        // constructors call init, and the adapter receives a non-null listener.
        mAddPersonAdapter.setOperationListener(operationListener);

        mPersonList = new ArrayList<>();
        // The adapter gets the same list object that the add and remove methods change later.
        mAddPersonAdapter.setData(mPersonList);
    }

    private PersonAddAdapter.AddPersonOperationListener operationListener = new PersonAddAdapter.AddPersonOperationListener() {
        @Override
        public void onAdd() {
            // Without a registered callback, taps on the adapter's add item do nothing.
            if(personAddCallback != null){
                personAddCallback.onPersonAdd(mPersonList);
            }
        }

        @Override
        public void onPersonClick(CreateAttendeeDto person, int index) {
            if(personAddCallback != null){
                // The clicked person object is not passed on; the callback gets the whole list and
                // the index instead.
                personAddCallback.onPersonClick(mPersonList, index);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_right_add){
            if(personAddCallback != null){
                personAddCallback.onPersonAdd(mPersonList);
            }
        }
    }

    /**
     * With at least four real items, waits 100 ms through a post on the title view. It then
     * smooth-scrolls to the adapter's last position, but only if the row can still scroll to the
     * right.
     */
    private void scrollIfNeed(){
        if(mAddPersonAdapter.getRealItemCount() < 4){
            return;
        }
        mTitle.postDelayed(() -> {
            if(mPersonAddList.canScrollHorizontally(1)){
                mPersonAddList.smoothScrollToPosition(mAddPersonAdapter.getItemCount() - 1);
            }
        }, 100);
    }

    public PersonAddView setTitle(String title){
        // These null checks matter only if the inflated layout lacks the view; both setters return
        // this so calls can be chained.
        if(mTitle == null){
            return this;
        }
        mTitle.setText(title);
        return this;
    }

    public PersonAddView setRequire(boolean require){
        if(mTitleRequire == null){
            return this;
        }
        mTitleRequire.setVisibility(require ? View.VISIBLE : View.GONE);
        return this;
    }

    public void addPerson(CreateAttendeeDto createAttendeeDto){
        if(createAttendeeDto == null){
            return;
        }
        mPersonList.add(createAttendeeDto);
        mAddPersonAdapter.setData(mPersonList);
        // The right-hand add control appears once the list reaches four: going from 3 to 4 people
        // switches it from GONE to VISIBLE.
        mRightAddLayout.setVisibility(DataUtils.getSize(mPersonList) >= 4 ? VISIBLE : GONE);
        scrollIfNeed();
    }

    /**
     * Unlike addPerson, replaces the whole list with the given one and does not auto-scroll; null
     * input is ignored.
     */
    public void addPersons(List<CreateAttendeeDto> createAttendeeDtos){
        if(createAttendeeDtos == null){
            return;
        }
        mPersonList.clear();
        mPersonList.addAll(createAttendeeDtos);
        mAddPersonAdapter.setData(mPersonList);
        mRightAddLayout.setVisibility(DataUtils.getSize(mPersonList) >= 4 ? VISIBLE : GONE);
    }

    public void removePerson(int position){
        try{
            // Out-of-range positions are ignored, and any exception thrown during the update is
            // caught and dropped.
            if (position < 0 || position >= mPersonList.size())
                return;
            mPersonList.remove(position);
            mAddPersonAdapter.setData(mPersonList);
            mRightAddLayout.setVisibility(DataUtils.getSize(mPersonList) >= 4 ? VISIBLE : GONE);
        }catch (Exception e){
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<CreateAttendeeDto> getPersonList() {
        return mPersonList;
    }

    public void setPersonAddCallback(PersonAddCallback mPersonAddCallback) {
        this.personAddCallback = mPersonAddCallback;
    }

    public interface PersonAddCallback{
        void onPersonAdd(ArrayList<CreateAttendeeDto> persons);

        void onPersonClick(ArrayList<CreateAttendeeDto> persons, int index);
    }
}
