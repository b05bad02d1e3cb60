/*
 * A Callable marking work that Repository.runInTransaction runs inside one transaction.
 */
package com.dalrivo.framework.storage;

import java.util.concurrent.Callable;

public interface TransactionTask<T> extends Callable<T> {

}
