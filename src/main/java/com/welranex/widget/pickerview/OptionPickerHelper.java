/*
 * Binds picker options to a TextView and carries option lists across a Parcel. Options keeps Item
 * key-value pairs in insertion order. A picker position, an index in getStringList and a
 * findItemByPosition lookup therefore all refer to the same entry. The bind helpers put the
 * matching key in the view's text and the value in its tag. When the options are null or nothing
 * matches, they blank both.
 */
package com.welranex.widget.pickerview;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些常用的TextView处理方法
 */
public class OptionPickerHelper {

	/**
	 * 绑定到textView
	 * @param position 选择的Option Position
	 */
	public static void bindOption2TextViewByPosition(Options options, int position, TextView textView){
		// Null options blank both the text and the tag, so the view never keeps an earlier choice.
		if(options == null ){
			textView.setText("");
			textView.setTag(null);
			return ;
		}
		Item item = options.findItemByPosition(position);
		if(item == null) {
			textView.setText("");
			textView.setTag(null);
			return;
		}
		textView.setText(item.key());
		textView.setTag(item.value());
	}

	/**
	 * 绑定到textView
	 * @param value 选择的值
	 */
	public static void bindOption2TextViewByValue(Options options, Object value, TextView textView){
		if(options == null ){
			textView.setText("");
			textView.setTag(null);
			return ;
		}
		// find compares with equals, so the value must match the stored value's type. After a
		// Parcel round trip, only Integer and String values exist.
		String key = options.find(value);
		if(key == null) {
			textView.setText("");
			textView.setTag(null);
			return ;
		}
		textView.setText(key);
		// The tag gets the value passed in, not the stored one; the two are equal by equals.
		textView.setTag(value);
	}

	/**
	 *
	 * 包含一条数据的类
	 */
	public static class Item implements Parcelable {

		private Object itemValue;

		private String itemKey;

		public Item(String key, Object value) {
			itemKey = key;
			itemValue = value;
		}

		public Object value() {
			return itemValue;
		}

		public String key() {
			return itemKey;
		}



		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// A marker int comes first. An Integer value is then written as an int and anything else
			// as its toString text, always followed by the key.
			if(itemValue instanceof Integer) {
				dest.writeInt(1);
				dest.writeInt((Integer) itemValue);
			}
			else {
				dest.writeInt(0);
				dest.writeString(itemValue.toString());
			}
			dest.writeString(itemKey);
		}

		/**
		 * Reads the fields in the order writeToParcel writes them. A non-Integer value comes back
		 * as its String text, e.g. a Long 5 returns as "5".
		 */
		protected Item(Parcel in) {
			if(in.readInt() == 1) {
				itemValue = in.readInt();
			}
			else {
				itemValue = in.readString();
			}
			itemKey = in.readString();
		}

		public static final Creator<Item> CREATOR = new Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel source) {
				return new Item(source);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
	}

	/**
	 * 一个选项的数据类
	 */
	public static class Options implements Parcelable {
		private List<Item> items = new ArrayList<>();

		public Options() {
		}

		public void put(String key, Object value) {
			items.add(new Item(key, value));
		}

		/**
		 * 根据值查找Key
		 */
		public String find(Object value){
			// A linear scan that returns the first match, so with duplicate values the earliest
			// key wins.
			for (Item item : items) {
				if(item.value().equals(value)) {
					return item.key();
				}
			}
			return null;
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeList writes each Item through its own writeToParcel and keeps the list order.
			dest.writeList(items);
		}

		protected Options(Parcel in) {
			items = new ArrayList<>();
			// Item's class loader lets readList find Item.CREATOR when it rebuilds the entries.
			in.readList(items, Item.class.getClassLoader());
		}

		public Item findItemByPosition(int position) {
			// A negative position or one at or past the end returns null.
			if(position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		public List<String> getStringList(){
			List<String> strings = new ArrayList<>(items.size());
			for (Item item : items) {
				strings.add(item.key());
			}
			return strings;
		}



		public static final Creator<Options> CREATOR = new Creator<Options>() {
			@Override
			public Options createFromParcel(Parcel source) {
				return new Options(source);
			}

			@Override
			public Options[] newArray(int size) {
				return new Options[size];
			}
		};
	}
}
