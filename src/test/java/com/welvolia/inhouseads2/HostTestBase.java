package com.welvolia.inhouseads2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Runs the plug-in as the Unity host example joins it, on a copy of the backend stand-in's folder, and keeps
// what Unity's and the backend's stand-ins print.
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * The same as the host example's default parameters.
     */
    static final String PARAMS = "38400000-8cf0-11bd-b23e-10b96e40000d;com.welvolia.game;1.0;Game;{base}config.json;"
            + "true;phone;Google;Pixel 8;Android 14";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream original;

    interface ConfigChange {
        void Apply(JSONObject config) throws Exception;
    }

    @Before
    public void SetUp() {
        // Resets every singleton and static the plug-in keeps, so no state carries over from the
        // previous test.
        InHouseAdsPlugin.s_instance = null;
        InHouseDataHelper.s_instance = null;
        InHouseBanner.s_instance = null;
        InHouseBannerFull.s_instance = null;
        InHouseAdsPlugin.errorEventCallBack = "";
        // Cleared so TearDown stops only a backend this test started.
        UnityHostExample.backend = null;
        original = System.out;
        final PrintStream console = original;
        // Every byte goes to the console and to the buffer; autoflush sends each println to both
        // at once.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void TearDown() {
        System.setOut(original);
        if (UnityHostExample.backend != null) {
            UnityHostExample.backend.Stop();
        }
    }

    void Start(String country, String params, ConfigChange change) throws Exception {
        // Copies the files into the temporary folder, so edits never touch stubs/backend.
        for (File file : new File("stubs/backend").listFiles()) {
            Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
        }
        File configFile = new File(folder.getRoot(), "config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
        // The change edits the parsed config in place, and it is written back before the host
        // reads it.
        change.Apply(config);
        Files.write(configFile.toPath(), config.toString().getBytes("UTF-8"));
        UnityHostExample.Start(folder.getRoot().getPath(), country, params);
    }

    void Start() throws Exception {
        // Country VN, the default parameters, and the config unchanged.
        Start("VN", PARAMS, config -> { });
    }

    // waits a while for the text to be printed
    boolean Saw(String text) throws InterruptedException {
        // Runs the looper for up to 5 s, so output from background threads and posted tasks is
        // waited for; returns false if the text never appears.
        return UnityHostExample.IdleUntil(() -> Printed().contains(text), 5000);
    }

    synchronized String Printed() {
        return printed.toString();
    }

    /**
     * Example: Variant(config, 0, 1) is the second variant of the first item.
     */
    static JSONObject Variant(JSONObject config, int item, int variant) throws Exception {
        return config.getJSONArray("cross_items").getJSONObject(item).getJSONArray("variants").getJSONObject(variant);
    }

    static File Cached(String name) {
        // The same folder FileUtilities uses for the plug-in's cache.
        return new File(UnityHostExample.unity.getFilesDir(), "AmaCP/" + name);
    }
}
