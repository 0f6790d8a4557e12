/*
 * A Collection that restates the queue-style insert, remove and inspect methods and adds no
 * behavior of its own.
 */
package com.alritro.meap.core.common;

import java.util.Collection;

public interface NSMeapQueue<E> extends Collection<E> {
	public boolean add(E e);
	public boolean offer(E e);
	public E remove();
	public E poll();
	public E element();
	public E peek();
}
