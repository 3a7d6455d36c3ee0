/*
 * Keeps a per-thread stack of transactions, each opened through the Spring transaction manager
 * bean of a named data source, so one unit of work can span several databases. beginTrans pushes
 * an entry. commitTrans or rollbackTrans pops the entries and ends each one, newest first. Begin
 * and end must run on the same thread, because the stack lives in a ThreadLocal.
 */
package com.fennovik.koca.support.datasource.transmanage;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.support.datasource.DataSourceNameUtils;

import java.util.ArrayDeque;
import java.util.Deque;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 编程式事务管理：在当前线程按数据源开启事务，统一提交或回滚（后开先结束）
 */
public final class TransManager {

    /**
     * withInitial gives each thread its own empty deque on first use; push and pop both work on
     * its head, which makes the order last-in, first-out.
     */
    private static final ThreadLocal<Deque<Trans>> TRANS = ThreadLocal.withInitial(ArrayDeque::new);

    private TransManager() {
    }

    /**
     * 在指定数据源上开启事务，使用该数据源的事务管理器
     * @param dataSourceId 数据源id
     */
    public static void beginTrans(String dataSourceId) {
        // The bean name comes from DataSourceNameUtils for the id, so each source needs its own
        // registered manager.
        PlatformTransactionManager transactionManager = AppContext.getBean(
                DataSourceNameUtils.getTransManagerName(dataSourceId), PlatformTransactionManager.class);
        // The default definition uses PROPAGATION_REQUIRED, so a second begin on the same source
        // joins the first as an inner status instead of opening a new transaction.
        TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
        TRANS.get().push(new Trans(transactionManager, status));
    }

    /**
     * 提交当前线程所有已开启的事务
     */
    public static void commitTrans() {
        Deque<Trans> transDeque = TRANS.get();
        // Example: begin A, then begin B; commit ends B first, then A. If a commit throws, the
        // loop stops and the older entries stay on the stack.
        while (!transDeque.isEmpty()) {
            Trans trans = transDeque.pop();
            trans.transactionManager.commit(trans.status);
        }
    }

    /**
     * 回滚当前线程所有已开启的事务
     */
    public static void rollbackTrans() {
        Deque<Trans> transDeque = TRANS.get();
        while (!transDeque.isEmpty()) {
            Trans trans = transDeque.pop();
            trans.transactionManager.rollback(trans.status);
        }
    }

    /**
     * True between a begin and the matching commit or rollback on this thread.
     */
    public static boolean hasTrans() {
        return !TRANS.get().isEmpty();
    }

    private static final class Trans {
        private final PlatformTransactionManager transactionManager;
        private final TransactionStatus status;

        private Trans(PlatformTransactionManager transactionManager, TransactionStatus status) {
            this.transactionManager = transactionManager;
            this.status = status;
        }
    }
}
