/*
 * Tests ThinkRideModule against the bike computer stub, which simulates devices as folders. setUp
 * builds two devices in a temporary folder, points obk.devices at it and gives the context an
 * emitter that records every event in a shared list. Each test calls module methods and checks the
 * EventReminder data that sent and last pick out by key. Where answers come from the stub's
 * transfer or scan threads, the test waits with waitFor or sleep first.
 */
package com.ixtaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ThinkRideModuleTest {
    /**
     * The device the tests connect to; the second device, at -81, is there to be filtered out of
     * scans.
     */
    private static final String MAC = "AA:00:00:00:00:01";

    @Rule
    public TemporaryFolder devices = new TemporaryFolder();

    /**
     * The emitter may run on the stub's transfer and scan threads, so adding to this list and
     * reading it are done under its lock.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private ReactApplicationContext context;
    private ThinkRideModule module;
    private File fit;

    @Before
    public void setUp() throws Exception {
        // An rssi of -80 sits exactly at the cut-off that the scan test expects; the two files are
        // 4 and 6 bytes long.
        fit = device(MAC, -80);
        Files.write(new File(fit, "a.fit").toPath(), new byte[] {1, 2, 3, 4});
        Files.write(new File(fit, "b.fit").toPath(), new byte[] {5, 6, 7, 8, 9, 0});
        device("AA:00:00:00:00:02", -81);
        // OBKBleDevice.devicesFolder reads this property on each call, so the stubs find the
        // devices in the temporary folder.
        System.setProperty("obk.devices", devices.getRoot().getPath());
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication(), (eventName, data) -> {
            synchronized (events) {
                events.add(Map.of(eventName, ((ReadableMap) data).toHashMap()));
            }
        });
        module = (ThinkRideModule) new ThinkRidePackage().createNativeModules(context).get(0);
    }

    /**
     * Writes the device.properties and settings.json that the stub reads, with 1000 bytes of
     * storage, and returns the device's empty fit folder.
     */
    private File device(String mac, int rssi) throws Exception {
        File folder = devices.newFolder(mac);
        Files.writeString(new File(folder, "device.properties").toPath(), "id=" + mac + "\nname=Bike\nrssi=" + rssi
                + "\nserialNumber=SN1\nprotocolVersion=1.0\nhardwareVersion=2.0\nsoftwareVersion=3.0\nstorage=1000\n");
        Files.writeString(new File(folder, "settings.json").toPath(), "{\"unit\":\"km\",\"backlight\":30}");
        return devices.newFolder(mac, "fit");
    }

    /** What the EventReminder events sent so far hold under that key, in order. */
    private List<?> sent(String key) {
        synchronized (events) {
            // Every recorded event is expected to be EventReminder; data without the key gives
            // null and is dropped.
            return events.stream().map(event -> ((Map<?, ?>) event.get("EventReminder")).get(key)).filter(Objects::nonNull).toList();
        }
    }

    private Object last(String key) {
        List<?> values = sent(key);
        return values.get(values.size() - 1);
    }

    private void waitFor(String key, int count) throws InterruptedException {
        // Polls every 100 ms for at most 50 rounds, about 5 s, then returns without failing and
        // leaves the failure to the assertions.
        for (int i = 0; i < 50 && sent(key).size() < count; i++) {
            Thread.sleep(100);
        }
    }

    private void connect() {
        module.connect(MAC);
        // Drops Connecting and Connected, so a test sees only the events its own calls cause.
        events.clear();
    }

    @Test
    public void registersUnderItsNameWithoutConstants() {
        assertEquals("ThinkRideModule", module.getName());
        // The stub base class returns null from getConstants, so this passes only with the
        // module's own empty map.
        assertTrue(module.getConstants().isEmpty());
    }

    @Test
    public void scanReportsDevicesAtMinus80OrStrongerUntilStopped() throws Exception {
        module.scanDevice();
        // The two reports are the one sent at once and the first timed one about 500 ms later;
        // rssi arrives as the double -80.0.
        waitFor("deviceList", 2);
        module.stopScan();
        int reports = sent("deviceList").size();
        assertEquals(List.of(Map.of("macAddress", MAC, "deviceId", MAC, "deviceName", "Bike", "rssi", -80.0)), last("deviceList"));
        // 700 ms is longer than the 500 ms scan period, so an unchanged count shows that stopScan
        // ended the reports.
        Thread.sleep(700);
        assertEquals(reports, sent("deviceList").size());
    }

    @Test
    public void connectsDisconnectsAndReportsAnUnknownMac() {
        module.connect(MAC);
        module.disconnect();
        module.connect("AA:00:00:00:00:09");
        // An unknown MAC still gets Connecting before Disconnected, and the error text names that
        // MAC.
        assertEquals(List.of("Connecting", "Connected", "Disconnected", "Connecting", "Disconnected"), sent("connectStatus"));
        assertTrue(((String) last("bleConnectError")).contains("AA:00:00:00:00:09"));
    }

    @Test
    public void reportsBluetoothOffAndOn() {
        // With two connects, the exact list below also shows that each Bluetooth state change is
        // reported once, not once per connect.
        module.connect(MAC);
        connect();
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            // Robolectric delivers the broadcast when the main looper's queued tasks run, so each
            // state is handled before the next one is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("BleTurnOff", "BleTurnOn"), sent("connectStatus"));
    }

    @Test
    public void commandsSendNothingUntilConnectedAndAfterResetDevice() throws Exception {
        module.getFitList();
        module.getFitFileData("a.fit");
        module.deleteFile("a.fit");
        module.getAvailableStorage();
        module.getDeviceInformation();
        module.setUtc();
        module.getSettingJson();
        connect();
        module.resetDevice();
        module.getDebugInfo();
        module.disconnect();
        // After connect() clears the list only one Disconnected may appear, so the commands sent
        // before connecting and getDebugInfo sent after resetDevice must get no answer. The sleep
        // lets other threads report before the check.
        Thread.sleep(300);
        assertEquals(List.of(Map.of("EventReminder", Map.of("connectStatus", "Disconnected"))), events);
    }

    @Test
    public void listsTheFitFilesWithTheirSizes() {
        connect();
        module.getFitList();
        // List entries carry an empty fileData and progress 0, with the sizes of setUp's files as
        // doubles.
        assertEquals(List.of(Map.of("fileName", "a.fit", "fileSize", 4.0, "fileData", "", "progress", 0.0),
                Map.of("fileName", "b.fit", "fileSize", 6.0, "fileData", "", "progress", 0.0)), last("bikeFitList"));
    }

    @Test
    public void downloadsAFileWithProgressUntilStopped() throws Exception {
        connect();
        module.getFitFileData("c.fit");
        module.getFitFileData("b.fit");
        // c.fit does not exist, so its answer comes at once, while b.fit's transfer runs on
        // another thread: ten progress events from 10 to 100, then the data Base64 encoded.
        waitFor("bikeFitData", 1);
        assertEquals(Map.of("fileName", "c.fit", "message", "file not exist"), last("bikeFilenNotExist"));
        assertEquals(10, sent("bikeFitDataProgress").size());
        assertEquals(Map.of("fileName", "b.fit", "progress", 100.0), last("bikeFitDataProgress"));
        Map<?, ?> data = (Map<?, ?>) last("bikeFitData");
        assertEquals("b.fit", data.get("fileName"));
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 0}, Base64.getDecoder().decode((String) data.get("fileData")));
        module.getFitFileData("a.fit");
        // Twelve progress events mean that a.fit's transfer has passed two of its ten steps. 1200
        // ms outlasts the remaining eight steps of 100 ms, so an unchanged count and a single
        // bikeFitData show that stopSendFile ended it.
        waitFor("bikeFitDataProgress", 12);
        module.stopSendFile();
        int progress = sent("bikeFitDataProgress").size();
        Thread.sleep(1200);
        assertEquals(progress, sent("bikeFitDataProgress").size());
        assertEquals(1, sent("bikeFitData").size());
    }

    @Test
    public void deletesAFileAndFreesItsStorage() {
        connect();
        module.getAvailableStorage();
        module.deleteFile("a.fit");
        module.deleteFile("a.fit");
        module.deleteFile("b.fit");
        module.getFitList();
        module.getAvailableStorage();
        // The first delete of a.fit and the delete of b.fit each give true, and the second delete
        // of a.fit finds no file. Storage goes from 1000 - 4 - 6 = 990 to 1000 once both files are
        // gone.
        assertEquals(List.of(true, true), sent("bikeSettingResult"));
        assertFalse(new File(fit, "a.fit").exists());
        assertEquals(Map.of("fileName", "a.fit", "message", "file not exist"), last("bikeFilenNotExist"));
        assertEquals(List.of(), last("bikeFitList"));
        assertEquals(List.of(Map.of("totalSize", 1000.0, "remainSize", 990.0), Map.of("totalSize", 1000.0, "remainSize", 1000.0)),
                sent("bikeAvailableStorage"));
    }

    @Test
    public void reportsTheDeviceInformation() {
        connect();
        module.getDeviceInformation();
        assertEquals(Map.of("serialNumber", "SN1", "protocolVersion", "1.0", "hardwareVersion", "2.0", "softwareVersion", "3.0"),
                last("bikeComputerInfo"));
    }

    @Test
    public void setsTheClockInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is five and a half hours ahead of UTC with no daylight saving, so the debug text
        // must end in time zone 5.5, which an offset in whole hours would miss.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            connect();
            // Seconds taken before setUtc, so the utc the device got must fall within 5 s after
            // this value.
            long now = System.currentTimeMillis() / 1000;
            module.setUtc();
            module.getDebugInfo();
            assertEquals(List.of(true), sent("bikeSettingResult"));
            String debugInfo = (String) last("bikeDebugInfo");
            assertTrue(debugInfo, debugInfo.endsWith(", time zone 5.5"));
            long utc = Long.parseLong(debugInfo.replaceAll(".*utc (\\d+).*", "$1"));
            assertTrue(debugInfo, utc >= now && utc <= now + 5);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changesAndResetsTheSettings() {
        connect();
        WritableMap change = Arguments.createMap();
        change.putString("unit", "mi");
        module.setSettingInfo(change);
        module.getSettingJson();
        module.resetSettingJson();
        module.getSettingJson();
        // setSettingInfo changes only unit, and backlight, a number in settings.json, comes back
        // as the string 30; resetSettingJson brings back km from the file.
        assertEquals(List.of(Map.of("unit", "mi", "backlight", "30"), Map.of("unit", "km", "backlight", "30")), sent("bikeSettingInfo"));
        assertEquals(List.of(true, true), sent("bikeSettingResult"));
    }
}
