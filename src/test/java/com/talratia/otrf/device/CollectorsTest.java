package com.talratia.otrf.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.talratia.otrf.Probes;
import com.talratia.otrf.codec.LazyStrings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;
import yxoteagt.B;

/** Wi-Fi, telephony and account probes, called by name as the native agent calls them. */
@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private List<String> log;

    @Before
    public void start() {
        log = Probes.startAgent(app);
    }

    @After
    public void stop() {
        Probes.stopAgent();
    }

    @Test
    public void wifiInfoCollector() throws Exception {
        String expected = StringTable.get(2276);
        search:
        for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(iface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    expected = address.getHostAddress();
                    break search;
                }
            }
        }
        assertEquals(expected, Probes.call(WifiInfoCollector.class, "getMessage"));
        // the Wi-Fi permissions are named by hidden strings (StringTable 2277, 2293): not requested
        assertEquals(false, Probes.call(WifiInfoCollector.class, "checkWifiConnected", app));
        assertEquals(StringTable.get(2302), Probes.call(WifiInfoCollector.class, "getWifiSsid", app));
    }

    @Test
    public void telephonyInfoAndItsCallStateMonitor() throws Exception {
        // the telephony manager is reached only when a hidden permission (StringTable 2392) is requested
        assertEquals(StringTable.get(2381), Probes.call(TelephonyInfo.class, "getSimOperatorName", app));
        assertTrue(log.get(log.size() - 1).endsWith(LazyStrings.text9303.get()));
        assertEquals(Integer.toString(0x80000), Probes.call(TelephonyInfo.class, "getSimIccId", app, 0));
        int before = log.size();
        Probes.call(TelephonyInfo.class, "startCallStateMonitor", app);
        // so the monitor isn't registered and no call state reaches the agent's TelephonyInfo.p
        assertEquals(1, log.size() - before);
        assertTrue(log.get(before).endsWith(LazyStrings.text9303.get()));
        Probes.call(TelephonyInfo.class, "stopCallStateMonitor", app);
    }

    @Test
    public void accountInfo() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.example.mail"));
        shadowOf(accounts).addAccount(new Account("not an address", "com.example.chat"));
        shadowOf(accounts).addAccount(new Account("bob@example.org", "com.example.work"));

        assertEquals(2, (int) Probes.call(AccountInfo.class, "countEmailAccounts", app));
        // joined by a hidden separator, the last one cut off by one character
        String names = B.a(1849) + "ann@example.com" + B.a(1852) + "bob@example.org" + B.a(1852);
        assertEquals(names.substring(0, names.length() - 1), Probes.call(AccountInfo.class, "listAccountNames", app));
        String types = B.a(1855) + "com.example.mail" + B.a(1858) + "com.example.work" + B.a(1858);
        assertEquals(types.substring(0, types.length() - 1), Probes.call(AccountInfo.class, "listAccountTypes", app));
        assertTrue(log.get(log.size() - 1).endsWith(LazyStrings.accountTypesLabel.get() + types.substring(0, types.length() - 1)));
    }
}
