/*
 * Collects time-picker settings into one PickerOptions through chained setters; each setter writes
 * a field and returns the builder. build passes that PickerOptions to a new
 * WelranexTimePickerView, and repeated build calls all receive the same object. Setters store
 * values as given, without checks. A later call to the same setter, or to another setter that
 * writes the same field, replaces the earlier value.
 */
package com.welranex.widget.pickerview.welranex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.welranex.widget.pickerview.configure.PickerOptions;
import com.welranex.widget.pickerview.listener.CustomListener;
import com.welranex.widget.pickerview.listener.OnOptionsSelectChangeListener;
import com.welranex.widget.wheel.view.WheelView;

/**
 * 自定义控件构建器
 */
public class WelranexTimePickerBuilder {
	private PickerOptions mPickerOptions;

	public WelranexTimePickerBuilder(Context context) {
		// The Context is kept in the options for the view that build creates.
		mPickerOptions = new PickerOptions(3);
		mPickerOptions.context = context;
	}

	/**
	 * 设置确定按钮文字
	 */
	public WelranexTimePickerBuilder setSubmitText(String textContentConfirm) {
		this.mPickerOptions.textContentConfirm = textContentConfirm;
		return this;
	}

	/**
	 * 设置取消按钮文字
	 */
	public WelranexTimePickerBuilder setCancelText(String textContentCancel) {
		this.mPickerOptions.textContentCancel = textContentCancel;
		return this;
	}

	/**
	 * 设置标题栏文字
	 */
	public WelranexTimePickerBuilder setTitleText(String textContentTitle) {
		this.mPickerOptions.textContentTitle = textContentTitle;
		return this;
	}

	/**
	 * 设置是否使用对话框
	 */
	public WelranexTimePickerBuilder isDialog(boolean isDialog) {
		this.mPickerOptions.isDialog = isDialog;
		return this;
	}

	/**
	 * 设置点击取消的监听器
	 */
	public WelranexTimePickerBuilder addOnCancelClickListener(View.OnClickListener cancelListener) {
		// Only one cancel listener is kept; a second call replaces the first rather than adding to
		// it.
		this.mPickerOptions.cancelListener = cancelListener;
		return this;
	}

	/**
	 * 设置确定按钮颜色
	 */
	public WelranexTimePickerBuilder setSubmitColor(int textColorConfirm) {
		this.mPickerOptions.textColorConfirm = textColorConfirm;
		return this;
	}

	/**
	 * 设置取消按钮颜色
	 */
	public WelranexTimePickerBuilder setCancelColor(int textColorCancel) {
		this.mPickerOptions.textColorCancel = textColorCancel;
		return this;
	}

	/**
	 * 设置外侧颜色
	 */
	@Deprecated
	public WelranexTimePickerBuilder setBackgroundId(int outSideColor){
		// Writes the same outSideColor field as setOutSideColor, so whichever runs last wins.
		this.mPickerOptions.outSideColor = outSideColor;
		return this;
	}


	/**
	 * 设置外侧颜色
	 */
	public WelranexTimePickerBuilder setOutSideColor(int outSideColor) {
		this.mPickerOptions.outSideColor = outSideColor;
		return this;
	}

	/**
	 * 设置承载器的ViewGroup
	 */
	public WelranexTimePickerBuilder setDecorView(ViewGroup decorView) {
		this.mPickerOptions.decorView = decorView;
		return this;
	}

	/**
	 * 设置自定义布局
	 * @param layoutRes 自定义布局xml
	 * @param listener View逻辑处理器
	 */
	public WelranexTimePickerBuilder setLayoutRes(int layoutRes, CustomListener listener) {
		// The layout and its listener are set together, so the stored listener always belongs to
		// the layout passed with it.
		this.mPickerOptions.layoutRes = layoutRes;
		this.mPickerOptions.customListener = listener;
		return this;
	}


	/**
	 * 设置滑轮背景色
	 */
	public WelranexTimePickerBuilder setBgColor(int bgColorWheel) {
		this.mPickerOptions.bgColorWheel = bgColorWheel;
		return this;
	}

	/**
	 *设置标题栏背景颜色
	 */
	public WelranexTimePickerBuilder setTitleBgColor(int bgColorTitle) {
		this.mPickerOptions.bgColorTitle = bgColorTitle;
		return this;
	}

	/**
	 * 设置标题栏文字颜色
	 */
	public WelranexTimePickerBuilder setTitleColor(int textColorTitle) {
		this.mPickerOptions.textColorTitle = textColorTitle;
		return this;
	}

	/**
	 * 设置确定取消按钮大小
	 */
	public WelranexTimePickerBuilder setSubCalSize(int textSizeSubmitCancel) {
		this.mPickerOptions.textSizeSubmitCancel = textSizeSubmitCancel;
		return this;
	}

	/**
	 * 设置标题字体大小
	 */
	public WelranexTimePickerBuilder setTitleSize(int textSizeTitle) {
		this.mPickerOptions.textSizeTitle = textSizeTitle;
		return this;
	}

	/**
	 * 设置条目字体大小
	 */
	public WelranexTimePickerBuilder setContentTextSize(int textSizeContent) {
		this.mPickerOptions.textSizeContent = textSizeContent;
		return this;
	}


	/**
     * 设置外部可点击
     * @param cancelable true 可点击; false 不可点击
	 */
	public WelranexTimePickerBuilder setOutSideCancelable(boolean cancelable) {
		this.mPickerOptions.cancelable = cancelable;
		return this;
	}

	/**
	 * 设置单位的标签
	 * 例如:  年月日 小时分钟秒的单位
	 */
	public WelranexTimePickerBuilder setLabels(String label1, String label2, String label3) {
		// Replaces all three labels in one call; passing null for one stores null rather than
		// keeping its old label.
		this.mPickerOptions.label1 = label1;
		this.mPickerOptions.label2 = label2;
		this.mPickerOptions.label3 = label3;
		return this;
	}

	/**
	 * 设置项的内部间距
	 * 数值越大 间距越大
	 * @link PickerOptions#lineSpacingMultiplier
	 */
	public WelranexTimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
		this.mPickerOptions.lineSpacingMultiplier = lineSpacingMultiplier;
		return this;
	}

	/**
	 * 设置分割线颜色
	 */
	public WelranexTimePickerBuilder setDividerColor(int dividerColor) {
		this.mPickerOptions.dividerColor = dividerColor;
		return this;
	}

	/**
	 * 设置分割显示模式
	 */
	public WelranexTimePickerBuilder setDividerType(WheelView.DividerType dividerType) {
		this.mPickerOptions.dividerType = dividerType;
		return this;
	}

	/**
	 * 设置滑轮中心结果颜色
	 */
	public WelranexTimePickerBuilder setTextColorCenter(int textColorCenter) {
		this.mPickerOptions.textColorCenter = textColorCenter;
		return this;
	}

	/**
	 * 设置滑轮外部结果颜色
	 */
	public WelranexTimePickerBuilder setTextColorOut(int textColorOut) {
		this.mPickerOptions.textColorOut = textColorOut;
		return this;
	}


	/**
	 * 设置文字字体
	 */
	public WelranexTimePickerBuilder setTypeface(Typeface font) {
		this.mPickerOptions.font = font;
		return this;
	}


	/**
	 * 设置循环
	 */
	public WelranexTimePickerBuilder setCyclic(boolean cyclic1,boolean cyclic2,boolean cyclic3) {
		// Each call sets all three cyclic flags at once.
		mPickerOptions.cyclic1 = cyclic1;
		mPickerOptions.cyclic2 = cyclic2;
		mPickerOptions.cyclic3 = cyclic3;
		return this;
	}


	/**
     * 设置默认选择 位置 options
	 */
	public WelranexTimePickerBuilder setSelectOptions(int option1) {
		// Only option1 changes; option2 to option4 keep whatever was set before.
		this.mPickerOptions.option1 = option1;
		return this;
    }

	/**
	 * Each overload sets options in order from option1 and leaves the higher ones untouched; only
	 * the four-argument form writes option4.
	 */
	public WelranexTimePickerBuilder setSelectOptions(int option1, int option2) {
		this.mPickerOptions.option1 = option1;
		this.mPickerOptions.option2 = option2;
		return this;
    }

    public WelranexTimePickerBuilder setSelectOptions(int option1, int option2, int option3) {
		this.mPickerOptions.option1 = option1;
		this.mPickerOptions.option2 = option2;
		this.mPickerOptions.option3 = option3;
		return this;
    }

	public WelranexTimePickerBuilder setSelectOptions(int option1, int option2, int option3, int option4) {
		this.mPickerOptions.option1 = option1;
		this.mPickerOptions.option2 = option2;
		this.mPickerOptions.option3 = option3;
		this.mPickerOptions.option4 = option4;
		return this;
	}

	/**
	 * 非居中显示的条目的文字x轴偏移量
	 */
	public WelranexTimePickerBuilder setTextXOffset(int x_offset_one, int x_offset_two, int x_offset_three) {
		// Offsets exist for three columns only; no setter here writes a fourth offset.
		this.mPickerOptions.x_offset_one = x_offset_one;
		this.mPickerOptions.x_offset_two = x_offset_two;
		this.mPickerOptions.x_offset_three = x_offset_three;

		return this;
	}


	/**
	 * 选项的单位是否居中
	 *
	 */
	public WelranexTimePickerBuilder isCenterLabel(boolean isCenterLabel) {
		this.mPickerOptions.isCenterLabel = isCenterLabel;
		return this;

	}


	/**
	 * 设置一共显示几个条目
     */
	public WelranexTimePickerBuilder setItemVisibleCount(int itemsVisibleCount){
		this.mPickerOptions.itemsVisibleCount = itemsVisibleCount;
		return this;
	}

	/**
	 * 是否启用中间条目的alpha渐变
     */
	public WelranexTimePickerBuilder isAlphaGradient(boolean isAlphaGradient){
		this.mPickerOptions.isAlphaGradient = isAlphaGradient;
		return this;
	}


	/**
	 * 如果数据超出界限 默认恢复最后的数据
     */
	public WelranexTimePickerBuilder isRestoreItem(boolean isRestoreItem){
		this.mPickerOptions.isRestoreItem = isRestoreItem;
		return this;
	}

	/**
	 * 设置滚动选择项改变的监听器
     */
	public WelranexTimePickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener optionsSelectChangeListener){
		// Stores the three-index listener; the four-index one goes through
		// setOptionsSelectChangeListener2, and each field is set independently.
		this.mPickerOptions.optionsSelectChangeListener = optionsSelectChangeListener;
		return this;
	}


	public WelranexTimePickerBuilder setOptionsSelectChangeListener2(OnWelranexOptionsSelectChangeListener optionsSelectChangeListener2){
		// Uses a separate field from the three-index listener, so both listeners can be set at
		// once.
		this.mPickerOptions.optionsSelectChangeListener2 = optionsSelectChangeListener2;
		return this;
	}


	/**
	 * 创建ShandaTimePickerView
	 */
	public <T> WelranexTimePickerView<T> build() {
		// T is inferred from the call site; each call builds a new view over this builder's
		// PickerOptions.
		return new WelranexTimePickerView<>(mPickerOptions);
	}
}
