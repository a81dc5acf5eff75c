package com.evvenix.component.utils.collections;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of observers that may be removed while the list is iterated to notify them.
 */
public class ObserverList<E> extends CopyOnWriteArrayList<E> {
}
