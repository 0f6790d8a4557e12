/*
 * Wraps a LinkedList as a stack, pushing and popping at the head; pop and peek return null on an
 * empty stack instead of throwing, so a stored null can't be told apart from empty without
 * isEmpty.
 */
package com.alritro.meap.core.common;

import java.util.LinkedList;

/**
 * 后进先出的栈，栈顶在链表头部
 */
public class Stack<T> {

	private final LinkedList<T> list = new LinkedList<T>();

	public void push(T item) {
		list.addFirst(item);
	}

	/**
	 * 取出栈顶元素，栈空时返回null
	 */
	public T pop() {
		return list.isEmpty() ? null : list.removeFirst();
	}

	/**
	 * 查看栈顶元素，栈空时返回null
	 */
	public T peek() {
		return list.isEmpty() ? null : list.getFirst();
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}
}
