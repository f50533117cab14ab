/*
 * Reads stored ad records and other DbEntity rows from the SQLite database that DbHelper provides.
 * load wraps each query in a QueryTask or LoadTask and runs it on a private ThreadPoolExecutor.
 * Results come back through DataListener, ListCallback or QueryCallback, while count queries the
 * database directly on the calling thread. For BaseAdUnit entities, parseAdUnits decodes each
 * row's byte column into an Ad. queryFirst turns the asynchronous load into a blocking call by
 * using a CountDownLatch with a two-second limit.
 */
package com.sigmob.sdk.base.store;

import android.database.Cursor;

import com.sigmob.sdk.base.common.logging.Logger;
import com.sigmob.sdk.base.common.utils.ObjectUtil;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.sigdsp.pb.Ad;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdStore {

    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    private static final AdStore instance = new AdStore();
    private final Object lock = new Object();
    private final ThreadPoolExecutor executor;

    private AdStore() {

        // With zero core threads, the executor starts one worker when none exists and queues
        // further tasks up to 10. Only when that queue is full does it add more threads. Idle
        // threads end after one minute, so the pool drops to zero when quiet.
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
        executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                1, TimeUnit.MINUTES,
                workQueue);
    }

    public synchronized static AdStore getInstance() {
        return instance;
    }

    /**
     * Each row map supplies create_time, request_id and an encoded byte array. A row without
     * bytes, or one whose decode throws, is skipped with a log line, so the result can be shorter
     * than the input or empty.
     */
    private List<BaseAdUnit> parseAdUnits(final List<Map> objs) {

        Logger.debug(objs.toString());

        List<BaseAdUnit> units = new ArrayList<BaseAdUnit>();
        for (Map obj : objs) {
            try {
                Long create_time = (Long) obj.get("create_time");
                String request_id = (String) obj.get("request_id");
                byte[] bytes = (byte[]) obj.get("");
                if (bytes != null) {
                    Ad ad = Ad.ADAPTER.decode(bytes);
                    if (ad != null) {
                        BaseAdUnit adUnit = BaseAdUnit.adUnit(ad, request_id);
                        // The create time is applied only when the row has one.
                        if (create_time != null) {
                            adUnit.setCreate_time(create_time);
                        }
                        units.add(adUnit);
                    }
                }


            } catch (Throwable throwable) {
                Logger.error(throwable.getMessage());
            }
        }
        return units;
    }

    private void submitQuery(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit, DataListener listener) {
        QueryTask task = new QueryTask(this, tableName, projection, selection,
                selectionArgs, groupBy, having, sortOrder, limit,
                listener);
        executor.submit(task);
    }

    public int count(String tableName) {
        return count(tableName, null);
    }

    /**
     * where is passed as a raw selection with no arguments, and null counts every row. Any error
     * returns 0, so 0 can also mean the query failed. The cursor is always closed in finally.
     */
    public int count(String tableName, String where) {
        int ret = 0;
        Cursor cursor = null;
        try {
            cursor = DbHelper.getInstance().getReadableDatabase().query(tableName, null, where, null, null, null, null, null);
            ret = cursor.getCount();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Blocks the caller for up to 2000 ms. A timeout, an empty result, an error callback or any
     * exception all give null; otherwise the first element of the list is returned.
     */
    public Object queryFirst(Class<? extends DbEntity> clz, String selection, String[] selectionArgs, String sortOrder) {

        try {
            final HashSet<Object> result = new HashSet<Object>(1);

            final CountDownLatch latch = new CountDownLatch(1);

            load(clz, selection, selectionArgs, sortOrder, "", new ListCallback() {
                @Override
                public void onSuccess(List list) {
                    if (list != null && !list.isEmpty()) {
                        result.add(list.get(0));
                    }
                    latch.countDown();
                }

                @Override
                public void onError(Error error) {
                    latch.countDown();
                }
            });

            // The boolean from await is ignored; after a timeout the set is read as it stands.
            latch.await(2000, TimeUnit.MILLISECONDS);
            if (!result.isEmpty()) {
                return result.iterator().next();
            }
        } catch (Throwable throwable) {
            Logger.error(throwable.getMessage());
        }
        return null;
    }

    /**
     * Loads every row of the entity's table, with no filter, order or limit.
     */
    public void load(Class<? extends DbEntity> clz, ListCallback queryListener) {
        load(clz, null, null, null, null, queryListener);
    }

    /**
     * Exceptions from instantiation or the table-name check are only printed here, and the
     * QueryCallback is not told.
     */
    public void load(Class<? extends DbEntity> clz, String where, QueryCallback queryListener) {
        try {
            DbEntity pbOld = clz.newInstance();
            ObjectUtil.check((Object) pbOld.tableName());
            LoadTask loadTask = new LoadTask(this, pbOld.tableName(), where, queryListener);
            executor.submit(loadTask);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void load(final Class<? extends DbEntity> clz, String selection, String[] selectionArgs, String sortOrder, String limit, final ListCallback queryListener) {
        try {

            // clz needs an accessible no-argument constructor; the instance is used only for its
            // table name and type test.
            final DbEntity pbOld = clz.newInstance();
            ObjectUtil.check((Object) pbOld.tableName());

            submitQuery(pbOld.tableName(), null, selection, selectionArgs, null, null, sortOrder, limit,
                    new DataListener() {

                        @Override
                        public void onSuccess(List<Map> objs) {
                            // No rows gives onSuccess(null), not an empty list.
                            if (objs == null || objs.isEmpty()) {
                                if (queryListener != null) {
                                    queryListener.onSuccess((List) null);
                                }
                            } else {
                                // Only BaseAdUnit rows can be parsed; any other entity type is
                                // reported through onError.
                                if (pbOld instanceof BaseAdUnit) {
                                    try {
                                        List ads = parseAdUnits(objs);
                                        if (queryListener != null) {
                                            queryListener.onSuccess(ads);
                                        }
                                    } catch (Throwable e) {
                                        if (queryListener != null) {
                                            queryListener.onError(new Error(e.getMessage()));
                                        }
                                    }
                                } else {
                                    if (queryListener != null) {
                                        queryListener.onError(new Error("no support class parse"));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Error error) {
                            if (queryListener != null) {
                                queryListener.onError(error);
                            }
                        }
                    });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Setup failures, such as instantiation or a missing table name, are reported through
            // onError.
            if (queryListener != null) {
                queryListener.onError(new Error(throwable.getMessage()));
            }
        }
    }

}
