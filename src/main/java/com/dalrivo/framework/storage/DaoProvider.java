/*
 * Gives a Repository for an entity class; DatabaseHelper implements it over OrmLite.
 */
package com.dalrivo.framework.storage;

public interface DaoProvider {

    <T> Repository<T> getRepository(Class<T> cls);
}
