/*
 * A RecyclerView that hides its overscroll effect and bottom fading edge, and that keeps its
 * height to at most 200dp. The constructor installs an edge-effect factory whose effects draw
 * nothing. getEdgeEffectFactory returns a new factory of the same kind on each call. onMeasure
 * caps the height spec before the normal RecyclerView measuring runs.
 */
package com.welranex.onlinemeeting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.ViewUtils;

public class FadingEdgeRecyclerView extends RecyclerView {
    public FadingEdgeRecyclerView(Context context) {
        this(context,null);
    }

    public FadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FadingEdgeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each effect overrides draw so that it paints nothing and returns false, which means
        // RecyclerView is never asked to keep redrawing an overscroll glow.
        setEdgeEffectFactory(new EdgeEffectFactory() {
                @Override
                protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                    return new EdgeEffect(FadingEdgeRecyclerView.this.getContext()) {
                        @Override
                        public boolean draw(Canvas canvas) {
                            return false;
                        }
                    };
                }
            });
    }

    /**
     * Callers get a fresh factory on every call, built like the one set in the constructor, not
     * the installed instance itself.
     */
    @Override
    public EdgeEffectFactory getEdgeEffectFactory() {
        return new EdgeEffectFactory(){
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                return new EdgeEffect(FadingEdgeRecyclerView.this.getContext()){
                    @Override
                    public boolean draw(Canvas canvas) {
                        return false;
                    }
                };
            }
        };
    }

    /**
     * A strength of zero means the bottom fading edge is not drawn, even when fading edges are
     * enabled.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only the size part of the spec is compared, whatever its mode. If dp200 comes to 400px,
        // a 600px spec becomes AT_MOST 400px, while a 300px spec passes through unchanged. A spec
        // with size 0 is also passed through unchanged.
        int specHeight = MeasureSpec.getSize(heightSpec);
        int dp200 = ViewUtils.dp2px(getContext(),200);
        if(specHeight > dp200){
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(dp200, MeasureSpec.AT_MOST));
        }else{
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
