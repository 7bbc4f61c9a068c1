package com.rensadex.xybridcommonlibrary.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RXN_RefLocation_tTest {

    @Test
    public void distanceBetweenGivesMetresOnTheEllipsoid() {
        RXN_RefLocation_t origin = new RXN_RefLocation_t(0, 0, 0, 0);
        // One degree of the WGS84 equator is a * pi / 180; one degree of meridian from the equator
        // is the integral of the meridian radius of curvature over it.
        assertEquals(111319.49, origin.distanceBetween(new RXN_RefLocation_t(0, 1, 0, 0)), 1);
        assertEquals(110574.39, new RXN_RefLocation_t(1, 0, 0, 0).distanceBetween(origin), 1);
    }
}
