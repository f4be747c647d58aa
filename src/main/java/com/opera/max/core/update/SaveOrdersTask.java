/*
 * A background task that writes a fixed list of pending orders to the "lpo" app file, replacing
 * its contents. The orders become a JSON array of objects. The text is encoded as UTF-8, then
 * encrypted when the owning PassStore has an encrypt cipher, then Base64 encoded, which is the
 * reverse of what PassStore.onReset reads. Errors are swallowed, and the task returns null.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64OutputStream;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.StreamUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class SaveOrdersTask extends AsyncTask {
    /**
     * Read only for its encrypt cipher.
     */
    final PassStore owner;
    /**
     * A copy taken by PassStore, so it does not change during the write.
     */
    private final List<PendingOrder> orders;

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveOrders();
    }

    SaveOrdersTask(PassStore o, List orders) {
        this.owner = o;
        this.orders = orders;
    }

    private Void saveOrders() {
        Context appContext = ApplicationEnvironment.getAppContext();
        OutputStream outputStream = null;
        Writer outputStreamWriter = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which overwrites any earlier file.
            outputStream = appContext.openFileOutput("lpo", 0);
            OutputStream base64OutputStream = new Base64OutputStream(outputStream, 2);
            outputStream = base64OutputStream;
            if (this.owner.encryptCipher != null) {
                outputStream = new CipherOutputStream(base64OutputStream, this.owner.encryptCipher);
            }
            outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            // The writer now owns the stream chain, so finally closes only the writer.
            outputStream = null;
            JSONArray orderArray = new JSONArray();
            for (PendingOrder pendingOrder : this.orders) {
                try {
                    JSONObject orderJson = new JSONObject();
                    // Empty or null strings are left out, while the numeric fields are always
                    // written.
                    if (!TextUtils.isEmpty(pendingOrder.passId)) {
                        orderJson.put("passid", pendingOrder.passId);
                    }
                    if (!TextUtils.isEmpty(pendingOrder.tradeNo)) {
                        orderJson.put("trade_no", pendingOrder.tradeNo);
                    }
                    if (!TextUtils.isEmpty(pendingOrder.title)) {
                        orderJson.put("title", pendingOrder.title);
                    }
                    if (!TextUtils.isEmpty(pendingOrder.desc)) {
                        orderJson.put("desc", pendingOrder.desc);
                    }
                    if (!TextUtils.isEmpty(pendingOrder.operator)) {
                        orderJson.put("operator", pendingOrder.operator);
                    }
                    if (!TextUtils.isEmpty(pendingOrder.payType)) {
                        orderJson.put("pay_type", pendingOrder.payType);
                    }
                    orderJson.put("fee", pendingOrder.fee);
                    orderJson.put("order_status_code", pendingOrder.statusCode);
                    orderJson.put("pss_status_code", pendingOrder.pssStatusCode);
                    orderJson.put("purchase_time", pendingOrder.purchaseTime);
                    orderJson.put("update_time", pendingOrder.updateTime);
                    orderJson.put("obsolete_time", pendingOrder.obsoleteTime);
                    // An order that cannot be added, such as one whose fee is NaN or infinite, is
                    // left out, and the other orders are still written.
                    orderArray.put(orderJson);
                } catch (Exception e) {
                }
            }
            outputStreamWriter.write(orderArray.toString());
            // Closing flushes the cipher's last block and the end of the Base64 output; the file
            // is incomplete until this runs.
            outputStreamWriter.close();
            // Cleared so that finally does not close the writer a second time.
            outputStreamWriter = null;
        } catch (Throwable th) {
        } finally {
            StreamUtils.closeQuietly(outputStreamWriter);
            StreamUtils.closeQuietly(outputStream);
        }
        return null;
    }
}
