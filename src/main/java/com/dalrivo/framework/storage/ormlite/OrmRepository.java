/*
 * Repository over an OrmLite Dao keyed by String that never throws SQLException. Every failure is
 * logged and turned into a neutral result: 0, false, null or an empty list. create, update and
 * createOrUpdate go item by item, so a failing item is skipped, the rest still run, and the count
 * covers only those that succeeded. delete sends all items in one call.
 */
package com.dalrivo.framework.storage.ormlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.storage.TransactionTask;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrmRepository<T> implements Repository<T> {

    private final Dao<T, String> dao;
    private final Logger log = LoggerFactory.getLogger(OrmRepository.class);

    public OrmRepository(Dao<T, String> dao) {
        this.dao = dao;
    }

    @Override
    public int create(T... items) {
        int result = 0;
        for (T t : items) {
            try {
                // Adds the Dao's changed-row count per item: three creates with one failure give
                // 2.
                result += this.dao.create(t);
            } catch (SQLException e) {
                this.log.error(e);
            }
        }
        return result;
    }

    @Override
    public <V> V runInTransaction(TransactionTask<V> task) {
        V result = null;
        try {
            // The task is committed if it returns and rolled back if it throws; any failure ends
            // as null, which looks the same as a task that returns null.
            result = TransactionManager.callInTransaction(this.dao.getConnectionSource(), task);
        } catch (SQLException e) {
            this.log.error(e);
        }
        return result;
    }

    @Override
    public List<T> queryAll() {
        try {
            List<T> result = this.dao.queryForAll();
            // Null from the Dao becomes an empty list, so callers can iterate without a null
            // check.
            if (result == null) {
                return Collections.emptyList();
            }
            return result;
        } catch (SQLException e) {
            this.log.error(e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<T> queryByFields(Map<String, Object> map) {
        try {
            List<T> result = this.dao.queryForFieldValues(map);
            if (result == null) {
                return Collections.emptyList();
            }
            return result;
        } catch (SQLException e) {
            this.log.error(e);
            return Collections.emptyList();
        }
    }

    @Override
    public boolean exists(String id) {
        try {
            return this.dao.idExists(id);
        } catch (SQLException e) {
            this.log.error(e);
            return false;
        }
    }

    @Override
    public int delete(T... items) {
        try {
            // A SQLException gives 0 for the whole batch.
            return this.dao.delete(Arrays.asList(items));
        } catch (SQLException e) {
            this.log.error(e);
            return 0;
        }
    }

    @Override
    public T findById(String id) {
        try {
            // Null both when no row has the id and when the query fails.
            return this.dao.queryForId(id);
        } catch (SQLException e) {
            this.log.error(e);
            return null;
        }
    }

    @Override
    public int update(T... items) {
        int result = 0;
        for (T t : items) {
            try {
                result += this.dao.update(t);
            } catch (SQLException e) {
                this.log.error(e);
            }
        }
        return result;
    }

    @Override
    public int createOrUpdate(T... items) {
        int result = 0;
        for (T t : items) {
            try {
                // getNumLinesChanged counts the rows touched by whichever of create or update the
                // Dao chose.
                result += this.dao.createOrUpdate(t).getNumLinesChanged();
            } catch (SQLException e) {
                this.log.error(e);
            }
        }
        return result;
    }
}
