/*
 * Plays the Unity side for a manual run. It starts the activity against SdkServer, then calls each
 * line of the calls file on MainActivity by reflection, with the single argument passed as an int
 * or a String, and idles the looper after each call. Before stopping the server, it waits until a
 * whole second passes with no new request, so that background reports can finish.
 */
package com.zaltavio.IdleBallBase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The start: runs the app in Robolectric from its manifest and plays Unity, calling the activity's methods
 * by name, a line of the calls file (-Dcalls=FILE) each: "method [argument]".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        // Logs go to standard output, next to the requests that SdkServer prints.
        ShadowLog.stream = System.out;
        HttpServer server = SdkServer.start(0);
        HttpUtilsTest.proxy(server.getAddress().getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/unity-calls.txt")))) {
            String[] call = line.trim().split(" ", 2);
            // Every public method with the line's name is called, overloads included; a name that
            // matches none is skipped without a word.
            for (Method method : MainActivity.class.getMethods()) {
                if (method.getName().equals(call[0])) {
                    Class<?>[] types = method.getParameterTypes();
                    // Only the first parameter's type decides: int gets Integer.valueOf of the
                    // rest of the line, and anything else gets the raw text. A line with no
                    // argument for a method that takes one throws ArrayIndexOutOfBoundsException.
                    method.invoke(activity, types.length == 0 ? new Object[0]
                            : new Object[]{types[0] == int.class ? Integer.valueOf(call[1]) : call[1]});
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        int answered;
        do {
            answered = SdkServer.received.size();
            Thread.sleep(1000);
        } while (answered != SdkServer.received.size());
        server.stop(1);
    }
}
