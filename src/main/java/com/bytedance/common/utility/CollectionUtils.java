/*
 * Reports whether a list is null or has no elements, treating both cases as empty.
 */
package com.bytedance.common.utility;

import java.util.List;

public final class CollectionUtils {
  public static <T> boolean isEmpty(List<T> list) {
    boolean empty;
    if (list != null && list.size() != 0)
      empty = false;
    else
      empty = true;
    return empty;
  }
}
