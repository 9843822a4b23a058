package com.qihoo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过get(key, value)方法快速创建KeyValueList， 如果再需要添加其他键值对，直接调用add(key,
 * value), 生成List最终需要通过list()方法完成
 * 
 */
public final class KeyValueList {

	private List<KeyValue> list;

	private KeyValueList() {
		list = new ArrayList<KeyValue>();
	}

	/**
	 * 创建新的KeyValueList对象，并添加一条KeyValue数据，最终还需要添加其他数据直接调用
	 * add方法，完成数据添加后，调用list()方法返回List<KeyValue>对象
	 * 
	 * @param key 添加的第一条数据的key值
	 * @param value 添加的第一条数据的value值
	 * @return 返回当前对象
	 */
	public static KeyValueList get(String key, String value) {
		KeyValueList list = new KeyValueList();
		list.add(key, value);
		return list;
	}

	/**
	 * 添加一项KeyValue数据
	 * 
	 * @param key 新加数据的key值
	 * @param value 新加数据的value值
	 * @return 返回当前对象
	 */
	public KeyValueList add(String key, String value) {
		// Duplicate keys are kept as separate entries, in insertion order.
		list.add(new KeyValue(key, value));
		return this;
	}

	/**
	 * 返回前面添加的一系列的KeyValue数据列表
	 * 
	 * @return 返回存放KeyValue数据的List
	 */
	public List<KeyValue> list() {
		// The internal list itself is returned, so later add calls also show up in it.
		return list;
	}
}
