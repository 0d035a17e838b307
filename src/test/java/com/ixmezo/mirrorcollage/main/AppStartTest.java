/*
 * Checks that the app starts: Robolectric must create MirrorApplication as the process
 * application, and MainActivity, after a full create, start and resume, must show its collage
 * image. The printed component name shows where a command-line run landed.
 */
package com.ixmezo.mirrorcollage.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does (MirrorApplication, then MainActivity). README's start command
 * runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsOnTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MirrorApplication);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.findViewById(com.ixmezo.mirrorcollage.R.id.img_collage).isShown());
        System.out.println("Home screen shown: " + home.getComponentName().flattenToShortString());
    }
}
