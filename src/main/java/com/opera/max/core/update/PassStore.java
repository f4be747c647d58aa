/*
 * Keeps orders that were placed locally but that the server has not listed yet, and merges them
 * into each parsed pass snapshot. onReset loads the pending list from the "lpo" app file,
 * decrypting it when a decrypt cipher is set. addPendingOrder and process change that list, and
 * each change hands a copy to SaveOrdersTask, which rewrites the file in the background. parse
 * turns a server JSON object into a PassSnapshot2. process then prepends to that snapshot's order
 * list each pending order it lacks and drops the pending orders it already contains. Orders are
 * matched by trade number, since PendingOrder.equals compares only that field.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.Base64InputStream;
import android.util.JsonReader;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.BlowfishUtils;
import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.web.NetworkState2;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public final class PassStore extends OperatorPasses {
    final String tag = "PassStore";
    /**
     * The most recent background write; each save cancels it and replaces it.
     */
    private SaveOrdersTask saveTask;
    /**
     * Orders known only on this device, newest first; this list outlives snapshot changes and is
     * the list written to the file.
     */
    private List<PendingOrder> pendingOrders;
    /**
     * Package-private so SaveOrdersTask can read it; when it is null the file is written as plain
     * Base64.
     */
    Cipher encryptCipher;
    private Cipher decryptCipher;

    public PassStore(String operatorKey, String cacheDir) {
        super(operatorKey, cacheDir);
        this.pendingOrders = new ArrayList();
        Cipher encryptCipher = BlowfishUtils.createCipher(true);
        Cipher decryptCipher = BlowfishUtils.createCipher(false);
        // the fields are still unset here, so both ciphers end up null
        boolean ciphersReady = this.encryptCipher != null && this.decryptCipher != null;
        this.encryptCipher = ciphersReady ? encryptCipher : null;
        this.decryptCipher = ciphersReady ? decryptCipher : null;
    }

    /**
     * An order whose trade number is already pending is ignored. Otherwise the order goes to the
     * front of both the current snapshot's list and the pending list, and then the pending list is
     * saved.
     */
    public final void addPendingOrder(PendingOrder pendingOrder) {
        if (!this.pendingOrders.contains(pendingOrder)) {
            getOrders().add(0, pendingOrder);
            this.pendingOrders.add(0, pendingOrder);
            saveOrdersAsync();
        }
    }

    /**
     * Returns the snapshot's own list, not a copy. When that list is empty, the pending orders are
     * added to it first, so callers still see orders placed locally.
     */
    public final List<PendingOrder> getPendingOrders() {
        List<PendingOrder> orders = getOrders();
        if (orders.isEmpty() && !this.pendingOrders.isEmpty()) {
            orders.addAll(0, this.pendingOrders);
        }
        return orders;
    }

    @Override
    protected final PassSnapshot createState(long version) {
        return new PassSnapshot2(version);
    }

    /**
     * Casts state to PassSnapshot2, so any other snapshot type held in state would throw
     * ClassCastException.
     */
    private List<PendingOrder> getOrders() {
        return ((PassSnapshot2) this.state).orders;
    }

    /**
     * The save task gets this copy so that later changes to the pending list cannot alter a write
     * that is in progress.
     */
    private List<PendingOrder> copyPendingOrders() {
        List<PendingOrder> arrayList = new ArrayList();
        arrayList.addAll(this.pendingOrders);
        return arrayList;
    }

    /**
     * Reads a JSON array of order objects. Entries without a trade number are dropped, and these
     * include objects that PendingOrder could not read.
     */
    private static List<PendingOrder> readOrders(JsonReader reader) throws IOException {
        List<PendingOrder> arrayList = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            PendingOrder pendingOrder = new PendingOrder(reader);
            if (!TextUtils.isEmpty(pendingOrder.tradeNo)) {
                arrayList.add(pendingOrder);
            }
        }
        reader.endArray();
        return arrayList;
    }

    /**
     * Synchronized so that two callers cannot both replace saveTask at the same time.
     */
    private synchronized void saveOrdersAsync() {
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
        this.saveTask = new SaveOrdersTask(this, copyPendingOrders());
        this.saveTask.execute(new Void[0]);
    }

    @Override
    final void onReset() {
        File fileStreamPath = ApplicationEnvironment.getAppContext().getFileStreamPath("lpo");
        // When the file does not exist, the pending list is left as it is.
        if (fileStreamPath.exists()) {
            InputStream stream = null;
            InputStreamReader inputStreamReader = null;
            JsonReader jsonReader = null;
            try {
                stream = new FileInputStream(fileStreamPath);
                stream = new BufferedInputStream(stream);
                // Decoding mirrors SaveOrdersTask: the Base64 encoding is undone first, then the
                // cipher, and then the UTF-8 text is parsed.
                InputStream base64InputStream = new Base64InputStream(stream, 2);
                stream = base64InputStream;
                if (this.decryptCipher != null) {
                    base64InputStream = new CipherInputStream(base64InputStream, this.decryptCipher);
                    stream = base64InputStream;
                }
                inputStreamReader = new InputStreamReader(base64InputStream, "UTF-8");
                // Each variable is cleared once a wrapper owns its stream, so finally closes only
                // the outermost live object, and that object closes the ones beneath it.
                stream = null;
                jsonReader = new JsonReader(inputStreamReader);
                inputStreamReader = null;
                // The list is replaced only after the whole array has been read; on any error the
                // previous pending list is kept.
                this.pendingOrders = readOrders(jsonReader);
            } catch (Throwable e) {
                String tag = this.tag;
            } finally {
                StreamUtils.closeQuietly(jsonReader);
                StreamUtils.closeAllQuietly(new Closeable[]{inputStreamReader});
                StreamUtils.closeQuietly(stream);
            }
        }
    }

    @Override
    protected final Object process(Object input) {
        // The merge below uses the state's order list as it stands after super.process has run.
        Object result = super.process(input);
        List orders = getOrders();
        List<PendingOrder> copyPendingOrders = copyPendingOrders();
        boolean removed = false;
        // The copy is walked from the end while orders are prepended, so unmatched orders end up
        // at the front in their pending order: pending [A, B] with server orders [X] gives [A, B,
        // X]. An order the server already lists is removed from the pending list instead.
        for (int size = copyPendingOrders.size() - 1; size >= 0; size--) {
            PendingOrder pendingOrder = copyPendingOrders.get(size);
            if (orders.contains(pendingOrder)) {
                this.pendingOrders.remove(pendingOrder);
                removed = true;
            } else {
                orders.add(0, pendingOrder);
            }
        }
        // The file is saved only when an order was removed, because prepending changes only the
        // snapshot.
        if (removed) {
            saveOrdersAsync();
        }
        return result;
    }

    @Override
    protected final Object parse(JsonReader jsonReader, String source) {
        // Stays null, so the method returns null, on a read error, on a result code that is not
        // accepted, or on a duplicate trade number.
        PassSnapshot2 snapshot = null;
        String key = getLanguage();
        HashMap<String, Pass> passesById = new HashMap<>();
        HashMap<String, Pass> expiredPassesById = new HashMap<>();
        NetworkState2 networkState = this.applicationManager.getUsageData();
        String operatorName = null;
        List<PendingOrder> orders = null;
        List<Pass> passes = null;
        int result = 0;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if (nextName.equals("result")) {
                    result = JsonStrings.readInt(jsonReader, 1000);
                } else if (nextName.equals("available")) {
                    passes = parsePasses(jsonReader, key, "zh_CN", networkState);
                } else if (nextName.equals("purchased")) {
                    orders = readOrders(jsonReader);
                } else if (nextName.equals("operator_name")) {
                    operatorName = JsonStrings.readString(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (Throwable th) {
            String tag = this.tag;
            return snapshot;
        }
        // Only result codes 2201 and 1000 yield a snapshot; a missing available or purchased array
        // becomes an empty list.
        if (result == 2201 || result == 1000) {
            if (passes == null) {
                passes = new ArrayList();
            }
            if (orders == null) {
                orders = new ArrayList();
            }
            if (indexPasses(passes, passesById, expiredPassesById)) {
                // The timestamp comes from the network state, not from the response, and the logo
                // is always null.
                snapshot = new PassSnapshot2(networkState.getTimestamp(), operatorName, null, key, passes, passesById, expiredPassesById, orders);
            }
        }
        return snapshot;
    }

    @Override
    protected final boolean indexPasses(List<Pass> list, Map<String, Pass> map, Map<String, Pass> map2) {
        if (list == null) {
            return false;
        }
        for (Pass pass : list) {
            if (map.containsKey(pass.tradeNo)) {
                String tag = this.tag;
                return false;
            }
            map.put(pass.tradeNo, pass);
        }
        Iterator<Pass> it = list.iterator();
        while (it.hasNext()) {
            Pass pass2 = it.next();
            if (pass2.hasExpiration()) {
                map2.put(pass2.tradeNo, pass2);
                it.remove();
                map.remove(pass2.tradeNo);
            }
        }
        return true;
    }
}
