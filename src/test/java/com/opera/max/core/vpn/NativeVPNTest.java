/*
 * Decodes the byte arrays that NativeVPN's static command builders return and checks their layout.
 * Each is a 4-byte command code, a 4-byte payload length, then the payload fields in order. The
 * frame helper reads and checks the 8-byte header and hands back the stream at the first payload
 * field, so each test reads only its payload. Builders with nothing to send return null instead of
 * a frame.
 */
package com.opera.max.core.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.opera.max.core.web.HostLookupResult;

import org.apache.http.HttpHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** The commands VpnRuntime writes to the engine: code, payload length, payload. */
@RunWith(RobolectricTestRunner.class)
public class NativeVPNTest {
    /**
     * The length field must equal the array length minus the two 4-byte header ints; a 30-byte
     * command, for example, must declare 22.
     */
    private static DataInputStream frame(byte[] command, int code) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(command));
        assertEquals(code, in.readInt());
        assertEquals(command.length - 8, in.readInt());
        return in;
    }

    @Test
    public void packageUidsCarryNameThenCountedUids() throws IOException {
        // The payload is the name as modified UTF-8 with its 2-byte length prefix, then the uid
        // count, then each uid; available() of 0 proves nothing trails them.
        DataInputStream in = frame(NativeVPN.addPackageUidsCommand("a.b", new int[] { 10001, 10002 }),
                NativeVPN.CMD_ADD_PACKAGE_UIDS);
        assertEquals("a.b", in.readUTF());
        assertEquals(2, in.readInt());
        assertEquals(10001, in.readInt());
        assertEquals(10002, in.readInt());
        assertEquals(0, in.available());
    }

    @Test
    public void uidCountsArePairsInUidOrder() throws IOException {
        // The entries are put in reverse order, but SparseIntArray keeps its keys sorted, so the
        // pairs come out as uid 10 and then uid 20.
        SparseIntArray counts = new SparseIntArray();
        counts.put(20, 2);
        counts.put(10, 1);
        DataInputStream in = frame(NativeVPN.uidCountsCommand(counts), NativeVPN.CMD_UID_COUNTS);
        assertEquals(2, in.readInt());
        assertArrayEquals(new int[] { 10, 1, 20, 2 }, new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt() });
    }

    @Test
    public void nothingToMapOrResolveGivesNoCommand() throws IOException {
        // An empty map and a lookup result with no address both give null. Once an address is set,
        // the policy command carries the host, the address, a false flag and 900.
        assertNull(NativeVPN.uidPackageMapCommand(new SparseArray<String>()));
        HostLookupResult unresolved = new HostLookupResult("x.example");
        assertNull(NativeVPN.policyCommand(unresolved));
        unresolved.address = "192.0.2.1";
        DataInputStream in = frame(NativeVPN.policyCommand(unresolved), NativeVPN.CMD_POLICY);
        assertEquals("x.example", in.readUTF());
        assertEquals("192.0.2.1", in.readUTF());
        assertFalse(in.readBoolean());
        assertEquals(900, in.readInt());
    }

    @Test
    public void networkWithoutProxyHasEmptyHostAndPortZero() throws IOException {
        // A null proxy is written as an empty string and port 0, so the payload has the same shape
        // with or without a proxy.
        DataInputStream in = frame(NativeVPN.networkCommand(true, null), NativeVPN.CMD_NETWORK);
        assertEquals(true, in.readBoolean());
        assertEquals("", in.readUTF());
        assertEquals(0, in.readInt());
        in = frame(NativeVPN.networkCommand(false, new HttpHost("proxy.example", 8080)), NativeVPN.CMD_NETWORK);
        assertEquals(false, in.readBoolean());
        assertEquals("proxy.example", in.readUTF());
        assertEquals(8080, in.readInt());
    }
}
