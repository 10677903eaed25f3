/*
 * Shows a list of strings grouped under letter headers, next to a side strip that indexes those
 * letters. setData sorts the input and puts a Character header before each run of strings sharing
 * an uppercase first letter, with a single '#' group for the rest. It fills data and characters,
 * which the two adapters read by reference. Touching the strip maps the finger's y to a letter,
 * scrolls the content to that header and flashes the letter. Scrolling the content keeps a pinned
 * label on the current group and pushes it up as the next header arrives.
 */
package com.welranex.widget.retrialview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.widget.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RetrialView extends FrameLayout {
    protected RecyclerView rvRetrial;
    protected RecyclerView rvContent;
    protected TextView tvCurrentRetrial;
    protected TextView tvFixTopLabel;
    /**
     * Holds one label per group in display order; it backs the index strip and has the same values
     * as the Character entries in data.
     */
    protected List<Character> characters = new ArrayList<>();
    /**
     * Mixed list in which each Character header is followed by its group's strings; ContentAdapter
     * holds this same list object, so it is changed in place.
     */
    protected List<Object> data = new ArrayList<>();
    /**
     * Starts at -1, which no char equals, so the first touch always gives haptic feedback.
     */
    private int lastRetrieval = -1;
    public RetrialView(Context context) {
        this(context, null);
    }

    public RetrialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RetrialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ui_component_layout_retrial_view, this);
        initViews();
    }

    /**
     * Views are looked up once in initViews, which the constructor runs, so both code and XML
     * creation are covered.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // The guard makes this run only once, even though both the constructor and onFinishInflate
        // call it.
        if (rvRetrial != null) {
            return;
        }
        this.rvRetrial = findViewById(R.id.rv_retrial);
        this.rvContent = findViewById(R.id.rv_content);
        this.tvFixTopLabel = findViewById(R.id.text);
        this.tvCurrentRetrial = findViewById(R.id.tv_current_retrial);
        RecyclerViewHelper.quickInitRecyclerView(rvRetrial, RecyclerView.VERTICAL, R.layout.ui_component_item_retrial_key, new RecyclerViewHelper.ListCounter(characters), 2.0F, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                TextView textView = holder.findView(R.id.text);
                textView.setText(characters.get(position).toString());
            }
        });
        this.rvRetrial.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Only press and drag select a letter; returning false lets the
                        // RecyclerView handle the event as well.
                        retrial(event.getY());
                        break;
                }
                return false;
            }
        });
        this.rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        this.rvContent.setAdapter(new ContentAdapter(getContext(), data));
        this.rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rvContent.getLayoutManager();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // No item is fully visible, for example in an empty list, so there is nothing to
                // align.
                if (firstCompletelyVisibleItemPosition < 0) {
                    return;
                }
                Object obj = data.get(firstCompletelyVisibleItemPosition);
                View firstView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                // The pinned label's parent is scrolled rather than the label itself, so the whole
                // bar moves.
                View layout = (View) tvFixTopLabel.getParent();
                if (obj instanceof String) {
                    layout.scrollTo(0, 0);
                } else {
                    // Here the first fully visible row is a header, and within one header height
                    // of the top it pushes the bar up. For example, height 40 and top 10 give
                    // scrollTo(0, 30); at top 0 the bar is fully moved off while the real header
                    // takes its place.
                    if (firstView.getTop() <= firstView.getHeight()) {
                        layout.scrollTo(0, firstView.getHeight() - firstView.getTop());
                    } else {
                        layout.scrollTo(0, 0);
                    }
                }

                // The text comes from the first visible row, even a partly visible one: a string
                // shows its group letter, and a header shows itself.
                obj = data.get(layoutManager.findFirstVisibleItemPosition());
                if (obj instanceof String) {
                    tvFixTopLabel.setText("" + getFirstUpLetter((String) obj));
                } else {
                    char label = (char) obj;
                    tvFixTopLabel.setText("" + label);
                }

            }
        });
    }

    /**
     * Sorts the caller's list in place, then rebuilds both lists. For example, bob, Amy, 7up, ann
     * give data A, Amy, ann, B, bob, #, 7up and characters A, B, #.
     */
    public void setData(List<String> items) {
        this.data.clear();
        this.characters.clear();
        sort(items);
        int lastCharacters = -1;
        for (String item : items) {
            if (isFirstEnglishLetterChar(item)) {
                // A header is added only when the first letter changes, which relies on the sort
                // keeping each letter's strings together.
                if (lastCharacters != item.toUpperCase().charAt(0)) {
                    char label = getFirstUpLetter(item);
                    this.data.add(label);
                    this.characters.add(label);
                }
                lastCharacters = item.toUpperCase().charAt(0);
            } else {
                // The sort puts every non-letter string after the letter ones, so only one '#'
                // header is added.
                if (lastCharacters != '#') {
                    this.data.add('#');
                    this.characters.add('#');
                }
                lastCharacters = '#';
            }
            this.data.add(item);
        }
        // Both adapters read the lists just rebuilt, so both are notified; the pinned label is
        // shown only when the strip has an adapter.
        RecyclerView.Adapter adapter = rvContent.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = rvRetrial.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            tvFixTopLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * y comes from the strip's own touch listener, so it is compared with the strip children's
     * tops and bottoms; a y between or outside rows selects nothing.
     */
    private void retrial(float y) {
        boolean target = false;
        char label = 0;
        for (int i = 0; i < rvRetrial.getChildCount(); i++) {
            View child = rvRetrial.getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                int adapterPosition = rvRetrial.getChildViewHolder(child).getAdapterPosition();
                label = characters.get(adapterPosition);
                target = true;
                break;
            }
        }
        if (target == false) {
            return;
        }
        this.tvCurrentRetrial.setText("" + label);
        this.tvCurrentRetrial.setVisibility(View.VISIBLE);
        hidden(tvCurrentRetrial);
        // Finds the first header equal to the letter and scrolls it to the very top of the content
        // list.
        for (int position = 0; position < data.size(); position++) {
            Object obj = data.get(position);
            if (obj instanceof Character) {
                if (label == (char) obj) {
                    ((LinearLayoutManager) rvContent.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    break;
                }
            }
        }
        // Feedback plays only when the letter changes, so dragging within one letter stays quiet;
        // the flag makes it play even when the system setting turns haptics off.
        if (label != lastRetrieval) {
            lastRetrieval = label;
            tvCurrentRetrial.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

    }

    /**
     * Fades the view from opaque to transparent over 1000 ms, keeping the end state, and marks it
     * INVISIBLE.
     */
    public void hidden(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatCount(0);
        view.startAnimation(alphaAnimation);
        view.setVisibility(View.INVISIBLE);
    }

    private void sort(List<String> items) {
        // Strings starting with a letter come before all others. Within the same class, characters
        // are compared after uppercasing, one index at a time; when one string is a prefix of the
        // other, the shorter comes first, so ann sorts before Anna.
        Collections.sort(items, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int length1 = o1.length();
                int length2 = o2.length();
                int min = Math.min(length1, length2);
                if (isFirstEnglishLetterChar(o1) && isFirstEnglishLetterChar(o2)) {
                    for (int i = 0; i < min; i++) {
                        if (o1.toUpperCase().charAt(i) < o2.toUpperCase().charAt(i)) {
                            return -1;
                        } else if (o1.toUpperCase().charAt(i) > o2.toUpperCase().charAt(i)) {
                            return 1;
                        }

                    }
                } else if (isFirstEnglishLetterChar(o1) && !isFirstEnglishLetterChar(o2)) {
                    return -1;
                } else if (!isFirstEnglishLetterChar(o1) && isFirstEnglishLetterChar(o2)) {
                    return 1;
                } else {
                    for (int i = 0; i < min; i++) {
                        if (o1.toUpperCase().charAt(i) < o2.toUpperCase().charAt(i)) {
                            return -1;
                        } else if (o1.toUpperCase().charAt(i) > o2.toUpperCase().charAt(i)) {
                            return 1;
                        }
                    }
                }

                if (length1 == length2) {
                    return 0;
                } else if (length1 < length2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Returns true only when the uppercased first char is A to Z; null and empty strings count as
     * non-letters.
     */
    private boolean isFirstEnglishLetterChar(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        char label = text.toUpperCase().charAt(0);
        if (label >= 'A' && label <= 'Z') {
            return true;
        }
        return false;
    }

    private char getFirstUpLetter(String text) {
        if (isFirstEnglishLetterChar(text)) {
            return text.toUpperCase().charAt(0);
        } else {
            return '#';
        }
    }

    /**
     * The view type follows the element's class: String rows are CONTENT_TYPE, and everything
     * else, that is the Character headers, is LABEL_TYPE.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected List<Object> list;
        protected Context context;
        protected static final int LABEL_TYPE = 0;
        protected static final int CONTENT_TYPE = 1;

        public ContentAdapter(Context context, List<Object> data) {
            this.context = context;
            list = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == CONTENT_TYPE) {
                View item = LayoutInflater.from(context).inflate(R.layout.ui_component_item_retrial_content, parent, false);
                return new ContentAdapter.ContentViewHolder(item);
            } else {
                View item = LayoutInflater.from(context).inflate(R.layout.ui_component_item_retrial_label, parent, false);
                return new ContentAdapter.LabelViewHolder(item);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The casts depend on the holder type matching the element's class, which
            // getItemViewType ensures for the same list.
            Object obj = list.get(position);
            if (holder instanceof ContentAdapter.LabelViewHolder) {
                RetrialView.ContentAdapter.LabelViewHolder label = (RetrialView.ContentAdapter.LabelViewHolder) holder;
                char character = (char) obj;
                label.text.setText("" + character);
            } else {
                RetrialView.ContentAdapter.ContentViewHolder content = (RetrialView.ContentAdapter.ContentViewHolder) holder;
                String text = (String) obj;
                content.text.setText(text);
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (list.get(position) instanceof String) {
                return CONTENT_TYPE;
            }
            return LABEL_TYPE;
        }


        private static class LabelViewHolder extends RecyclerView.ViewHolder {
            private TextView text;

            public LabelViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
            }
        }

        private static class ContentViewHolder extends RecyclerView.ViewHolder {
            private TextView text;

            public ContentViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
            }
        }

    }
}
