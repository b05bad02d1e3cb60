/*
 * Storage operations over one entity type with string ids; OrmRepository logs failures instead of
 * throwing them.
 */
package com.dalrivo.framework.storage;

import java.util.List;
import java.util.Map;

public interface Repository<T> {

    int create(T... items);

    <V> V runInTransaction(TransactionTask<V> task);

    List<T> queryAll();

    List<T> queryByFields(Map<String, Object> map);

    boolean exists(String id);

    int delete(T... items);

    T findById(String id);

    int update(T... items);

    int createOrUpdate(T... items);
}
