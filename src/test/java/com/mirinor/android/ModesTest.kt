package com.mirinor.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun wiiWheelModeRoundTripsAndReadsBadContentAsOff() {
        val wheel = WiiWheelMode(context)
        wheel.mode = WiiWheelMode.MODE_SHAKE_ONLY
        assertEquals(WiiWheelMode.MODE_SHAKE_ONLY, WiiWheelMode(context).mode)
        WiiWheelMode.configFile(context).writeText("3\n")
        assertEquals(WiiWheelMode.MODE_OFF, wheel.mode)
        WiiWheelMode.configFile(context).writeText("tilt")
        assertEquals(WiiWheelMode.MODE_OFF, wheel.mode)
    }

    @Test
    fun verticalModeRoundTripsAndReadsBadContentAsOff() {
        VerticalMode.setEnabled(context, true)
        assertTrue(VerticalMode.isEnabled(context))
        VerticalMode.setEnabled(context, false)
        assertFalse(VerticalMode.isEnabled(context))
        File(context.filesDir, "WiiCompiled/vertical_mode.cfg").writeText("yes")
        assertFalse(VerticalMode.isEnabled(context))
    }
}
