/*
 * Helpers shared by the Robolectric tests. idleUntil lets background work finish by pumping the
 * main looper between short sleeps. answerAsWeChat builds the launch Intent the WeChat SDK would
 * send and starts the given entry activity with it. installWeChat registers a com.tencent.mm
 * package with the shadow PackageManager, and setStatic resets static fields between tests.
 */
package com.zenlalia.simplesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the host and the WeChat app do in a test. */
public final class TestSupport {

    private TestSupport() {}

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, so roughly 10 s plus idling time before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after each idle, so a result a worker posted to the
            // main thread is seen in the same round.
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** WeChat answering: starts the entry activity with the Intent that the WeChat SDK builds. */
    public static <A extends Activity> A answerAsWeChat(Class<A> entry, String appId, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        args.launchMode = ConstantsAPI.LaunchApplication.LAUNCH_MODE_USING_START_ACTIVITY;
        // Robolectric records the started activity instead of launching it, so
        // getNextStartedActivity returns the Intent that send built.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs onCreate through onResume, so the entry activity has handled the answer
        // before this method returns.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /** Installs a com.tencent.mm package, carrying the signature that the WeChat SDK checks when asked. */
    public static void installWeChat(boolean signed) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        if (signed) {
            // The signature string is read by reflection from the SDK class's WX_APP_SIGNATURE
            // field, so a signed install carries exactly the value the SDK compares.
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            // An unsigned install has no signatures at all; SimpleSDKTest's presence check accepts
            // that, while WeChatShareTest asks for a signed one.
            info.signatures = new Signature[] {new Signature((String) field.get(null))};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Static state outlives a test in Robolectric's sandbox: this sets it back. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // setAccessible allows writing non-public fields; the null target works only because the
        // field is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
