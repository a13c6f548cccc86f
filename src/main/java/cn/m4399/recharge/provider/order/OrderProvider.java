/*
 * Keeps order records in a one-table SQLite database, reached through a single instance tied to
 * the application context from RechargeSettings. save inserts or replaces by order id, updateState
 * and remove act on one row by id, and queryOrders rebuilds the records for one status. Status is
 * stored as the OrderStatus ordinal.
 */
package cn.m4399.recharge.provider.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.InquiryOrder;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.OrderStatus;

/**
 * 本地订单记录(SQLite)；状态 0 处理中，1 成功，2 失败
 */
public class OrderProvider extends SQLiteOpenHelper {
    private static OrderProvider instance;

    private final Context context;

    private OrderProvider(Context context) {
        super(context, "m4399_rec_orders.db", null, 1);
        this.context = context;
    }

    public static synchronized OrderProvider getInstance() {
        Context context = RechargeSettings.getSettings().getAppContext();
        // A new helper is made when the context held by RechargeSettings is a different object
        // from the one this instance was built with.
        if (instance == null || instance.context != context) {
            instance = new OrderProvider(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (order_id TEXT PRIMARY KEY, channel INTEGER,"
                + " money TEXT, subject TEXT, uid TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(OrderRecord record) {
        ContentValues values = new ContentValues();
        values.put("order_id", record.getOrderId());
        values.put("channel", record.getChannelId());
        values.put("money", record.getMoney());
        values.put("subject", record.getSubject());
        // The uid column takes getSignKey, which returns the ordering user's id.
        values.put("uid", record.getSignKey());
        values.put("state", record.getStatus().ordinal());
        // Saving an order id that already exists replaces the whole row instead of failing.
        getWritableDatabase().insertWithOnConflict("orders", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String orderId) {
        getWritableDatabase().delete("orders", "order_id = ?", new String[] { orderId });
    }

    /**
     * The state is written as the raw number given, so callers must pass the ordinal values.
     */
    public void updateState(String orderId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        getWritableDatabase().update("orders", values, "order_id = ?", new String[] { orderId });
    }

    public InquiryOrder[] queryOrders(OrderStatus status) {
        Cursor cursor = getReadableDatabase().query("orders", null, "state = ?",
                new String[] { String.valueOf(status.ordinal()) }, null, null, null);
        InquiryOrder[] orders = new InquiryOrder[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            // Columns are read by position in table order (0 order_id, 1 channel, 2 money, 3
            // subject, 4 uid), so a change to the table's column order breaks this. Every record
            // gets the queried status, and no match gives an empty array.
            orders[i] = new OrderRecord(cursor.getInt(1), cursor.getString(0), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), status);
        }
        cursor.close();
        return orders;
    }
}
