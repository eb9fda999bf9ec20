package com.welvolia.inhouseads2;

import static org.robolectric.Shadows.shadowOf;

import adbackend.AdBackend;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// The start: plays Unity's part under Robolectric (Android's host here). It starts the ad backend stand-in on
// a folder, makes an activity Unity's, activates the plug-in with the stand-in's config and, once the ad is
// preloaded, makes each call it is given: a static Show method of the plug-in, "watch" (the ad's video plays
// to its end), or a tap on a view by its tag (ad, info, close, banner, banner_full, banner_full_close).
// Android's part: it launches the activities that the plug-in starts and prints the other intents.
// Unity's and the backend's stand-ins print what they receive.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set by Start and stopped at the end of run here, or by HostTestBase's TearDown in the tests.
     */
    static AdBackend backend;
    /**
     * The host activity that stands in for Unity's; UnityPlayer.currentActivity points at it, so
     * the banners attach their views here.
     */
    static Activity unity;
    static Activity front; // the ad activity while it is open, else Unity's

    @Test
    public void run() throws Exception {
        // Every input comes from a system property, so a run can use another folder, country,
        // parameter string or list of steps without a rebuild; the default parameters equal
        // HostTestBase.PARAMS.
        Start(System.getProperty("folder", "stubs/backend"), System.getProperty("country", "VN"),
                System.getProperty("params", "38400000-8cf0-11bd-b23e-10b96e40000d;com.welvolia.game;1.0;Game;"
                        + "{base}config.json;true;phone;Google;Pixel 8;Android 14"));
        // Steps are comma separated and trimmed, so "watch, close" works as well as "watch,close".
        for (String call : System.getProperty("calls", "ShowRewardAds,watch,close,ShowBannerAds,banner").split(",")) {
            Call(call.trim());
        }
        // Stopped here because this class has no TearDown of its own.
        backend.Stop();
    }

    static void Start(String folder, String country, String params) throws Exception {
        backend = new AdBackend(new File(folder), country);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // No ad activity is open yet, so the host is the front; Call swaps front while an ad
        // activity is showing.
        front = unity;
        // Set before activation because the banners read UnityPlayer.currentActivity when shown to
        // find where to add their views.
        UnityPlayer.currentActivity = unity;
        InHouseAdsPlugin.ActiveUnity(params.replace("{base}", backend.Base()));
        // Waits up to 5 s for the plug-in to pick its next ad and for that ad's media to be
        // cached: the video's file name, or the image's where the video link is empty.
        IdleUntil(() -> {
            CrossElementVariant next = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
            return next != null && FileUtilities.CheckFileExist(unity,
                    FileUtilities.GetFileNameFromURL(next.video_link.isEmpty() ? next.image_link : next.video_link));
        }, 5000);
        // Idles 300 ms more so that tasks posted on the main looper after the file appeared run
        // before the first step.
        IdleFor(300);
    }

    static void Call(String call) throws Exception {
        System.out.println("Unity host: " + call);
        // A name starting with Show is taken as a public static no-argument method of
        // InHouseAdsPlugin, e.g. ShowRewardAds; a name with no such method throws
        // NoSuchMethodException and ends the run.
        if (call.startsWith("Show")) {
            InHouseAdsPlugin.class.getMethod(call).invoke(null);
        } else if (call.equals("watch")) {
            VideoView video = Find(front, "video");
            // Advances the looper by the duration set when the activity was launched (15000 ms
            // below), so a rewarded ad's 10 s view report fires before the end is reported.
            ShadowLooper.idleMainLooper(video.getDuration(), TimeUnit.MILLISECONDS);
            // Robolectric does not play the video, so completion is fired by hand; the listener
            // ignores its MediaPlayer argument, hence null.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        } else {
            // Any other step is a view tag, looked up on the front activity only, so "banner"
            // finds nothing while the ad activity is open.
            View view = Find(front, call);
            if (view == null) {
                System.out.println("Unity host: nothing to tap: " + call);
            } else {
                view.performClick();
            }
        }
        // Lets the click handlers and the plug-in's requests run before the activities they
        // started are collected.
        IdleFor(300);
        Intent intent;
        // getNextStartedActivity removes each recorded start as it returns it, so every intent is
        // handled exactly once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Only an explicit intent for InHouseVideoActivity is launched; implicit ones, such as
            // the VIEW of a market link, have no component and are printed instead.
            if (InHouseVideoActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                System.out.println("Android starts InHouseVideoActivity");
                // The intent goes to the built activity so its data extra reaches onCreate.
                front = Robolectric.buildActivity(InHouseVideoActivity.class, intent).setup().get();
                VideoView video = Find(front, "video");
                if (video != null) { // Android has the file: it is ready to play
                    // Sets a 15 s length, which onPrepared records as Ads_Process_Time before
                    // starting the video.
                    shadowOf(video).setDuration(15000);
                    shadowOf(video).getOnPreparedListener().onPrepared(null);
                }
            } else {
                System.out.println("Android opens: " + intent.getAction() + " " + intent.getData());
            }
        }
        // An ad activity that called finish is no longer the front; taps go to the host again.
        if (front.isFinishing()) {
            front = unity;
        }
        IdleFor(300);
    }

    // the view of the activity's window with this tag, or null
    static <T extends View> T Find(Activity activity, String tag) {
        // Searches the whole decor view, so views added with addContentView, such as the banners,
        // are found as well as the content.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * The condition never holds, so the looper runs for the whole time.
     */
    static void IdleFor(long ms) throws InterruptedException {
        IdleUntil(() -> false, ms);
    }

    // Runs the main looper, where the plug-in's requests come back, until the condition holds or time is up.
    static boolean IdleUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // Checks every 20 ms of real time, giving background threads time to answer; returns false
        // once ms have passed without the condition holding.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
